/*
 * Keeps one process-wide map from AppServerConfigUtilKey to IConfigUtil that register fills,
 * getConfigUtil reads and remove clears. ConcurrentHashMap lets request threads use it without
 * extra locking.
 */
package com.brirador.web.servlet.config;

import com.brirador.utils.properties.IConfigUtil;
import com.brirador.web.servlet.utilities.AppServerConfigUtilKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The logged-in ConfigUtil objects, keyed by database user and database, that
 * ConfigUtilServlet serves to remote callers.
 */
public class AppServerConfigUtilRegistry {

  /**
   * Lookups depend on AppServerConfigUtilKey's equals and hashCode, so a new key built from the
   * same user and database finds the entry.
   */
  private static final Map<AppServerConfigUtilKey, IConfigUtil> REGISTRY = new ConcurrentHashMap<AppServerConfigUtilKey, IConfigUtil>();

  private AppServerConfigUtilRegistry() {
  }

  public static void register(AppServerConfigUtilKey key, IConfigUtil configUtil) {
    REGISTRY.put(key, configUtil);
  }

  public static boolean isPresentInRegistry(AppServerConfigUtilKey key) {
    // Checks null first because ConcurrentHashMap throws NullPointerException for a null key.
    return key != null && REGISTRY.containsKey(key);
  }

  public static IConfigUtil getConfigUtil(AppServerConfigUtilKey key) {
    return REGISTRY.get(key);
  }

  public static void remove(AppServerConfigUtilKey key) {
    REGISTRY.remove(key);
  }
}
