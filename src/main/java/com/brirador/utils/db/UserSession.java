package com.brirador.utils.db;

import com.brirador.utils.properties.ConfigUtil;
import com.brirador.utils.properties.IConfigUtil;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.prefs.Preferences;

/**
 * Reads users' stored configuration through the application server's own database login.
 */
public class UserSession {

  /**
   * The properties stored for a user and application (config type "properties"), or null when
   * none are stored. They are stored as an XML export of IConfigUtil.CONFIG_PREFERENCES.
   */
  public static Properties fetchPropertiesFromConfig(String userID, String application) throws Exception {
    byte[] data = ConfigUtil.getDefaultInstance().loadBytes(userID, "properties", application);
    if (data == null) {
      return null;
    }
    Properties props = new Properties();
    synchronized (IConfigUtil.CONFIG_PREFERENCES) {
      IConfigUtil.CONFIG_PREFERENCES.clear();
      Preferences.importPreferences(new ByteArrayInputStream(data));
      for (String key : IConfigUtil.CONFIG_PREFERENCES.keys()) {
        props.setProperty(key, IConfigUtil.CONFIG_PREFERENCES.get(key, ""));
      }
    }
    return props;
  }
}
