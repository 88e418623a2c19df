package com.aldavio.library.util;

/**
 * String helpers.
 */
public class StringUtils {

  private StringUtils() {
  }

  /** True for null or an empty string. */
  public static boolean nullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }
}
