package com.aldavio.configuration.data;

/**
 * Names used by the configuration.
 */
public class ConfigConstants {

  /** The system properties that switch parts of the configuration. */
  public enum SYSTEM_PROPERTY {
    /** When true, a user's properties come from the config descriptions, not from the assigned properties set. */
    LOAD_CONFIGDESCRIPTION_PROPERTIES("LOAD_CONFIGDESCRIPTION_PROPERTIES");

    private final String value;

    SYSTEM_PROPERTY(String value) {
      this.value = value;
    }

    /** The name of the system property. */
    public String getValue() {
      return value;
    }
  }
}
