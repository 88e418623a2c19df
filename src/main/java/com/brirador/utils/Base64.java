package com.brirador.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of bytes and strings (UTF-8), on the JDK's codec. Decoding skips line breaks.
 */
public class Base64 {

  private Base64() {
  }

  public static byte[] decode(String text) {
    return java.util.Base64.getMimeDecoder().decode(text);
  }

  public static String decodeString(String text) {
    return new String(decode(text), StandardCharsets.UTF_8);
  }

  public static String encodeString(String text) {
    return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }
}
