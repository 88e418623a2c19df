package com.brirador.basketserver;

import com.aldavio.exception.PreferencesNotFoundError;

import java.text.MessageFormat;

/**
 * Thrown when stored preferences that an operation needs do not exist.
 */
public class PreferencesNotFoundException extends Exception {

  public PreferencesNotFoundException(PreferencesNotFoundError error, Object[] args) {
    super(MessageFormat.format(error.getMessage(), args));
  }
}
