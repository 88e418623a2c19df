package com.brirador.utils.properties;

import com.aldavio.exception.InvalidUserError;

/**
 * A user that the configuration needs is missing or not valid.
 */
public class InvalidUserException extends Exception {

  public InvalidUserException(InvalidUserError error) {
    super(error.getMessage());
  }
}
