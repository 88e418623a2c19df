package com.aldavio.configuration.util;

import com.aldavio.configuration.data.ConfigConstants;

/**
 * The switches of the configuration that are set as system properties.
 */
public class ConfigConfigurableProperties {

  /**
   * True when the system property LOAD_CONFIGDESCRIPTION_PROPERTIES is "true": a user's
   * properties then come from the config descriptions and the properties set assigned to the
   * user is left as it is.
   */
  public static boolean isLoadConfigDescriptionOn() {
    return Boolean.getBoolean(ConfigConstants.SYSTEM_PROPERTY.LOAD_CONFIGDESCRIPTION_PROPERTIES.getValue());
  }
}
