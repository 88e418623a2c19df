/*
 * Stand-in for Oracle's collection value (oracle.sql.ARRAY): a PostgreSQL array of the
 * descriptor's element type. The driver stand-in binds it cast to the descriptor's type.
 */
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class ARRAY implements Array {

  private final ArrayDescriptor descriptor;

  private final Array array;

  public ARRAY(ArrayDescriptor type, Connection conn, Object elements) throws SQLException {
    this.descriptor = type;
    // The elements are cast to Object[], so a Java array of primitives such as int[] throws
    // ClassCastException here, where Oracle's ARRAY accepts one.
    this.array = elements == null ? null : conn.createArrayOf(type.getElementType(), (Object[]) elements);
  }

  public ArrayDescriptor getDescriptor() {
    return descriptor;
  }

  /** The PostgreSQL array, or null for a null collection. */
  public Array getPostgresArray() {
    return array;
  }

  public String getBaseTypeName() throws SQLException {
    return array.getBaseTypeName();
  }

  public int getBaseType() throws SQLException {
    return array.getBaseType();
  }

  public Object getArray() throws SQLException {
    return array.getArray();
  }

  public Object getArray(Map<String, Class<?>> map) throws SQLException {
    return array.getArray(map);
  }

  public Object getArray(long index, int count) throws SQLException {
    return array.getArray(index, count);
  }

  public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
    return array.getArray(index, count, map);
  }

  public ResultSet getResultSet() throws SQLException {
    return array.getResultSet();
  }

  public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
    return array.getResultSet(map);
  }

  public ResultSet getResultSet(long index, int count) throws SQLException {
    return array.getResultSet(index, count);
  }

  public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
    return array.getResultSet(index, count, map);
  }

  public void free() throws SQLException {
    if (array != null) {
      array.free();
    }
  }
}
