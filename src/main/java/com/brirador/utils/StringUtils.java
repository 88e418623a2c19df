package com.brirador.utils;

/**
 * String helpers.
 */
public class StringUtils {

  private StringUtils() {
  }

  /** True for null or an empty string. */
  public static boolean isNullOrEmpty(String s) {
    return org.apache.commons.lang.StringUtils.isEmpty(s);
  }
}
