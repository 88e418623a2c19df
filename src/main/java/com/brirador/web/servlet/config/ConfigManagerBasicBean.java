package com.brirador.web.servlet.config;

/**
 * One view, layout or profile of a user on the config manager page: its config ID, type and name.
 */
public class ConfigManagerBasicBean {
  private int id;
  private String type;
  private String name;
  private boolean ableToCopy = true;

  public int getId() {
    return id;
  }
  public void setId(int id) {
    this.id = id;
  }
  public String getType() {
    return type;
  }
  public void setType(String type) {
    this.type = type;
  }
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  public void setAbleToCopy(boolean ableToCopy) {
    this.ableToCopy = ableToCopy;
  }
  public boolean isAbleToCopy() {
    return ableToCopy;
  }
}
