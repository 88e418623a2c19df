package com.brirador.utils.properties;

import com.brirador.web.servlet.config.AppServerConfigUtilRegistry;
import com.brirador.web.servlet.utilities.AppServerConfigUtilKey;

import java.sql.SQLException;

/**
 * Creates the ConfigUtil of a database login and registers it for remote callers.
 */
public class ConfigUtilFactory {

  private ConfigUtilFactory() {
  }

  /**
   * Connects as the given user; a refused login throws.
   */
  public static IConfigUtil getInstance(String dbURL, String dbUser, String dbPassword) throws SQLException {
    ConfigUtil configUtil = new ConfigUtil(dbURL, dbUser, dbPassword);
    AppServerConfigUtilRegistry.register(new AppServerConfigUtilKey(dbUser, dbURL), configUtil);
    return configUtil;
  }
}
