package com.aldavio.exception;

/**
 * Why a user was not valid, with the message of each case.
 */
public enum InvalidUserError {

  /** No user ID starts with "server", the prefix of the BasketServer users. */
  server_user_not_found_error("No server user (a user ID starting with \"server\") was found.");

  private final String message;

  private InvalidUserError(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
