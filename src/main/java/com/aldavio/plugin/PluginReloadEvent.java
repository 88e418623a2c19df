package com.aldavio.plugin;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Asks the running servers to reload a plugin: the plugin's name, the scopes to reload it in
 * (such as "global"), whether only those scopes are reloaded, the jar files that changed and
 * an optional payload.
 */
public class PluginReloadEvent implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String pluginName;
  private final List<String> scopes;
  private final boolean scopedOnly;
  private final Set<String> fileNames;
  private final Serializable payload;

  public PluginReloadEvent(String pluginName, List<String> scopes, boolean scopedOnly, Set<String> fileNames, Serializable payload) {
    this.pluginName = pluginName;
    this.scopes = scopes;
    this.scopedOnly = scopedOnly;
    this.fileNames = fileNames;
    this.payload = payload;
  }

  public String toString() {
    return "PluginReloadEvent[" + pluginName + ", scopes=" + scopes + ", scopedOnly=" + scopedOnly + ", files=" + fileNames
        + (payload == null ? "" : ", " + payload) + "]";
  }
}
