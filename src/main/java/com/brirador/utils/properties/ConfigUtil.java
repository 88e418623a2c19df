package com.brirador.utils.properties;

import com.aldavio.utils.db.connection.ConnectionDetails;
import com.aldavio.utils.db.connection.DirectDBConnectionUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The configuration store of one database login: the properties sets, the
 * users and their stored configurations.
 */
public class ConfigUtil implements IConfigUtil, Serializable {

  /** Application key to display name. */
  public static final Map APPLICATION_MAP;

  /** Display name to application key. */
  public static final Map REVERSE_APPLICATION_MAP;

  static {
    Map<String, String> apps = new LinkedHashMap<String, String>();
    apps.put("server", "BasketServer");
    apps.put("client", "Client");
    Map<String, String> reverse = new LinkedHashMap<String, String>();
    for (Map.Entry<String, String> e : apps.entrySet()) {
      reverse.put(e.getValue(), e.getKey());
    }
    APPLICATION_MAP = Collections.unmodifiableMap(apps);
    REVERSE_APPLICATION_MAP = Collections.unmodifiableMap(reverse);
  }

  private final String userDB;

  private final String userDBUsr;

  private final String userDBPwd;

  private transient Connection connection;

  /**
   * Connects to the database; a refused login throws.
   */
  ConfigUtil(String userDB, String userDBUsr, String userDBPwd) throws SQLException {
    this.userDB = userDB;
    this.userDBUsr = userDBUsr;
    this.userDBPwd = userDBPwd;
    getConnection();
  }

  /**
   * The sessionless instance of the application server, from the system properties
   * DB_URL, DB_USER and DB_PASSWORD.
   */
  public static ConfigUtil getDefaultInstance() throws SQLException {
    return new ConfigUtil(System.getProperty("DB_URL"), System.getProperty("DB_USER"), System.getProperty("DB_PASSWORD"));
  }

  // ---------------------------------------------------------------- connection

  /** Returns the open connection of this login, reconnecting once it was closed. */
  public synchronized Connection getConnection() throws SQLException {
    if (connection == null || connection.isClosed()) {
      connection = DirectDBConnectionUtil.getDBConnection(new ConnectionDetails(userDB, userDBUsr, userDBPwd)).getConnection();
    }
    return connection;
  }

  public String getUserDB() {
    return userDB;
  }

  public String getUserDBUsr() {
    return userDBUsr;
  }

  public String getUserDBPwd() {
    return userDBPwd;
  }

  public synchronized void closeConnection() throws SQLException {
    if (connection != null) {
      connection.close();
      connection = null;
    }
  }

  /** Runs a query with string parameters and returns the first column of every row. */
  private String[] queryStrings(String sql, Object... params) throws SQLException {
    PreparedStatement ps = getConnection().prepareStatement(sql);
    try {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      ResultSet rs = ps.executeQuery();
      List<String> result = new ArrayList<String>();
      while (rs.next()) {
        result.add(rs.getString(1));
      }
      return result.toArray(new String[result.size()]);
    } finally {
      ps.close();
    }
  }

  /** Runs an update with parameters and returns the row count. */
  private int update(String sql, Object... params) throws SQLException {
    PreparedStatement ps = getConnection().prepareStatement(sql);
    try {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      return ps.executeUpdate();
    } finally {
      ps.close();
    }
  }

  // ---------------------------------------------------------------- users

  /** Every user (sub) ID. */
  public String[] getUserIDs() throws SQLException {
    return queryStrings("SELECT subid FROM userinfo ORDER BY subid");
  }

  // ---------------------------------------------------------------- properties sets

  /** Every stored properties set. */
  public PropertiesBean[] readProperties() throws SQLException {
    return selectProperties("SELECT config_id, description, application FROM properties_set ORDER BY config_id");
  }

  private PropertiesBean[] selectProperties(String sql, Object... params) throws SQLException {
    List<PropertiesBean> beans = new ArrayList<PropertiesBean>();
    PreparedStatement ps = getConnection().prepareStatement(sql);
    try {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        PropertiesBean bean = new PropertiesBean();
        bean.setConfigID(rs.getInt(1));
        bean.setDescription(rs.getString(2));
        bean.setApplication(rs.getString(3));
        beans.add(bean);
      }
    } finally {
      ps.close();
    }
    PreparedStatement values = getConnection().prepareStatement("SELECT key, value FROM property_value WHERE config_id = ?");
    try {
      for (PropertiesBean bean : beans) {
        values.setInt(1, bean.getConfigID());
        ResultSet rs = values.executeQuery();
        Properties props = new Properties();
        while (rs.next()) {
          props.setProperty(rs.getString(1), rs.getString(2));
        }
        bean.setProperties(props);
      }
    } finally {
      values.close();
    }
    return beans.toArray(new PropertiesBean[beans.size()]);
  }

  /**
   * Stores a properties set: a config ID of -1 inserts it as a new set and gives it its ID,
   * any other replaces the description, application and every value of that set.
   */
  public synchronized void writeProperties(PropertiesBean bean) throws SQLException {
    Connection con = getConnection();
    boolean autoCommit = con.getAutoCommit();
    con.setAutoCommit(false);
    try {
      if (bean.getConfigID() == -1) {
        String[] id = queryStrings("INSERT INTO properties_set (description, application) VALUES (?, ?) RETURNING config_id",
            bean.getDescription(), bean.getApplication());
        bean.setConfigID(Integer.parseInt(id[0]));
      } else {
        update("UPDATE properties_set SET description = ?, application = ? WHERE config_id = ?",
            bean.getDescription(), bean.getApplication(), bean.getConfigID());
      }
      update("DELETE FROM property_value WHERE config_id = ?", bean.getConfigID());
      Properties props = bean.getProperties();
      if (props != null) {
        for (String key : props.stringPropertyNames()) {
          update("INSERT INTO property_value (config_id, key, value) VALUES (?, ?, ?)", bean.getConfigID(), key, props.getProperty(key));
        }
      }
      con.commit();
    } catch (SQLException e) {
      con.rollback();
      throw e;
    } finally {
      con.setAutoCommit(autoCommit);
    }
  }

  /**
   * Deletes a properties set unless users are assigned to it.
   * @return the IDs of the users still assigned; empty when the set was deleted
   */
  public synchronized String[] deleteProperties(PropertiesBean bean) throws SQLException {
    String[] users = queryStrings("SELECT subid FROM userinfo WHERE properties_config_id = ? ORDER BY subid", bean.getConfigID());
    if (users.length == 0) {
      update("DELETE FROM properties_set WHERE config_id = ?", bean.getConfigID());
    }
    return users;
  }

  /**
   * One stored properties set: its ID (-1 until stored), description, application key and values.
   */
  public static class PropertiesBean implements Serializable, Cloneable {
    private int configID = -1;
    private String description;
    private String application;
    private Properties properties = new Properties();

    public int getConfigID() {
      return configID;
    }

    public void setConfigID(int configID) {
      this.configID = configID;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public String getApplication() {
      return application;
    }

    public void setApplication(String application) {
      this.application = application;
    }

    /** The application type is the application key. */
    public String getApplicationType() {
      return application;
    }

    public Properties getProperties() {
      return properties;
    }

    public void setProperties(Properties properties) {
      this.properties = properties;
    }

    /** A copy with its own Properties. */
    public Object clone() {
      try {
        PropertiesBean copy = (PropertiesBean) super.clone();
        copy.properties = new Properties();
        if (properties != null) {
          copy.properties.putAll(properties);
        }
        return copy;
      } catch (CloneNotSupportedException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
