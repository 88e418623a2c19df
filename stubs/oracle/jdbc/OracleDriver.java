/*
 * Stand-in for the Oracle thin JDBC driver, which cannot be had here. It accepts
 * jdbc:oracle:thin:@host:port:name and opens the PostgreSQL database name on host:port
 * with the same user and password; PostgreSQL does the real work.
 *
 * The connection it hands out passes all SQL through unchanged, except that prepareCall turns a
 * PL/SQL call block, begin [? :=] pkg.fn[(args)]; end;, into a call of the PostgreSQL function
 * pkg.fn: select * from pkg.fn(in args). Out-parameters (registerOutParameter) are left out of
 * the argument list and read from the function's result columns in order, the return value
 * first; a CURSOR out-parameter gets all the function's rows as a ResultSet. An oracle.sql.ARRAY,
 * or a null bound with setNull(i, ARRAY, typeName), is passed cast to its collection type; a
 * CLOB is passed as text, and getClob reads text as a CLOB.
 */
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.ARRAY;
import oracle.sql.CLOB;

public class OracleDriver implements Driver {

  private static final String PREFIX = "jdbc:oracle:thin:@";

  private static final Pattern CALL = Pattern.compile(
      "\\s*begin\\s+(\\?\\s*:=\\s*)?([\\w.$#]+)\\s*(?:\\((.*)\\))?\\s*;\\s*end\\s*;?\\s*",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    String[] parts = url.substring(PREFIX.length()).split(":");
    if (parts.length != 3) {
      throw new SQLException("Expected " + PREFIX + "host:port:name, got " + url);
    }
    String pgURL = "jdbc:postgresql://" + parts[0] + ":" + parts[1] + "/" + parts[2];
    Connection conn = new org.postgresql.Driver().connect(pgURL, info);
    return conn == null ? null : (Connection) proxy(Connection.class, new ConnectionHandler(conn));
  }

  private static Object proxy(Class<?> type, InvocationHandler handler) {
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
  }

  private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  /** Passes everything to the PostgreSQL connection, but translates PL/SQL call blocks. */
  private static class ConnectionHandler implements InvocationHandler {

    private final Connection conn;

    ConnectionHandler(Connection conn) {
      this.conn = conn;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      if (method.getName().equals("prepareCall") && args.length == 1) {
        Matcher m = CALL.matcher((String) args[0]);
        if (m.matches()) {
          return proxy(CallableStatement.class, new CallHandler(conn, m.group(1) != null, m.group(2), m.group(3)));
        }
      }
      // As Oracle's driver did, a commit in auto-commit mode has nothing to do.
      if (method.getName().equals("commit") && conn.getAutoCommit()) {
        return null;
      }
      return OracleDriver.invoke(conn, method, args);
    }
  }

  /** Reads text columns as CLOBs; everything else goes to the PostgreSQL result set. */
  private static class ResultSetHandler implements InvocationHandler {

    private final ResultSet rs;

    ResultSetHandler(ResultSet rs) {
      this.rs = rs;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      if (method.getName().equals("getClob")) {
        String text = (String) OracleDriver.invoke(rs, ResultSet.class.getMethod("getString", method.getParameterTypes()), args);
        return text == null ? null : new CLOB(text);
      }
      return OracleDriver.invoke(rs, method, args);
    }
  }

  /**
   * A PL/SQL call block. The parameters are kept until it runs, since only then is it known
   * which placeholders are out-parameters.
   */
  private static class CallHandler implements InvocationHandler {

    private final Connection conn;

    private final boolean function;

    private final String name;

    private final List<String> args = new ArrayList<String>();

    /** Placeholder index to the set method called for it and that call's arguments. */
    private final Map<Integer, Method> setters = new HashMap<Integer, Method>();

    private final Map<Integer, Object[]> values = new HashMap<Integer, Object[]>();

    /** Out-parameter index to its registered type. */
    private final Map<Integer, Integer> outs = new HashMap<Integer, Integer>();

    /** Out-parameter index to its column in the result. */
    private final Map<Integer, Integer> columns = new HashMap<Integer, Integer>();

    private PreparedStatement statement;

    private ResultSet result;

    CallHandler(Connection conn, boolean function, String name, String argList) {
      this.conn = conn;
      this.function = function;
      this.name = name;
      if (argList != null && argList.trim().length() > 0) {
        for (String arg : argList.split(",")) {
          args.add(arg.trim());
        }
      }
    }

    public Object invoke(Object proxy, Method method, Object[] a) throws Throwable {
      String m = method.getName();
      if (method.getDeclaringClass() == Object.class) {
        return OracleDriver.invoke(this, method, a);
      }
      if (m.equals("registerOutParameter") && a[0] instanceof Integer) {
        outs.put((Integer) a[0], (Integer) a[1]);
        return null;
      }
      if (m.startsWith("set") && a != null && a.length > 1 && a[0] instanceof Integer) {
        setters.put((Integer) a[0], method);
        values.put((Integer) a[0], a.clone());
        return null;
      }
      if (m.equals("execute") || m.equals("executeQuery") || m.equals("executeUpdate")) {
        if (a != null && a.length > 0) {
          throw new SQLException(m + "(String) is not allowed on a call block");
        }
        ResultSet rs = run();
        return m.equals("execute") ? Boolean.FALSE : m.equals("executeUpdate") ? Integer.valueOf(0) : rs;
      }
      if (m.equals("wasNull")) {
        return result.wasNull();
      }
      if (m.startsWith("get") && a != null && a.length == 1 && a[0] instanceof Integer && outs.containsKey(a[0])) {
        return getOut((Integer) a[0], m);
      }
      if (m.equals("close")) {
        if (statement != null) {
          statement.close();
        }
        return null;
      }
      throw new SQLFeatureNotSupportedException(m + " on a PL/SQL call block");
    }

    private ResultSet run() throws Throwable {
      StringBuilder sql = new StringBuilder("select * from ").append(name).append('(');
      List<Integer> inParams = new ArrayList<Integer>();
      int placeholder = 0;
      int column = 0;
      boolean first = true;
      if (function) {
        placeholder++;
        columns.put(placeholder, ++column);
      }
      for (int i = 0; i < args.size(); i++) {
        String arg = args.get(i);
        if (arg.equals("?")) {
          placeholder++;
          if (outs.containsKey(placeholder)) {
            columns.put(placeholder, ++column);
            continue;
          }
          String type = collectionType(placeholder);
          sql.append(first ? "" : ", ").append(type == null ? "?" : "cast(? as " + type + ")");
          inParams.add(placeholder);
        } else {
          sql.append(first ? "" : ", ").append(arg);
        }
        first = false;
      }
      sql.append(')');
      statement = conn.prepareStatement(sql.toString());
      for (int i = 0; i < inParams.size(); i++) {
        Integer p = inParams.get(i);
        Method setter = setters.get(p);
        if (setter == null) {
          throw new SQLException("Missing IN or OUT parameter at index:: " + p);
        }
        Object[] a = values.get(p).clone();
        a[0] = Integer.valueOf(i + 1);
        if (a[1] instanceof ARRAY) {
          statement.setObject(i + 1, ((ARRAY) a[1]).getPostgresArray(), Types.ARRAY);
        } else if (a[1] instanceof CLOB) {
          statement.setString(i + 1, ((CLOB) a[1]).stringValue());
        } else {
          OracleDriver.invoke(statement, setter, a);
        }
      }
      result = (ResultSet) proxy(ResultSet.class, new ResultSetHandler(statement.executeQuery()));
      if (function && Integer.valueOf(OracleTypes.CURSOR).equals(outs.get(1))) {
        return result;
      }
      if (!outs.isEmpty() && !result.next()) {
        throw new SQLException(name + " returned no row");
      }
      return result;
    }

    /** The collection type that an ARRAY or a typed null at this placeholder is cast to. */
    private String collectionType(int placeholder) {
      Object[] a = values.get(placeholder);
      if (a == null) {
        return null;
      }
      if (a[1] instanceof ARRAY) {
        return ((ARRAY) a[1]).getDescriptor().getName();
      }
      if (setters.get(placeholder).getName().equals("setNull") && a.length == 3
          && ((Integer) a[1]).intValue() == Types.ARRAY) {
        return (String) a[2];
      }
      return null;
    }

    private Object getOut(int placeholder, String getter) throws Throwable {
      if (result == null) {
        throw new SQLException("The call has not run");
      }
      if (placeholder == 1 && function && outs.get(1).intValue() == OracleTypes.CURSOR) {
        return result;
      }
      int column = columns.get(placeholder).intValue();
      int type = outs.get(placeholder).intValue();
      if (getter.equals("getClob") || (getter.equals("getObject") && type == Types.CLOB)) {
        return result.getClob(column);
      }
      return OracleDriver.invoke(result, ResultSet.class.getMethod(getter, int.class), new Object[] {column});
    }
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
