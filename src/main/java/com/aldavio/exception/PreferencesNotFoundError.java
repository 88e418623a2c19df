package com.aldavio.exception;

/**
 * Why stored preferences were not found, with the message of each case.
 */
public enum PreferencesNotFoundError {

  /** Arguments: user ID, type and name of the configuration that was to be copied. */
  configuration_not_found_to_copy_error("No {1} configuration ''{2}'' is stored for user ''{0}'' to copy.");

  private final String message;

  private PreferencesNotFoundError(String message) {
    this.message = message;
  }

  /** The message pattern, in java.text.MessageFormat form. */
  public String getMessage() {
    return message;
  }
}
