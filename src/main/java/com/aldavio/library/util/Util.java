package com.aldavio.library.util;

/**
 * Shared helpers of the platform.
 */
public class Util {

  private Util() {
  }

  /**
   * Told how an asynchronous request ended: succeeded with its result, or failed with a message
   * and the cause.
   */
  public abstract static class AbstractStatusListener {

    public abstract void succeeded(Object result);

    public abstract void failed(Object message, Throwable e);
  }
}
