package com.aldavio.configuration.util;

import com.brirador.utils.Base64;
import com.brirador.utils.properties.LaunchProperties;

import java.io.File;

/**
 * Where the installation keeps its keys: the jceKeystore of the install root, whose password
 * conf/launch.properties holds (keystore_password, Base64-encoded).
 */
public class ConfigHelper {

  private ConfigHelper() {
  }

  public static String getSSLKeyStoreFile() {
    return new File(System.getProperty("jboss.root.dir", "."), "bin" + File.separator + "jboss" + File.separator + "server"
        + File.separator + "default" + File.separator + "conf" + File.separator + "jceKeystore").getPath();
  }

  public static String getSSLKeyStorePassword() {
    return Base64.decodeString(LaunchProperties.getInstance().getPropertyValue("keystore_password"));
  }
}
