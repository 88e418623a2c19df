package com.aldavio.security;

import com.aldavio.utils.db.connection.ConnectionDetails;
import com.aldavio.utils.db.connection.DirectDBConnectionUtil;
import com.aldavio.utils.db.connection.IDirectDBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The licence file stored for each user in the database (table user_license).
 */
public class LicenseUtil {

  private final IDirectDBConnection db;

  private LicenseUtil(IDirectDBConnection db) {
    this.db = db;
  }

  /** Connects to the database of the users; a refused login throws. */
  public static LicenseUtil getInstance(String dbURL, String dbUser, String dbPwd) throws SQLException {
    return new LicenseUtil(DirectDBConnectionUtil.getDBConnection(new ConnectionDetails(dbURL, dbUser, dbPwd)));
  }

  /** Stores the licence file of a user over the one stored before. */
  public void uploadFromByteArray(String userID, byte[] license) throws SQLException {
    Connection con = db.getConnection();
    try {
      PreparedStatement ps = con.prepareStatement("UPDATE user_license SET license = ? WHERE subid = ?");
      ps.setBytes(1, license);
      ps.setString(2, userID);
      int count = ps.executeUpdate();
      ps.close();
      if (count == 0) {
        ps = con.prepareStatement("INSERT INTO user_license (subid, license) VALUES (?, ?)");
        ps.setString(1, userID);
        ps.setBytes(2, license);
        ps.executeUpdate();
        ps.close();
      }
    } finally {
      con.close();
    }
  }

  /** The licence file stored for a user; throws when there is none. */
  public byte[] downloadToByteArray(String userID) throws SQLException {
    Connection con = db.getConnection();
    try {
      PreparedStatement ps = con.prepareStatement("SELECT license FROM user_license WHERE subid = ?");
      ps.setString(1, userID);
      ResultSet rs = ps.executeQuery();
      if (!rs.next()) {
        throw new SQLException("No licence file is stored for user " + userID + ".");
      }
      return rs.getBytes(1);
    } finally {
      con.close();
    }
  }
}
