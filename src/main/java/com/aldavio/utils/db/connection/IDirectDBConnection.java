package com.aldavio.utils.db.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands out connections to one database account; the caller closes each one.
 */
public interface IDirectDBConnection {
  Connection getConnection() throws SQLException;
}
