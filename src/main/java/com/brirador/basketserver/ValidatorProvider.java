package com.brirador.basketserver;

/**
 * Names the application whose properties configure the BasketServer's order validator.
 */
public class ValidatorProvider {

  /** The BasketServer application key. */
  public static final String SERVER_APPLICATION = "server";

  private ValidatorProvider() {
  }
}
