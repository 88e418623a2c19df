package com.aldavio.configuration;

import com.aldavio.configuration.event.SaveConfigEvent;

/**
 * The configuration manager of the trading servers.
 */
public interface IConfigManager {

  /** Sends a configuration event to the servers. */
  void publishEvent(SaveConfigEvent event) throws Exception;

  /** The configuration saved under this key, such as "/Environments", or null. */
  Config getConfig(String key) throws Exception;
}
