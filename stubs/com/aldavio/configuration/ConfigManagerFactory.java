/*
 * Stand-in for the trading servers' configuration-event bus, which cannot be had here.
 * Its configuration manager records each published event in memory and in the log,
 * so a run can see what was published.
 */
package com.aldavio.configuration;

import com.aldavio.configuration.event.SaveConfigEvent;
import com.brirador.utils.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigManagerFactory {

  private static final ConfigManagerFactory INSTANCE = new ConfigManagerFactory();

  private final RecordingConfigManager configManager = new RecordingConfigManager();

  public static ConfigManagerFactory getInstance() {
    return INSTANCE;
  }

  public IConfigManager getConfigManager() {
    return configManager;
  }

  /** The configuration manager that records the events it is given. */
  public static class RecordingConfigManager implements IConfigManager {
    private final List<SaveConfigEvent> published = new CopyOnWriteArrayList<SaveConfigEvent>();

    public void publishEvent(SaveConfigEvent event) {
      published.add(event);
      Log.notice("ConfigManagerFactory", "publishEvent", "published " + event);
    }

    /** The events published so far. */
    public List<SaveConfigEvent> getPublishedEvents() {
      return published;
    }
  }
}
