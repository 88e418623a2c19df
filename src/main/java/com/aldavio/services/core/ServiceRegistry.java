package com.aldavio.services.core;

/**
 * The services of a platform process, started and stopped together.
 */
public interface ServiceRegistry {

  void start();

  void stop();
}
