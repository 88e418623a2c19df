/*
 * Pairs a database user and a database URL as a value key. equals and hashCode compare both parts
 * through String.valueOf, so a null part compares as the text "null".
 */
package com.brirador.web.servlet.utilities;

import java.io.Serializable;

/**
 * Identifies a logged-in ConfigUtil by database user and database URL.
 */
public class AppServerConfigUtilKey implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String dbUser;

  private final String userDB;

  public AppServerConfigUtilKey(String dbUser, String userDB) {
    this.dbUser = dbUser;
    this.userDB = userDB;
  }

  public boolean equals(Object o) {
    if (!(o instanceof AppServerConfigUtilKey)) return false;
    AppServerConfigUtilKey k = (AppServerConfigUtilKey) o;
    // Both parts must match, for example (app, db1) equals another (app, db1) but not (app, db2).
    return String.valueOf(dbUser).equals(String.valueOf(k.dbUser)) && String.valueOf(userDB).equals(String.valueOf(k.userDB));
  }

  public int hashCode() {
    // Built from the same String.valueOf forms as equals, so equal keys always share a hash.
    return String.valueOf(dbUser).hashCode() * 31 + String.valueOf(userDB).hashCode();
  }

  public String toString() {
    // For example app@db1; null parts print as null.
    return dbUser + "@" + userDB;
  }
}
