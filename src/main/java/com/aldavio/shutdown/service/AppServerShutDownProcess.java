package com.aldavio.shutdown.service;

import com.aldavio.shutdown.client.IShutdown;

/**
 * The app server's shutdown object, exported over RMI and bound as "AldavioRemoteObject_Shutdown".
 */
public class AppServerShutDownProcess implements IShutdown {

  public AppServerShutDownProcess() {
  }
}
