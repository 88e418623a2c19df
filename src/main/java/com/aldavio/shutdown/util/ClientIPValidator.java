package com.aldavio.shutdown.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The addresses that the shutdown service works with.
 */
public class ClientIPValidator {

  private ClientIPValidator() {
  }

  /** The address of this machine, or the loopback address when it has no resolvable name. */
  public static String getServerIP() {
    try {
      return InetAddress.getLocalHost().getHostAddress();
    } catch (UnknownHostException e) {
      return InetAddress.getLoopbackAddress().getHostAddress();
    }
  }
}
