package com.brirador.web.servlet.config;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The rows of a query on one table as CSV: a header line of column names, then one line a row.
 */
public class CSVSQLResult {

  private final byte[] bytes;

  public CSVSQLResult(String sql, Connection con, String tableName) throws SQLException {
    StringBuilder sb = new StringBuilder();
    Statement st = con.createStatement();
    try {
      ResultSet rs = st.executeQuery(sql);
      ResultSetMetaData md = rs.getMetaData();
      int n = md.getColumnCount();
      for (int i = 1; i <= n; i++) {
        sb.append(i > 1 ? "," : "").append(quote(md.getColumnName(i).toUpperCase()));
      }
      sb.append("\r\n");
      while (rs.next()) {
        for (int i = 1; i <= n; i++) {
          sb.append(i > 1 ? "," : "").append(quote(rs.getString(i)));
        }
        sb.append("\r\n");
      }
    } finally {
      st.close();
    }
    try {
      bytes = sb.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Quotes a value that holds a comma, quote or line break; null is written empty. */
  static String quote(String value) {
    if (value == null) return "";
    if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0) return value;
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }

  public byte[] getByteArray() {
    return bytes;
  }
}
