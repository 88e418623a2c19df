/*
 * Holds one role name and is serializable; toString gives the bare name, so lists of roles print
 * as names.
 */
package com.aldavio.utils.role;

import java.io.Serializable;

/**
 * A user role.
 */
public class Role implements Serializable {

  private final String name;

  public Role(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }
}
