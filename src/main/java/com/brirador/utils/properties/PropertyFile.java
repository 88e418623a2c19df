package com.brirador.utils.properties;

import com.brirador.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The product settings of the installation, read once from &lt;jboss.root.dir&gt;/conf/aldavio.properties.
 * A setting that the file does not hold, or that the file cannot give, is the caller's default.
 */
public class PropertyFile {

  private static final String CLASS_NAME = PropertyFile.class.getName();

  private static PropertyFile instance;

  private final Properties properties = new Properties();

  private PropertyFile() {
    File file = new File(System.getProperty("jboss.root.dir", "."), "conf" + File.separator + "aldavio.properties");
    if (!file.isFile()) {
      Log.notice(CLASS_NAME, "PropertyFile", file + " is not there; every setting has its default");
      return;
    }
    try {
      InputStream in = new FileInputStream(file);
      try {
        properties.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      Log.error(CLASS_NAME, "PropertyFile", "Cannot read " + file + "; every setting has its default", e);
    }
  }

  public static synchronized PropertyFile getInstance() {
    if (instance == null) {
      instance = new PropertyFile();
    }
    return instance;
  }

  /** The setting as true or false, or the default when it is not set. */
  public boolean getBoolean(String key, boolean defaultValue) {
    String value = properties.getProperty(key);
    return value == null || value.trim().length() == 0 ? defaultValue : isTrue(value);
  }

  /** The setting as a whole number, or the default when it is not set or not a number. */
  public int getInteger(String key, int defaultValue) {
    String value = properties.getProperty(key);
    if (value == null || value.trim().length() == 0) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      Log.warning(CLASS_NAME, "getInteger", key + "=" + value + " is not a number; using " + defaultValue);
      return defaultValue;
    }
  }

  /** True when the value is "true", in any case; false for null. */
  public static boolean isTrue(String value) {
    return value != null && "true".equalsIgnoreCase(value.trim());
  }
}
