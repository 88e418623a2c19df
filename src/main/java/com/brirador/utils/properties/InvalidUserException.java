package com.brirador.utils.properties;

import com.aldavio.exception.InvalidUserError;

/**
 * A user that the configuration needs is missing or not valid.
 */
public class InvalidUserException extends Exception {

  private final InvalidUserError error;

  public InvalidUserException(InvalidUserError error) {
    super(error.getMessage());
    this.error = error;
  }

  public InvalidUserError getError() {
    return error;
  }
}
