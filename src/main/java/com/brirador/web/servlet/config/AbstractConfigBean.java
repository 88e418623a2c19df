package com.brirador.web.servlet.config;

import java.io.Serializable;

/**
 * Base of the config console's form beans: the requested action and the
 * status code and message of the last one.
 */
public class AbstractConfigBean implements Serializable {

  public static final String ACTION_NONE = "";

  public static final String STATUSMSG_NONE = "";

  protected String action = ACTION_NONE;

  protected int status;

  protected String statusString = STATUSMSG_NONE;

  public AbstractConfigBean() {
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getStatusString() {
    return statusString;
  }

  public void setStatusString(String statusString) {
    this.statusString = statusString;
  }
}
