/*
 * Keeps the database rows of the properties tests under the "props" name prefix handled by
 * TestRows. insertSet writes a properties set with its values, insertUser points a user at a set,
 * and values reads a set back as Properties. deleteRows clears the config, userinfo and
 * properties_set rows whose names match the pattern it is given.
 */
package com.brirador.web.servlet.config;

import com.brirador.web.TestRows;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Rows of the properties tests; every name starts with "props_".
 */
class PropertiesTestData extends TestRows {

  PropertiesTestData() throws SQLException {
    super("props");
  }

  /** Stores a set with key, value, key, value... and returns its config ID. */
  int insertSet(String description, String application, String... keyValues) throws SQLException {
    // RETURNING gives the new config_id in the same statement, and rs.next() must move onto that
    // row before getInt reads it.
    ResultSet rs = query("INSERT INTO properties_set (description, application) VALUES (?, ?) RETURNING config_id", description, application);
    rs.next();
    int id = rs.getInt(1);
    // Arguments are read in pairs. An odd count throws when keyValues[i + 1] runs past the end.
    for (int i = 0; i < keyValues.length; i += 2) {
      update("INSERT INTO property_value (config_id, key, value) VALUES (?, ?, ?)", id, keyValues[i], keyValues[i + 1]);
    }
    return id;
  }

  /** The values of a set. */
  Properties values(int configID) throws SQLException {
    Properties props = new Properties();
    ResultSet rs = query("SELECT key, value FROM property_value WHERE config_id = ?", configID);
    while (rs.next()) {
      // If a key appears twice, the later row read replaces the earlier value.
      props.setProperty(rs.getString(1), rs.getString(2));
    }
    return props;
  }

  void insertUser(String subID, Integer configID) throws SQLException {
    // loginid is set to the sub ID. A null configID stores a user with no properties set.
    update("INSERT INTO userinfo (subid, loginid, properties_config_id) VALUES (?, ?, ?)", subID, subID, configID);
  }

  /**
   * config and userinfo rows go first, so no user still points at a set when the sets are deleted.
   * ILIKE matches descriptions whatever their case.
   */
  protected void deleteRows(String like) throws SQLException {
    update("DELETE FROM config WHERE user_id LIKE ?", like);
    update("DELETE FROM userinfo WHERE subid LIKE ?", like);
    update("DELETE FROM properties_set WHERE description ILIKE ?", like);
  }
}
