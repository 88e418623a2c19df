package com.aldavio.clientstartup;

import java.io.Serializable;

/**
 * The result of a password management request: its code and a message for the user.
 */
public class PMStatusMessage implements Serializable {

  /** The codes of a password management result. */
  public enum PMStatusCode {
    ADMIN_CHANGE_PASSWORD_SUCCESSFUL,
    ADMIN_CHANGE_PASSWORD_FAILED
  }

  private final PMStatusCode pmStatusCode;

  private final String message;

  public PMStatusMessage(PMStatusCode pmStatusCode, String message) {
    this.pmStatusCode = pmStatusCode;
    this.message = message;
  }

  public PMStatusCode getPMStatusCode() {
    return pmStatusCode;
  }

  public String getMessage() {
    return message;
  }
}
