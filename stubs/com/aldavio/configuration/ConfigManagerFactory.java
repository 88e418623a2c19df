/*
 * Stand-in for the trading servers' configuration-event bus, which cannot be had here.
 * Its configuration manager records each published event in memory and in the log,
 * and gives back the configuration last published
 * under a key. Before an "/Environments" configuration is published, it describes the one
 * environment of this installation, whose SERVER_ROOT is the install root (jboss.root.dir).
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

    public Config getConfig(String key) {
      for (int i = published.size() - 1; i >= 0; i--) {
        Config config = published.get(i).getConfig();
        if (config != null && key.equals(config.getKey())) {
          return config;
        }
      }
      String root = System.getProperty("jboss.root.dir");
      if (!EnvPropertiesConfigManager.ENVIRONMENTS.equals(key) || root == null) {
        return null;
      }
      Config environments = new Config();
      environments.setKey(EnvPropertiesConfigManager.ENVIRONMENTS);
      environments.addChild(child(EnvPropertiesConfigManager.ACTIVE_ENVIRONMENT, "local"));
      Config local = child("local", null);
      local.addChild(child(EnvPropertiesConfigManager.SERVER_ROOT, root));
      environments.addChild(local);
      return environments;
    }

    private static Config child(String key, String value) {
      Config config = new Config();
      config.setKey(key);
      config.setValue(value);
      return config;
    }
  }
}
