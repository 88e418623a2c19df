package com.brirador.web.servlet.config;

import com.brirador.web.servlet.utilities.AppServerConfigUtilKey;

import java.io.Serializable;

/**
 * A call that a remote client sends to ConfigUtilServlet: the key of the logged-in ConfigUtil in
 * AppServerConfigUtilRegistry and the method to run on it.
 */
public class WrappedWireMethod implements Serializable {

  private static final long serialVersionUID = 1L;

  private final AppServerConfigUtilKey configUtilKey;

  private final WireMethod wMethod;

  public WrappedWireMethod(AppServerConfigUtilKey configUtilKey, WireMethod wMethod) {
    this.configUtilKey = configUtilKey;
    this.wMethod = wMethod;
  }

  public AppServerConfigUtilKey getConfigUtilKey() {
    return configUtilKey;
  }

  public WireMethod getwMethod() {
    return wMethod;
  }

  /**
   * A method call: the target object's name ("ConfigUtil"), the method's name and parameter
   * types, and the arguments.
   */
  public static class WireMethod implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String method;
    public Class[] parmType;
    public Object[] args;

    public WireMethod(String name, String method, Class[] parmType, Object[] args) {
      this.name = name;
      this.method = method;
      this.parmType = parmType;
      this.args = args;
    }
  }
}
