package com.brirador.utils.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The client launch settings of the installation, read from &lt;jboss.root.dir&gt;/conf/launch.properties:
 * the alias of the jar signing key in the jceKeystore and, Base64-encoded, its passwords
 * (key_alias, key_password, keystore_password).
 */
public class LaunchProperties {

  private static LaunchProperties instance;

  private final Properties properties = new Properties();

  private LaunchProperties() {
    File file = new File(System.getProperty("jboss.root.dir", "."), "conf" + File.separator + "launch.properties");
    try {
      InputStream in = new FileInputStream(file);
      try {
        properties.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read " + file, e);
    }
  }

  public static synchronized LaunchProperties getInstance() {
    if (instance == null) {
      instance = new LaunchProperties();
    }
    return instance;
  }

  /** The value of a key, or null. */
  public String getPropertyValue(String key) {
    return properties.getProperty(key);
  }
}
