/*
 * Stand-in for the platform's configuration management service of the app server, which serves
 * the trading servers' configuration. Those servers cannot be had here: starting and stopping it
 * is only logged.
 */
package com.aldavio.configuration.services;

import com.aldavio.library.util.AbstractService;
import com.brirador.utils.Log;

import javax.servlet.ServletContext;

public class ConfigManagementService extends AbstractService {

  private final ServletContext context;

  public ConfigManagementService(ServletContext context) {
    super("CONFIG_MANAGEMENT_SERVICE", "Configuration management (stand-in)", "Automatic");
    this.context = context;
  }

  public void start() throws Exception {
    Log.notice(getClass().getName(), "start", "Stand-in started for " + context.getContextPath());
  }

  public void stop() throws Exception {
    Log.notice(getClass().getName(), "stop", "Stand-in stopped");
  }
}
