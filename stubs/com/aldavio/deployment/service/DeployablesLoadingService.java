/*
 * Stand-in for the platform service that loads the deployables of the trading servers. Those
 * servers cannot be had here: starting and stopping it is only logged.
 */
package com.aldavio.deployment.service;

import com.aldavio.library.util.AbstractService;
import com.brirador.utils.Log;

public class DeployablesLoadingService extends AbstractService {

  public DeployablesLoadingService() {
    super("DEPLOYABLES_LOADING_SERVICE", "Loads the deployables (stand-in)", "Automatic");
  }

  public void start() throws Exception {
    Log.notice(getClass().getName(), "start", "Stand-in started");
  }

  public void stop() throws Exception {
    Log.notice(getClass().getName(), "stop", "Stand-in stopped");
  }
}
