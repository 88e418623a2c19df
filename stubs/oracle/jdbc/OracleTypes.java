/*
 * Stand-in for Oracle's JDBC type codes (oracle.jdbc.OracleTypes), only the members the code
 * uses. ARRAY equals java.sql.Types.ARRAY; CURSOR marks an out-parameter that receives the rows
 * of a function (see OracleDriver).
 */
package oracle.jdbc;

public class OracleTypes {

  public static final int ARRAY = java.sql.Types.ARRAY;

  public static final int CURSOR = -10;
}
