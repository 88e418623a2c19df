/*
 * Stand-in for the plugin manager of the trading servers, which reloads a plugin in every running
 * server. Those servers cannot be had here: the event is logged and the listener is told that it
 * was delivered, to no server.
 */
package com.aldavio.plugin;

import com.aldavio.library.util.Util;
import com.brirador.utils.Log;

public class RemotePluginManager {

  private static final RemotePluginManager INSTANCE = new RemotePluginManager();

  private RemotePluginManager() {
  }

  public static RemotePluginManager getInstance() {
    return INSTANCE;
  }

  public void reloadPlugin(PluginReloadEvent event, Util.AbstractStatusListener listener) {
    Log.notice(RemotePluginManager.class.getName(), "reloadPlugin", "No server to reload in (stand-in): " + event);
    listener.succeeded(event);
  }
}
