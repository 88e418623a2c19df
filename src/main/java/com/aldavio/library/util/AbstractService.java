package com.aldavio.library.util;

/**
 * A service of a platform process, started and stopped by its service registry: a name, a
 * description and how it starts ("Automatic": with the registry).
 */
public abstract class AbstractService {

  private final String name;
  private final String description;
  private final String startType;

  protected AbstractService(String name, String description, String startType) {
    this.name = name;
    this.description = description;
    this.startType = startType;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getStartType() {
    return startType;
  }

  public abstract void start() throws Exception;

  public abstract void stop() throws Exception;
}
