package com.aldavio.config;

import java.io.Serializable;

/**
 * A criterion on a user's stored configurations: one config type and, optionally, the names of
 * that type that match (null for any name).
 */
public class ConfigInfo implements Serializable {

  private final String type;

  private final String[] names;

  public ConfigInfo(String type, String[] names) {
    this.type = type;
    this.names = names;
  }

  public String getType() {
    return type;
  }

  /** The names that match, or null for any name. */
  public String[] getNames() {
    return names;
  }
}
