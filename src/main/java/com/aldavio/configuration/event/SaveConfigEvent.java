/*
 * Wraps a saved configuration node and who saved it in a serializable event, the kind that
 * IConfigManager.publishEvent sends to the servers.
 */
package com.aldavio.configuration.event;

import com.aldavio.configuration.Config;

import java.io.Serializable;

/**
 * Tells the servers that a configuration was saved.
 */
public class SaveConfigEvent implements Serializable {

  private final String source;
  private final Config config;

  public SaveConfigEvent(String source, Config config) {
    this.source = source;
    this.config = config;
  }

  public Config getConfig() {
    return config;
  }

  public String toString() {
    // The text prints the node through Config.toString, children included.
    return "SaveConfigEvent from " + source + ": " + config;
  }
}
