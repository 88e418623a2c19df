/*
 * Reads role names alphabetically from the roles table through the default ConfigUtil connection
 * and wraps each in a Role; the singleton keeps no state.
 */
package com.aldavio.utils.role;

import com.brirador.utils.Log;
import com.brirador.utils.properties.ConfigUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The user roles that the database holds.
 */
public class RolesManager {

  private static final RolesManager INSTANCE = new RolesManager();

  private RolesManager() {
  }

  public static RolesManager getInstance() {
    return INSTANCE;
  }

  /** Every role, read anew; empty when the database cannot be read. */
  public List getRoles() {
    List<Role> roles = new ArrayList<Role>();
    try {
      Connection con = ConfigUtil.getDefaultInstance().getConnection();
      Statement st = con.createStatement();
      try {
        ResultSet rs = st.executeQuery("SELECT name FROM roles ORDER BY name");
        while (rs.next()) {
          roles.add(new Role(rs.getString(1)));
        }
      } finally {
        // Closing the statement also closes its result set, under JDBC rules.
        st.close();
      }
    } catch (SQLException e) {
      // A failure is logged, and the roles read so far are returned, possibly none.
      Log.error("RolesManager", "getRoles", e);
    }
    return roles;
  }
}
