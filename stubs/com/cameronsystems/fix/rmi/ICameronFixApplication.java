/*
 * Stand-in for the remote interface of a FIX engine application, which cannot be had here.
 * It holds only the members the web console calls; stubs/fixengine/FixEngineStandIn serves it.
 */
package com.cameronsystems.fix.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ICameronFixApplication extends Remote {

  /** The engine's command line, to which commands such as "s_stats all" are sent. */
  ICommandLine getCommandLine() throws RemoteException;

  /** The whole XML configuration of the application. */
  String getConfigurationData() throws RemoteException;

  /** Replaces the whole XML configuration of the application. */
  void setConfigurationData(String xml) throws RemoteException;

  /** Applies the configuration held to the running application. */
  void reloadConfiguration() throws RemoteException;
}
