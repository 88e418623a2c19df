package com.aldavio.configuration;

import com.aldavio.configuration.event.SaveConfigEvent;

/**
 * The configuration manager of the trading servers.
 */
public interface IConfigManager {

  /** Sends a configuration event to the servers. */
  void publishEvent(SaveConfigEvent event) throws Exception;
}
