package com.aldavio.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of a configuration tree: a key, an ID, a value and child nodes.
 */
public class Config implements Serializable {

  private String key;
  private String id;
  private String value;
  private final List<Config> children = new ArrayList<Config>();

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void addChild(Config child) {
    children.add(child);
  }

  /** The first child with this key, or null. */
  public Config getChild(String key) {
    for (Config child : children) {
      if (key.equals(child.getKey())) {
        return child;
      }
    }
    return null;
  }

  public String toString() {
    return key + "[" + id + "]=" + value + (children.isEmpty() ? "" : " " + children);
  }
}
