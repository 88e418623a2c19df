/*
 * Stand-in for the platform service that loads the objects the trading servers share. Those
 * servers cannot be had here: starting and stopping it is only logged.
 */
package com.aldavio.configuration.services;

import com.aldavio.library.util.AbstractService;
import com.brirador.utils.Log;

public class LoadSharedObjectCollectionService extends AbstractService {

  public LoadSharedObjectCollectionService() {
    super("LOAD_SHARED_OBJECT_COLLECTION_SERVICE", "Loads the shared objects (stand-in)", "Automatic");
  }

  public void start() throws Exception {
    Log.notice(getClass().getName(), "start", "Stand-in started");
  }

  public void stop() throws Exception {
    Log.notice(getClass().getName(), "stop", "Stand-in stopped");
  }
}
