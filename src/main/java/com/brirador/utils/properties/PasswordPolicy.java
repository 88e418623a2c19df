/*
 * Loads password rules once from a class-path resource into a shared instance and checks candidate
 * passwords against them. The first getInstance call reads the resource while holding the class
 * lock, and later calls reuse the result. A missing or unreadable resource throws
 * IllegalStateException. isValid applies the rules in a fixed order (length, letters, digits) and
 * returns the message of the first rule broken.
 */
package com.brirador.utils.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The rules that a new password must meet, read once from the settings file
 * PasswordPolicy.properties beside this class: min.length, max.length, min.letters, min.digits.
 */
public class PasswordPolicy {

  private static PasswordPolicy instance;

  private final int minLength;

  private final int maxLength;

  private final int minLetters;

  private final int minDigits;

  private PasswordPolicy(Properties rules) {
    // A value that is not a number throws NumberFormatException out of getInstance; instance stays
    // null, so the next call reads the resource again.
    minLength = Integer.parseInt(rules.getProperty("min.length", "0").trim());
    // Without max.length the upper limit is Integer.MAX_VALUE, so no String length can exceed it.
    maxLength = Integer.parseInt(rules.getProperty("max.length", String.valueOf(Integer.MAX_VALUE)).trim());
    minLetters = Integer.parseInt(rules.getProperty("min.letters", "0").trim());
    minDigits = Integer.parseInt(rules.getProperty("min.digits", "0").trim());
  }

  public static synchronized PasswordPolicy getInstance() {
    if (instance == null) {
      Properties rules = new Properties();
      InputStream in = PasswordPolicy.class.getResourceAsStream("PasswordPolicy.properties");
      if (in == null) {
        throw new IllegalStateException("PasswordPolicy.properties is missing");
      }
      try {
        try {
          rules.load(in);
        } finally {
          in.close();
        }
      } catch (IOException e) {
        throw new IllegalStateException("PasswordPolicy.properties cannot be read", e);
      }
      instance = new PasswordPolicy(rules);
    }
    return instance;
  }

  /**
   * Checks a password against the rules.
   * @return null when the password is valid, else the rule that it breaks
   */
  public String isValid(String password) {
    // A null password is checked as an empty one, so it passes only when every minimum is 0.
    if (password == null) {
      password = "";
    }
    if (password.length() < minLength) {
      return "The password must have at least " + minLength + " characters.";
    }
    if (password.length() > maxLength) {
      return "The password must have at most " + maxLength + " characters.";
    }
    int letters = 0;
    int digits = 0;
    // Characters that are neither letters nor digits count only toward length: with min.letters 3,
    // "ab1!" has length 4, 2 letters and 1 digit, and gets the letter message.
    for (int i = 0; i < password.length(); i++) {
      char c = password.charAt(i);
      if (Character.isLetter(c)) {
        letters++;
      } else if (Character.isDigit(c)) {
        digits++;
      }
    }
    if (letters < minLetters) {
      return "The password must have at least " + minLetters + " letter(s).";
    }
    if (digits < minDigits) {
      return "The password must have at least " + minDigits + " digit(s).";
    }
    return null;
  }

  public String toString() {
    return "PasswordPolicy: " + minLength + " to " + maxLength + " characters, at least " + minLetters
        + " letter(s) and " + minDigits + " digit(s)";
  }
}
