/*
 * Stand-in for Oracle's collection type descriptor (oracle.sql.ArrayDescriptor). It names a
 * PostgreSQL type, here a domain over an array such as ALDAVIO.USERID_VARRAY, and knows the
 * type of its elements. PostgreSQL resolves the name; an unknown name fails as in Oracle.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ArrayDescriptor {

  private final String sqlName;

  private final String elementType;

  private ArrayDescriptor(String sqlName, String elementType) {
    this.sqlName = sqlName;
    this.elementType = elementType;
  }

  public static ArrayDescriptor createDescriptor(String name, Connection conn) throws SQLException {
    PreparedStatement ps = conn.prepareStatement(
        "select t.oid::regtype::text, e.typname from pg_type t"
        + " join pg_type a on a.oid = case when t.typtype = 'd' then t.typbasetype else t.oid end"
        + " join pg_type e on e.oid = a.typelem where t.oid = to_regtype(?)");
    try {
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      if (!rs.next()) {
        throw new SQLException("invalid name pattern: " + name);
      }
      return new ArrayDescriptor(rs.getString(1), rs.getString(2));
    } finally {
      ps.close();
    }
  }

  /** The PostgreSQL name of the collection type. */
  public String getName() {
    return sqlName;
  }

  String getElementType() {
    return elementType;
  }
}
