package com.aldavio.services.core;

import com.aldavio.library.util.PluginJarVersionUtil;
import com.brirador.utils.Log;

/**
 * Tells the versions of the installed plugin jars.
 */
public class PluginVersionLoggerService {

  private PluginVersionLoggerService() {
  }

  /**
   * One line a plugin jar ("plugin/jar title version"), "" when there is none; when log is true
   * the stamp is also logged.
   */
  public static String getVersionStamp(boolean log) {
    StringBuilder sb = new StringBuilder();
    for (PluginJarVersionUtil.PluginVersionBean bean : PluginJarVersionUtil.getPluginVersionBeans()) {
      sb.append(bean.getPlugin()).append('/').append(bean.getJarName()).append(' ')
          .append(bean.getTitle()).append(' ').append(bean.getVersion()).append(System.getProperty("line.separator"));
    }
    if (log) {
      Log.info(PluginVersionLoggerService.class.getName(), "getVersionStamp", sb.toString());
    }
    return sb.toString();
  }
}
