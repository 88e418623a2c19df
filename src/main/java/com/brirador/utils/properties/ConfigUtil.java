package com.brirador.utils.properties;

import com.aldavio.utils.db.connection.ConnectionDetails;
import com.aldavio.utils.db.connection.DirectDBConnectionUtil;
import com.brirador.utils.db.RemoteTableBean;
import com.aldavio.config.ConfigInfo;
import com.brirador.web.servlet.config.ConfigManagerBasicBean;
import com.brirador.web.servlet.config.ConfigManagerCustomColumnsBean;
import com.brirador.web.servlet.config.ConfigManagerDestinationBean;
import com.brirador.web.servlet.config.MultipleUserInfoBean;
import com.brirador.web.servlet.config.UserBean;
import com.aldavio.clientstartup.PMStatusMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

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

  private static ConfigUtil defaultInstance;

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
  public static synchronized ConfigUtil getDefaultInstance() throws SQLException {
    if (defaultInstance == null) {
      defaultInstance = new ConfigUtil(System.getProperty("DB_URL"), System.getProperty("DB_USER"), System.getProperty("DB_PASSWORD"));
    }
    return defaultInstance;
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

  private static final String USER_COLUMNS =
      "subid, loginid, firstname, lastname, compid, usrlevel, email, password, properties_config_id, roles, connect_to_bs";

  /** Every login ID. */
  public String[] getLoginIDs() throws SQLException {
    return queryStrings("SELECT loginid FROM userinfo WHERE loginid IS NOT NULL ORDER BY loginid");
  }

  /** Every comp ID that users have, once each. */
  public String[] getCompIDs() throws SQLException {
    return queryStrings("SELECT DISTINCT compid FROM userinfo WHERE compid IS NOT NULL ORDER BY compid");
  }

  /** The login ID of every user, by sub ID. */
  public Map<String, String> getSubIDAndLoginIDs() throws SQLException {
    Map<String, String> ids = new LinkedHashMap<String, String>();
    PreparedStatement ps = getConnection().prepareStatement("SELECT subid, loginid FROM userinfo ORDER BY subid");
    try {
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        ids.put(rs.getString(1), rs.getString(2));
      }
    } finally {
      ps.close();
    }
    return ids;
  }

  /** The user with this sub ID; an empty bean when there is none. */
  public UserBean getUser(String subID) throws SQLException {
    UserBean user = new UserBean();
    PreparedStatement ps = getConnection().prepareStatement("SELECT " + USER_COLUMNS + " FROM userinfo WHERE subid = ?");
    try {
      ps.setString(1, subID);
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        readUser(rs, user);
      }
    } finally {
      ps.close();
    }
    return user;
  }

  private static void readUser(ResultSet rs, UserBean user) throws SQLException {
    user.setSubID(rs.getString(1));
    user.setLoginID(emptyIfNull(rs.getString(2)));
    user.setFirstName(emptyIfNull(rs.getString(3)));
    user.setLastName(emptyIfNull(rs.getString(4)));
    user.setCompID(emptyIfNull(rs.getString(5)));
    user.setUsrLevel(emptyIfNull(rs.getString(6)));
    user.setEmail(rs.getString(7));
    user.setPassword(emptyIfNull(rs.getString(8)));
    int configID = rs.getInt(9);
    user.setPropertiesConfigID(rs.wasNull() ? -1 : configID);
    List<String> roles = new ArrayList<String>();
    if (rs.getString(10) != null) {
      for (String role : rs.getString(10).split(",")) {
        if (role.length() > 0) {
          roles.add(role);
        }
      }
    }
    user.setRoles(roles.toArray(new String[roles.size()]));
    user.setBasketServerClient("Y".equals(rs.getString(11)));
  }

  private static String emptyIfNull(String value) {
    return value == null ? "" : value;
  }

  /**
   * Creates the user, or replaces every field of the user with the same sub ID.
   * @return true when the user was created, false when it was replaced
   */
  public synchronized boolean createReplaceUser(UserBean user) throws SQLException {
    return saveUser(user, false);
  }

  /**
   * Creates or updates a user of the multiple user grid.
   * @param update true to update the existing user with the same sub ID, false to create the
   *        user or, when the sub ID exists, update it
   * @return with update, true when the user was updated; else true when the user was created
   *         and false when an existing user was updated
   */
  public synchronized boolean createUpdateUser(MultipleUserInfoBean user, boolean update) throws SQLException {
    return saveUser(user, update);
  }

  /** An empty password leaves the stored one. */
  private boolean saveUser(UserBean user, boolean update) throws SQLException {
    Object configID = user.getPropertiesConfigID() == -1 ? null : Integer.valueOf(user.getPropertiesConfigID());
    String connectToBS = user.isBasketServerClient() ? "Y" : "N";
    String password = "".equals(user.getPassword()) ? null : user.getPassword();
    boolean exists = queryStrings("SELECT subid FROM userinfo WHERE subid = ?", user.getSubID()).length > 0;
    if (!exists && !update) {
      update("INSERT INTO userinfo (" + USER_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
          user.getSubID(), user.getLoginID(), user.getFirstName(), user.getLastName(), user.getCompID(), user.getUsrLevel(),
          user.getEmail(), user.getPassword(), configID, user.getRolesString(), connectToBS);
      return true;
    }
    int count = update("UPDATE userinfo SET loginid = ?, firstname = ?, lastname = ?, compid = ?, usrlevel = ?, email = ?,"
        + " password = COALESCE(?, password), properties_config_id = ?, roles = ?, connect_to_bs = ? WHERE subid = ?",
        user.getLoginID(), user.getFirstName(), user.getLastName(), user.getCompID(), user.getUsrLevel(), user.getEmail(),
        password, configID, user.getRolesString(), connectToBS, user.getSubID());
    return update && count > 0;
  }

  /** Deletes the user with the bean's sub ID; a user row of the grid is a UserBean too. */
  public synchronized void deleteUser(UserBean user) throws SQLException {
    update("DELETE FROM userinfo WHERE subid = ?", user.getSubID());
  }

  /**
   * The users that match every given filter; a null or empty filter, and a properties config ID
   * of -1, match any user. Of the roles, a user needs one.
   * @return MultipleUserInfoBean of each user, by sub ID, without the password
   */
  public List getUsersList(String loginID, String firstName, String lastName, String subID, String compID, String usrLevel,
      String[] subIDs, String[] compIDs, int propertiesConfigID, String email, String[] roles) throws SQLException {
    StringBuffer sql = new StringBuffer("SELECT " + USER_COLUMNS + " FROM userinfo WHERE 1 = 1");
    List<Object> params = new ArrayList<Object>();
    addUserFilter(sql, params, "loginid", loginID == null ? null : new String[] {loginID});
    addUserFilter(sql, params, "firstname", firstName == null ? null : new String[] {firstName});
    addUserFilter(sql, params, "lastname", lastName == null ? null : new String[] {lastName});
    addUserFilter(sql, params, "subid", subID == null ? null : new String[] {subID});
    addUserFilter(sql, params, "compid", compID == null ? null : new String[] {compID});
    addUserFilter(sql, params, "usrlevel", usrLevel == null ? null : new String[] {usrLevel});
    addUserFilter(sql, params, "email", email == null ? null : new String[] {email});
    addUserFilter(sql, params, "subid", subIDs);
    addUserFilter(sql, params, "compid", compIDs);
    if (propertiesConfigID != -1) {
      sql.append(" AND properties_config_id = ?");
      params.add(Integer.valueOf(propertiesConfigID));
    }
    sql.append(" ORDER BY subid");
    Set<String> wantedRoles = new HashSet<String>();
    if (roles != null) {
      for (String role : roles) {
        if (role != null && role.trim().length() > 0) {
          wantedRoles.add(role.trim());
        }
      }
    }
    List<MultipleUserInfoBean> users = new ArrayList<MultipleUserInfoBean>();
    PreparedStatement ps = getConnection().prepareStatement(sql.toString());
    try {
      for (int i = 0; i < params.size(); i++) {
        ps.setObject(i + 1, params.get(i));
      }
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        MultipleUserInfoBean user = new MultipleUserInfoBean();
        readUser(rs, user);
        user.setPassword("");
        if (wantedRoles.isEmpty() || !Collections.disjoint(wantedRoles, Arrays.asList(user.getRoles()))) {
          user.setIndex(users.size());
          users.add(user);
        }
      }
    } finally {
      ps.close();
    }
    return users;
  }

  /** Adds "AND column IN (...)" for the values that are not empty, if any. */
  private static void addUserFilter(StringBuffer sql, List<Object> params, String column, String[] values) {
    List<String> given = new ArrayList<String>();
    if (values != null) {
      for (String value : values) {
        if (value != null && value.trim().length() > 0) {
          given.add(value.trim());
        }
      }
    }
    if (given.isEmpty()) {
      return;
    }
    sql.append(" AND ").append(column).append(" IN (");
    for (int i = 0; i < given.size(); i++) {
      sql.append(i > 0 ? ", ?" : "?");
    }
    sql.append(')');
    params.addAll(given);
  }

  /**
   * The maximum length of each character column of a table, from the database's own column
   * metadata.
   * @return column name in upper case to its maximum length
   */
  public Map<String, Integer> getTableColumnsSizeMap(String table) throws SQLException {
    Map<String, Integer> sizes = new HashMap<String, Integer>();
    Connection con = getConnection();
    DatabaseMetaData md = con.getMetaData();
    String name = md.storesLowerCaseIdentifiers() ? table.toLowerCase() : md.storesUpperCaseIdentifiers() ? table.toUpperCase() : table;
    ResultSet rs = md.getColumns(null, con.getSchema(), name, null);
    try {
      while (rs.next()) {
        int type = rs.getInt("DATA_TYPE");
        if (type == Types.VARCHAR || type == Types.CHAR || type == Types.NVARCHAR || type == Types.NCHAR) {
          sizes.put(rs.getString("COLUMN_NAME").toUpperCase(), Integer.valueOf(rs.getInt("COLUMN_SIZE")));
        }
      }
    } finally {
      rs.close();
    }
    return sizes;
  }

  /** Sets the password of one user, as an administrator: no password rules apply. */
  public PMStatusMessage updateUserPassword(String subID, String newPassword) throws SQLException {
    if (update("UPDATE userinfo SET password = ? WHERE subid = ?", newPassword, subID) > 0) {
      return new PMStatusMessage(PMStatusMessage.PMStatusCode.ADMIN_CHANGE_PASSWORD_SUCCESSFUL, "Password changed for " + subID);
    }
    return new PMStatusMessage(PMStatusMessage.PMStatusCode.ADMIN_CHANGE_PASSWORD_FAILED, "No user with sub ID " + subID);
  }

  /**
   * Sets the password of the given users.
   * @return the sub IDs whose password was changed
   */
  public synchronized Object[] updateUserPassword(String[] subIDs, String newPassword) throws SQLException {
    List<String> updated = new ArrayList<String>();
    if (subIDs != null) {
      for (String subID : subIDs) {
        if (update("UPDATE userinfo SET password = ? WHERE subid = ?", newPassword, subID) > 0) {
          updated.add(subID);
        }
      }
    }
    return updated.toArray();
  }

  // ---------------------------------------------------------------- customer accounts

  /** Every customer account, as CustomerBean. */
  public List getCustomerAccounts() throws SQLException {
    List<CustomerBean> accounts = new ArrayList<CustomerBean>();
    PreparedStatement ps = getConnection().prepareStatement(
        "SELECT subid, compid, customer, account FROM customer_account ORDER BY subid, compid, customer, account");
    try {
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        accounts.add(new CustomerBean(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
      }
    } finally {
      ps.close();
    }
    return accounts;
  }

  /** Stores one customer account; an account that is stored already stays as it is. */
  public synchronized void saveCustomerAccountInfo(String subID, String compID, String customer, String account) throws SQLException {
    if (queryStrings("SELECT subid FROM customer_account WHERE subid = ? AND compid = ? AND customer = ? AND account = ?",
        subID, compID, customer, account).length == 0) {
      update("INSERT INTO customer_account (subid, compid, customer, account) VALUES (?, ?, ?, ?)", subID, compID, customer, account);
    }
  }

  /** Deletes one customer account. */
  public void deleteCustomerAccountInfo(String subID, String compID, String customer, String account) throws SQLException {
    update("DELETE FROM customer_account WHERE subid = ? AND compid = ? AND customer = ? AND account = ?", subID, compID, customer, account);
  }

  /**
   * One customer account: the customer and account that a sub ID and comp ID trade for.
   */
  public static class CustomerBean implements Serializable {
    private final String subID;
    private final String compID;
    private final String customer;
    private final String account;

    public CustomerBean(String subID, String compID, String customer, String account) {
      this.subID = subID;
      this.compID = compID;
      this.customer = customer;
      this.account = account;
    }

    public String getSubID() {
      return subID;
    }

    public String getCompID() {
      return compID;
    }

    public String getCustomer() {
      return customer;
    }

    public String getAccount() {
      return account;
    }
  }

  // ---------------------------------------------------------------- basket sharing and CS configuration

  /** Lets a user see the baskets of the owner; sharing twice changes nothing. */
  public synchronized void shareWithUser(String owner, String userID) throws SQLException {
    if (queryStrings("SELECT shared_with FROM basket_share WHERE owner = ? AND shared_with = ?", owner, userID).length == 0) {
      update("INSERT INTO basket_share (owner, shared_with) VALUES (?, ?)", owner, userID);
    }
  }

  /** Stops sharing the owner's baskets with a user. */
  public void unshareWithUser(String owner, String userID) throws SQLException {
    update("DELETE FROM basket_share WHERE owner = ? AND shared_with = ?", owner, userID);
  }

  /** The users that see the owner's baskets. */
  public String[] getSharedUsers(String owner) throws SQLException {
    return queryStrings("SELECT shared_with FROM basket_share WHERE owner = ? ORDER BY shared_with", owner);
  }

  /** The CS configuration, one XML document; empty when none is stored. */
  public CSConfigBean getCSXMLConfig() throws SQLException {
    byte[] xml = loadBytes("GLOBAL", "cs.configuration", "xml");
    return new CSConfigBean(xml == null ? "" : new String(xml, StandardCharsets.UTF_8));
  }

  /** Replaces the CS configuration with this XML document. */
  public void writeCSXMLConfig(String xml) throws SQLException {
    saveBytes("GLOBAL", "cs.configuration", "xml", (xml == null ? "" : xml).getBytes(StandardCharsets.UTF_8));
  }

  /** The CS configuration's XML text. */
  public static class CSConfigBean implements Serializable {
    private final String xml;

    public CSConfigBean(String xml) {
      this.xml = xml;
    }

    public String getXml() {
      return xml;
    }
  }

  // ---------------------------------------------------------------- security master

  /** Sets the password of the security master (SMF) database user. */
  public void updateSMFPassword(String newPassword) throws SQLException {
    CallableStatement cs = getConnection().prepareCall("{call update_smf_password(?)}");
    try {
      cs.setString(1, newPassword);
      cs.execute();
    } finally {
      cs.close();
    }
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
      if (props != null && bean.getDescription() != null) {
        props.setProperty("DESCRIPTION", bean.getDescription());
      }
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

  // ---------------------------------------------------------------- properties of applications and users

  /**
   * Stores the values of the set of an application whose description is the DESCRIPTION value
   * of the properties, replacing all its values; a new set is made when there is none.
   */
  public synchronized void saveProperties(String application, Properties props) throws SQLException {
    String description = props.getProperty("DESCRIPTION");
    PropertiesBean bean = new PropertiesBean();
    String[] id = queryStrings("SELECT config_id FROM properties_set WHERE application = ? AND description = ?", application, description);
    if (id.length > 0) {
      bean.setConfigID(Integer.parseInt(id[0]));
    }
    bean.setApplication(application);
    bean.setDescription(description);
    bean.setProperties(props);
    writeProperties(bean);
  }

  /** The sets of an application that are assigned to a user. */
  public PropertiesBean[] getPropertiesBeans(String application, String userID) throws SQLException {
    return selectProperties("SELECT p.config_id, p.description, p.application FROM properties_set p"
        + " JOIN userinfo u ON u.properties_config_id = p.config_id WHERE p.application = ? AND u.subid = ? ORDER BY p.config_id",
        application, userID);
  }

  /** Every user ID with every application key. */
  public UserIDApplicationPair[] getUserIDApplicationPairs() throws SQLException {
    List<UserIDApplicationPair> pairs = new ArrayList<UserIDApplicationPair>();
    for (String userID : getUserIDs()) {
      for (Object application : APPLICATION_MAP.keySet()) {
        pairs.add(new UserIDApplicationPair(userID, (String) application));
      }
    }
    return pairs.toArray(new UserIDApplicationPair[pairs.size()]);
  }

  /** A user ID and an application. */
  public static class UserIDApplicationPair implements Serializable {
    private final String userID;
    private String application;

    public UserIDApplicationPair(String userID, String application) {
      this.userID = userID;
      this.application = application;
    }

    public String getUserID() {
      return userID;
    }

    public String getApplication() {
      return application;
    }

    public void setApplication(String application) {
      this.application = application;
    }
  }

  // ---------------------------------------------------------------- destinations

  private static final String REMOTE_COLUMNS = "destname, compid, sendercompid, orderdirection, queueinfixengine, subid,"
      + " exdestination, translatorclass, onbehalfofcompid, delivertocompid, fixaccnt, hide, groupname";

  /** Every destination name. */
  public String[] getRemoteDestinations() throws SQLException {
    return queryStrings("SELECT destname FROM remotetable ORDER BY destname");
  }

  /** The names of the destinations assigned to a user. */
  public String[] getRemoteDestinations(String userID) throws SQLException {
    return queryStrings("SELECT destname FROM user_destination WHERE userid = ? ORDER BY destname", userID);
  }

  /** One destination, or null when there is none of that name. */
  public RemoteTableBean getDestination(String name) throws SQLException {
    PreparedStatement ps = getConnection().prepareStatement("SELECT " + REMOTE_COLUMNS + " FROM remotetable WHERE destname = ?");
    try {
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      if (!rs.next()) {
        return null;
      }
      RemoteTableBean bean = new RemoteTableBean();
      bean.setDestinationName(rs.getString(1));
      bean.setCompID(rs.getString(2));
      bean.setSenderCompID(rs.getString(3));
      bean.setOrderDirection(rs.getString(4));
      bean.setQueueInFixEngine(rs.getInt(5) == 1);
      bean.setSubID(rs.getString(6));
      bean.setExDestination(rs.getString(7));
      bean.setTranslatorClass(rs.getString(8));
      bean.setOnBehalfOfCompID(rs.getString(9));
      bean.setDeliverToCompID(rs.getString(10));
      bean.setFxAccnt(rs.getString(11));
      bean.setHide(rs.getInt(12) == 1);
      bean.setGroupName(rs.getString(13));
      return bean;
    } finally {
      ps.close();
    }
  }

  /** How many destinations have this name. */
  public int countRemoteDest(String name) throws SQLException {
    return Integer.parseInt(queryStrings("SELECT count(*) FROM remotetable WHERE destname = ?", name)[0]);
  }

  public synchronized void addRemoteDestination(RemoteTableBean bean) throws SQLException {
    update("INSERT INTO remotetable (" + REMOTE_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        bean.getDestinationName(), bean.getCompID(), bean.getSenderCompID(), bean.getOrderDirection(), bean.isQueueInFixEngine() ? 1 : 0,
        bean.getSubID(), bean.getExDestination(), bean.getTranslatorClass(), bean.getOnBehalfOfCompID(), bean.getDeliverToCompID(),
        bean.getFxAccnt(), bean.isHide() ? 1 : 0, bean.getGroupName());
  }

  /** Replaces every field of the destination of the bean's name. */
  public synchronized void replaceRemoteDestination(RemoteTableBean bean) throws SQLException {
    update("UPDATE remotetable SET compid = ?, sendercompid = ?, orderdirection = ?, queueinfixengine = ?, subid = ?, exdestination = ?,"
        + " translatorclass = ?, onbehalfofcompid = ?, delivertocompid = ?, fixaccnt = ?, hide = ?, groupname = ? WHERE destname = ?",
        bean.getCompID(), bean.getSenderCompID(), bean.getOrderDirection(), bean.isQueueInFixEngine() ? 1 : 0, bean.getSubID(),
        bean.getExDestination(), bean.getTranslatorClass(), bean.getOnBehalfOfCompID(), bean.getDeliverToCompID(), bean.getFxAccnt(),
        bean.isHide() ? 1 : 0, bean.getGroupName(), bean.getDestinationName());
  }

  /** Changes only the translator class of a destination. */
  public synchronized void updateRemoteDestination(String name, String translatorClass) throws SQLException {
    update("UPDATE remotetable SET translatorclass = ? WHERE destname = ?", translatorClass, name);
  }

  /** Deletes a destination; its assignments go with it. */
  public synchronized void removeRemoteDestination(String name) throws SQLException {
    update("DELETE FROM remotetable WHERE destname = ?", name);
  }

  public synchronized void assignDestination(String userID, String destName) throws SQLException {
    if (queryStrings("SELECT destname FROM user_destination WHERE userid = ? AND destname = ?", userID, destName).length == 0) {
      update("INSERT INTO user_destination (userid, destname) VALUES (?, ?)", userID, destName);
    }
  }

  public synchronized void unassignDestination(String userID, String destName) throws SQLException {
    update("DELETE FROM user_destination WHERE userid = ? AND destname = ?", userID, destName);
  }

  // ---------------------------------------------------------------- GUI configurations

  /** The ID of a config: the ID of the config it was copied from, else its own. */
  private static final String CONFIG_ID = "coalesce(copy_of, config_id)";

  /**
   * The user's configs that match any of the criteria: of its type and, unless its names are null,
   * of one of its names.
   */
  public List<UserConfigBean> loadObjects(List<ConfigInfo> criteria, String userName) throws SQLException {
    List<UserConfigBean> configs = new ArrayList<UserConfigBean>();
    PreparedStatement ps = getConnection().prepareStatement(
        "SELECT " + CONFIG_ID + ", type, name FROM config WHERE user_id = ? AND type = ? ORDER BY name");
    try {
      for (ConfigInfo info : criteria) {
        ps.setString(1, userName);
        ps.setString(2, info.getType());
        ResultSet rs = ps.executeQuery();
        List<String> names = info.getNames() == null ? null : Arrays.asList(info.getNames());
        while (rs.next()) {
          if (names == null || names.contains(rs.getString(3))) {
            configs.add(new UserConfigBean(rs.getString(1), rs.getString(2), rs.getString(3)));
          }
        }
      }
    } finally {
      ps.close();
    }
    return configs;
  }

  /** The user's views, as ConfigManagerBasicBean. */
  public ArrayList selectViewsConfigurationWithUserName(String userID) throws SQLException {
    return selectConfigs(userID, "view");
  }

  /** The user's layouts, as ConfigManagerBasicBean. */
  public ArrayList selectLayoutsConfigurationWithUserName(String userID) throws SQLException {
    return selectConfigs(userID, "layout");
  }

  /** The user's profiles, as ConfigManagerBasicBean. */
  public ArrayList selectProfilesConfigurationWithUserName(String userID) throws SQLException {
    return selectConfigs(userID, "profile");
  }

  private ArrayList selectConfigs(String userID, String type) throws SQLException {
    ArrayList<ConfigManagerBasicBean> configs = new ArrayList<ConfigManagerBasicBean>();
    PreparedStatement ps = getConnection().prepareStatement(
        "SELECT " + CONFIG_ID + ", name FROM config WHERE user_id = ? AND type = ? ORDER BY name");
    try {
      ps.setString(1, userID);
      ps.setString(2, type);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        ConfigManagerBasicBean bean = new ConfigManagerBasicBean();
        bean.setId(rs.getInt(1));
        bean.setType(type);
        bean.setName(rs.getString(2));
        configs.add(bean);
      }
    } finally {
      ps.close();
    }
    return configs;
  }

  /** The user's custom columns, as ConfigManagerCustomColumnsBean; a column without comp ID has "". */
  public ArrayList selectCustomColumnsConfigurationWithUserName(String userID) throws SQLException {
    ArrayList<ConfigManagerCustomColumnsBean> columns = new ArrayList<ConfigManagerCustomColumnsBean>();
    PreparedStatement ps = getConnection().prepareStatement(
        "SELECT subid, compid, iptsdata, columnname FROM customcolumn WHERE subid = ? ORDER BY iptsdata, columnname");
    try {
      ps.setString(1, userID);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        ConfigManagerCustomColumnsBean bean = new ConfigManagerCustomColumnsBean();
        bean.setSubID(rs.getString(1));
        bean.setCompID(rs.getString(2) == null ? "" : rs.getString(2));
        bean.setIptsdata(rs.getLong(3));
        bean.setColumnName(rs.getString(4));
        columns.add(bean);
      }
    } finally {
      ps.close();
    }
    return columns;
  }

  /** The destinations assigned to the user, as ConfigManagerDestinationBean. */
  public ArrayList selectRemoteDestinationWithUserName(String userID) throws SQLException {
    ArrayList<ConfigManagerDestinationBean> destinations = new ArrayList<ConfigManagerDestinationBean>();
    PreparedStatement ps = getConnection().prepareStatement("SELECT d.remoteid, d.destname FROM remotetable d"
        + " JOIN user_destination u ON u.destname = d.destname WHERE u.userid = ? ORDER BY d.destname");
    try {
      ps.setString(1, userID);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        ConfigManagerDestinationBean bean = new ConfigManagerDestinationBean();
        bean.setRemoteID(rs.getString(1));
        bean.setDestName(rs.getString(2));
        destinations.add(bean);
      }
    } finally {
      ps.close();
    }
    return destinations;
  }

  /**
   * Gives the user a copy of a config with an ID of its own, over the user's config of the same
   * type and name.
   */
  public void duplicateConfig(String toUserID, String configID) throws SQLException {
    CallableStatement cs = getConnection().prepareCall("begin config_pkg.duplicateconfig(?, ?, ?); end;");
    try {
      cs.setString(1, toUserID);
      cs.setInt(2, Integer.parseInt(configID));
      cs.registerOutParameter(3, Types.VARCHAR);
      cs.execute();
      String error = cs.getString(3);
      if (error != null && error.length() > 0) {
        throw new SQLException(error);
      }
    } finally {
      cs.close();
    }
  }

  /**
   * Copies a config of one user to another, over the other's config of the same type and name;
   * the copy keeps the config's ID.
   */
  public synchronized void copyConfig(String fromUserID, String toUserID, String configID) throws SQLException {
    int id = Integer.parseInt(configID);
    String type;
    String name;
    byte[] value;
    PreparedStatement ps = getConnection().prepareStatement("SELECT type, name, value FROM config WHERE user_id = ? AND " + CONFIG_ID + " = ?");
    try {
      ps.setString(1, fromUserID);
      ps.setInt(2, id);
      ResultSet rs = ps.executeQuery();
      if (!rs.next()) {
        throw new SQLException(fromUserID + " has no config " + configID);
      }
      type = rs.getString(1);
      name = rs.getString(2);
      value = rs.getBytes(3);
    } finally {
      ps.close();
    }
    if (update("UPDATE config SET value = ?, copy_of = ? WHERE user_id = ? AND type = ? AND name = ?", value, id, toUserID, type, name) == 0) {
      update("INSERT INTO config (user_id, type, name, value, copy_of) VALUES (?, ?, ?, ?, ?)", toUserID, type, name, value, id);
    }
  }

  /** Deletes the user's config of that ID. */
  public void deleteConfig(String userID, String configID) throws SQLException {
    update("DELETE FROM config WHERE user_id = ? AND " + CONFIG_ID + " = ?", userID, Integer.parseInt(configID));
  }

  /**
   * Gives the user a copy of a custom column, given as ConfigManagerCustomColumnsBean.getToString
   * writes it, over the user's column of that blotter and name.
   */
  public void duplicateCustomColumn(String toUserID, String customColumn) throws SQLException {
    String[] cc = customColumn.split(",", 4);
    CallableStatement cs = getConnection().prepareCall("begin config_pkg.duplicatecustomcolumn(?, ?, ?, ?, ?); end;");
    try {
      cs.setString(1, toUserID);
      cs.setString(2, cc[1]);
      cs.setString(3, cc[0]);
      cs.setString(4, cc[2]);
      cs.setString(5, cc[3]);
      cs.execute();
    } finally {
      cs.close();
    }
  }

  /** Deletes a custom column, given as ConfigManagerCustomColumnsBean.getToString writes it. */
  public void deleteCustomColumn(String customColumn) throws SQLException {
    String[] cc = customColumn.split(",", 4);
    update("DELETE FROM customcolumn WHERE subid = ? AND iptsdata = ? AND columnname = ?", cc[0], Long.parseLong(cc[2]), cc[3]);
  }

  /**
   * One stored config of a user: its ID, type and name.
   */
  public static class UserConfigBean implements Serializable {
    private final String configId;
    private final String type;
    private final String name;

    public UserConfigBean(String configId, String type, String name) {
      this.configId = configId;
      this.type = type;
      this.name = name;
    }

    public String getConfigId() {
      return configId;
    }

    public String getType() {
      return type;
    }

    public String getName() {
      return name;
    }
  }

  // ---------------------------------------------------------------- per-user config store

  /** The value stored for a user, type and name, or null. */
  public byte[] loadBytes(String userID, String type, String name) throws SQLException {
    PreparedStatement ps = getConnection().prepareStatement("SELECT value FROM config WHERE user_id = ? AND type = ? AND name = ?");
    try {
      ps.setString(1, userID);
      ps.setString(2, type);
      ps.setString(3, name);
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getBytes(1) : null;
    } finally {
      ps.close();
    }
  }

  /** Stores a value for a user, type and name, over the one stored before. */
  public synchronized void saveBytes(String userID, String type, String name, byte[] data) throws SQLException {
    if (update("UPDATE config SET value = ? WHERE user_id = ? AND type = ? AND name = ?", data, userID, type, name) == 0) {
      update("INSERT INTO config (user_id, type, name, value) VALUES (?, ?, ?, ?)", userID, type, name, data);
    }
  }

  // ---------------------------------------------------------------- stored objects

  /**
   * The object stored for a user, type and name, read back from its Java serialized form, or null.
   */
  public Object loadObject(String userID, String type, String name) throws SQLException {
    byte[] data = loadBytes(userID, type, name);
    if (data == null || data.length == 0) {
      return null;
    }
    try {
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
      try {
        return in.readObject();
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new SQLException("Unreadable object stored for " + userID + "/" + type + "/" + name, e);
    } catch (ClassNotFoundException e) {
      throw new SQLException("Unknown class of the object stored for " + userID + "/" + type + "/" + name, e);
    }
  }

  /** Stores an object for a user, type and name in its Java serialized form, over the one before. */
  public void saveObject(String userID, String type, String name, Object value) throws SQLException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(value);
      out.close();
    } catch (IOException e) {
      throw new SQLException("Cannot store the object for " + userID + "/" + type + "/" + name, e);
    }
    saveBytes(userID, type, name, bytes.toByteArray());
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

  // ---------------------------------------------------------------- export and import

  /** The root element of an export file of every user's configuration. */
  private static final String ALL_USERS_CONFIG = "all_users_config";

  /** The root element of an export file of one user's stored configurations. */
  private static final String USER_CONFIG = "user_config";

  /** The root element of an export file of one user's custom columns. */
  private static final String USER_CUSTOMCOLUMN = "user_customcolumn";

  /**
   * The tables that hold the users' configuration, each with its key columns, in an order in
   * which their rows can be inserted.
   */
  private static final String[][] CONFIG_TABLES = {
      {"roles", "name"},
      {"properties_set", "config_id"},
      {"property_value", "config_id", "key"},
      {"userinfo", "subid"},
      {"config", "config_id"},
      {"customcolumn", "subid", "iptsdata", "columnname"}};

  /** The custom columns' table and its key columns. */
  private static final String[] CUSTOMCOLUMN_TABLE = CONFIG_TABLES[5];

  /**
   * Every user's configuration, the rows of each table of CONFIG_TABLES, as XML:
   * &lt;all_users_config&gt;&lt;table name="..."&gt;&lt;row&gt;&lt;column&gt;value&lt;/column&gt;...
   * A null value has no element; a binary value is in Base64.
   */
  public byte[] exportTables() throws SQLException, XMLStreamException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XMLStreamWriter xml = startExport(out, ALL_USERS_CONFIG);
    for (String[] table : CONFIG_TABLES) {
      StringBuffer keys = new StringBuffer();
      for (int i = 1; i < table.length; i++) {
        keys.append(i > 1 ? ", " : "").append(table[i]);
      }
      writeTable(xml, table[0], "SELECT * FROM " + table[0] + " ORDER BY " + keys);
    }
    return endExport(xml, out);
  }

  /** The same export, as a stream over its bytes. */
  public InputStream exportTablesToStream() throws SQLException, XMLStreamException {
    return new ByteArrayInputStream(exportTables());
  }

  /** The type, name and value of each configuration stored for the user, as XML. */
  public byte[] exportUserConfig(String userID) throws SQLException, XMLStreamException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XMLStreamWriter xml = startExport(out, USER_CONFIG);
    writeTable(xml, "config", "SELECT type, name, value FROM config WHERE user_id = ? ORDER BY type, name", userID);
    return endExport(xml, out);
  }

  /** The same export, as a stream over its bytes. */
  public InputStream exportUserConfigToStream(String userID) throws SQLException, XMLStreamException {
    return new ByteArrayInputStream(exportUserConfig(userID));
  }

  /** The user's custom columns, as XML. */
  public byte[] exportUserCustomColumn(String userID) throws SQLException, XMLStreamException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XMLStreamWriter xml = startExport(out, USER_CUSTOMCOLUMN);
    writeTable(xml, "customcolumn", "SELECT * FROM customcolumn WHERE subid = ? ORDER BY iptsdata, columnname", userID);
    return endExport(xml, out);
  }

  /** The same export, as a stream over its bytes. */
  public InputStream exportUserCustomColumnToStream(String userID) throws SQLException, XMLStreamException {
    return new ByteArrayInputStream(exportUserCustomColumn(userID));
  }

  private static XMLStreamWriter startExport(OutputStream out, String kind) throws XMLStreamException {
    XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
    xml.writeStartDocument("UTF-8", "1.0");
    xml.writeCharacters("\n");
    xml.writeStartElement(kind);
    return xml;
  }

  private static byte[] endExport(XMLStreamWriter xml, ByteArrayOutputStream out) throws XMLStreamException {
    xml.writeCharacters("\n");
    xml.writeEndElement();
    xml.writeCharacters("\n");
    xml.writeEndDocument();
    xml.close();
    return out.toByteArray();
  }

  /** Writes the rows of a query as the table element of an export. */
  private void writeTable(XMLStreamWriter xml, String table, String sql, Object... params) throws SQLException, XMLStreamException {
    PreparedStatement ps = getConnection().prepareStatement(sql);
    try {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      ResultSet rs = ps.executeQuery();
      ResultSetMetaData md = rs.getMetaData();
      xml.writeCharacters("\n  ");
      xml.writeStartElement("table");
      xml.writeAttribute("name", table);
      while (rs.next()) {
        xml.writeCharacters("\n    ");
        xml.writeStartElement("row");
        for (int i = 1; i <= md.getColumnCount(); i++) {
          String value;
          if (isBinary(md.getColumnType(i))) {
            byte[] bytes = rs.getBytes(i);
            value = bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
          } else {
            value = rs.getString(i);
          }
          if (value != null) {
            xml.writeStartElement(md.getColumnName(i).toLowerCase());
            xml.writeCharacters(value);
            xml.writeEndElement();
          }
        }
        xml.writeEndElement();
      }
      xml.writeCharacters("\n  ");
      xml.writeEndElement();
    } finally {
      ps.close();
    }
  }

  private static boolean isBinary(int type) {
    return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB;
  }

  /**
   * Reads an export file of the given kind: each table's rows, a row being its columns' values
   * (a column that a row leaves out is null). A file that is not XML raises
   * NoSuchElementException, an export of another kind ClassCastException.
   */
  private static Map<String, List<Map<String, String>>> readExport(InputStream in, String kind) {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
    List<Map<String, String>> rows = null;
    Map<String, String> row = null;
    String column = null;
    StringBuffer text = new StringBuffer();
    int depth = 0;
    try {
      XMLEventReader reader = factory.createXMLEventReader(in);
      while (reader.hasNext()) {
        XMLEvent event = reader.nextEvent();
        if (event.isStartElement()) {
          StartElement element = event.asStartElement();
          depth++;
          if (depth == 1 && !kind.equals(element.getName().getLocalPart())) {
            throw new ClassCastException("The file is " + element.getName().getLocalPart() + ", not " + kind);
          } else if (depth == 2) {
            Attribute name = element.getAttributeByName(new QName("name"));
            rows = new ArrayList<Map<String, String>>();
            tables.put(name == null ? "" : name.getValue(), rows);
          } else if (depth == 3) {
            row = new LinkedHashMap<String, String>();
            rows.add(row);
          } else if (depth == 4) {
            column = element.getName().getLocalPart();
            text.setLength(0);
          }
        } else if (event.isCharacters() && depth == 4) {
          text.append(event.asCharacters().getData());
        } else if (event.isEndElement()) {
          if (depth == 4) {
            row.put(column, text.toString());
          }
          depth--;
        }
      }
    } catch (XMLStreamException e) {
      NoSuchElementException notXml = new NoSuchElementException("The file is not XML: " + e.getMessage());
      notXml.initCause(e);
      throw notXml;
    }
    return tables;
  }

  /** The rows of one table of an export file of the given kind; none when it has no such table. */
  private static List<Map<String, String>> readExport(InputStream in, String kind, String table) {
    List<Map<String, String>> rows = readExport(in, kind).get(table);
    return rows == null ? new ArrayList<Map<String, String>>() : rows;
  }

  /**
   * Replaces the rows of each table of an export file of every user's configuration with the
   * file's rows: rows with the key of a file row are updated, the others inserted, and rows
   * whose key the file does not hold are deleted. A table that the file leaves out stays.
   */
  public synchronized void importTables(InputStream in) throws SQLException {
    Map<String, List<Map<String, String>>> tables = readExport(in, ALL_USERS_CONFIG);
    List<String> known = new ArrayList<String>();
    for (String[] table : CONFIG_TABLES) {
      known.add(table[0]);
    }
    for (String name : tables.keySet()) {
      if (!known.contains(name)) {
        throw new SQLException("The file has the table " + name + ", which is not imported");
      }
    }
    Connection con = getConnection();
    boolean autoCommit = con.getAutoCommit();
    boolean done = false;
    con.setAutoCommit(false);
    try {
      // The other rows go first, so that they keep no key or name from the file's rows; the
      // other properties sets go last, as users may point at them until the users are imported.
      for (int t = CONFIG_TABLES.length - 1; t >= 0; t--) {
        if (tables.containsKey(CONFIG_TABLES[t][0]) && !"properties_set".equals(CONFIG_TABLES[t][0])) {
          deleteOtherRows(CONFIG_TABLES[t], tables.get(CONFIG_TABLES[t][0]));
        }
      }
      for (String[] table : CONFIG_TABLES) {
        if (tables.containsKey(table[0])) {
          Map<String, Integer> types = columnTypes(table[0]);
          for (Map<String, String> row : tables.get(table[0])) {
            saveRow(table, types, row);
          }
        }
      }
      if (tables.containsKey("properties_set")) {
        deleteOtherRows(CONFIG_TABLES[1], tables.get("properties_set"));
      }
      // New sets and configs take IDs after the imported ones.
      queryStrings("SELECT setval(pg_get_serial_sequence('properties_set', 'config_id'), max(config_id)) FROM properties_set");
      queryStrings("SELECT setval(pg_get_serial_sequence('config', 'config_id'), max(config_id)) FROM config");
      con.commit();
      done = true;
    } finally {
      if (!done) {
        con.rollback();
      }
      con.setAutoCommit(autoCommit);
    }
  }

  /** The JDBC type of each column of a table, by its name in lower case. */
  private Map<String, Integer> columnTypes(String table) throws SQLException {
    Map<String, Integer> types = new LinkedHashMap<String, Integer>();
    PreparedStatement ps = getConnection().prepareStatement("SELECT * FROM " + table + " WHERE 1 = 0");
    try {
      ResultSetMetaData md = ps.executeQuery().getMetaData();
      for (int i = 1; i <= md.getColumnCount(); i++) {
        types.put(md.getColumnName(i).toLowerCase(), Integer.valueOf(md.getColumnType(i)));
      }
    } finally {
      ps.close();
    }
    return types;
  }

  /**
   * Updates the row of the table (name, key columns...) that has the row's key, or inserts the
   * row. A column of the table that the row leaves out becomes null.
   */
  private void saveRow(String[] table, Map<String, Integer> types, Map<String, String> row) throws SQLException {
    for (String column : row.keySet()) {
      if (!types.containsKey(column)) {
        throw new SQLException("The table " + table[0] + " has no column " + column);
      }
    }
    List<String> keys = Arrays.asList(table).subList(1, table.length);
    List<String> columns = new ArrayList<String>();
    StringBuffer sql = new StringBuffer("UPDATE " + table[0] + " SET ");
    for (String column : types.keySet()) {
      if (!keys.contains(column)) {
        sql.append(columns.isEmpty() ? "" : ", ").append(column).append(" = ?");
        columns.add(column);
      }
    }
    boolean keyOnly = columns.isEmpty();
    if (keyOnly) {
      sql = new StringBuffer("SELECT count(*) FROM " + table[0]);
    }
    for (int i = 0; i < keys.size(); i++) {
      sql.append(i == 0 ? " WHERE " : " AND ").append(keys.get(i)).append(" = ?");
      columns.add(keys.get(i));
    }
    int count;
    PreparedStatement ps = getConnection().prepareStatement(sql.toString());
    try {
      bindRow(ps, columns, row, types);
      if (keyOnly) {
        ResultSet rs = ps.executeQuery();
        rs.next();
        count = rs.getInt(1);
      } else {
        count = ps.executeUpdate();
      }
    } finally {
      ps.close();
    }
    if (count > 0) {
      return;
    }
    columns = new ArrayList<String>(row.keySet());
    sql = new StringBuffer("INSERT INTO " + table[0] + " (");
    StringBuffer values = new StringBuffer();
    for (int i = 0; i < columns.size(); i++) {
      sql.append(i > 0 ? ", " : "").append(columns.get(i));
      values.append(i > 0 ? ", ?" : "?");
    }
    ps = getConnection().prepareStatement(sql + ") VALUES (" + values + ")");
    try {
      bindRow(ps, columns, row, types);
      ps.executeUpdate();
    } finally {
      ps.close();
    }
  }

  /** Binds the row's value of each column, as the column's type, in that order. */
  private static void bindRow(PreparedStatement ps, List<String> columns, Map<String, String> row, Map<String, Integer> types)
      throws SQLException {
    for (int i = 0; i < columns.size(); i++) {
      String value = row.get(columns.get(i));
      int type = types.get(columns.get(i)).intValue();
      if (value == null) {
        ps.setNull(i + 1, type);
      } else if (isBinary(type)) {
        ps.setBytes(i + 1, Base64.getDecoder().decode(value));
      } else {
        ps.setObject(i + 1, value, type);
      }
    }
  }

  /** Deletes the rows of the table (name, key columns...) whose key none of the rows has. */
  private void deleteOtherRows(String[] table, List<Map<String, String>> rows) throws SQLException {
    List<String> keys = Arrays.asList(table).subList(1, table.length);
    Set<List<String>> kept = new HashSet<List<String>>();
    for (Map<String, String> row : rows) {
      List<String> key = new ArrayList<String>();
      for (String column : keys) {
        key.add(row.get(column));
      }
      kept.add(key);
    }
    StringBuffer select = new StringBuffer("SELECT ");
    StringBuffer delete = new StringBuffer("DELETE FROM " + table[0]);
    for (int i = 0; i < keys.size(); i++) {
      select.append(i > 0 ? ", " : "").append(keys.get(i));
      delete.append(i == 0 ? " WHERE " : " AND ").append(keys.get(i)).append(" = ?");
    }
    List<Object[]> others = new ArrayList<Object[]>();
    PreparedStatement ps = getConnection().prepareStatement(select + " FROM " + table[0]);
    try {
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        List<String> key = new ArrayList<String>();
        Object[] values = new Object[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
          key.add(rs.getString(i + 1));
          values[i] = rs.getObject(i + 1);
        }
        if (!kept.contains(key)) {
          others.add(values);
        }
      }
    } finally {
      ps.close();
    }
    for (Object[] values : others) {
      update(delete.toString(), values);
    }
  }

  /**
   * Stores each configuration of an export file of one user's configurations for the user, over
   * the user's configuration of the same type and name.
   */
  public void importUserConfig(InputStream in, String userID) throws SQLException {
    importUserConfig(in, userID, true);
  }

  /** As importUserConfig, but leaves the user's stored properties (type "properties") as they are. */
  public void importUserConfigWithoutUserProperties(InputStream in, String userID) throws SQLException {
    importUserConfig(in, userID, false);
  }

  private synchronized void importUserConfig(InputStream in, String userID, boolean withProperties) throws SQLException {
    List<Map<String, String>> rows = readExport(in, USER_CONFIG, "config");
    Connection con = getConnection();
    boolean autoCommit = con.getAutoCommit();
    boolean done = false;
    con.setAutoCommit(false);
    try {
      for (Map<String, String> row : rows) {
        if (!withProperties && "properties".equals(row.get("type"))) {
          continue;
        }
        byte[] value = row.get("value") == null ? null : Base64.getDecoder().decode(row.get("value"));
        if (update("UPDATE config SET value = ?, copy_of = NULL WHERE user_id = ? AND type = ? AND name = ?",
            value, userID, row.get("type"), row.get("name")) == 0) {
          update("INSERT INTO config (user_id, type, name, value) VALUES (?, ?, ?, ?)", userID, row.get("type"), row.get("name"), value);
        }
      }
      con.commit();
      done = true;
    } finally {
      if (!done) {
        con.rollback();
      }
      con.setAutoCommit(autoCommit);
    }
  }

  /**
   * Gives the user each custom column of an export file of custom columns, over the user's column
   * of the same blotter and name.
   */
  public synchronized void importUserCustomColumn(InputStream in, String userID) throws SQLException {
    List<Map<String, String>> rows = readExport(in, USER_CUSTOMCOLUMN, "customcolumn");
    Connection con = getConnection();
    boolean autoCommit = con.getAutoCommit();
    boolean done = false;
    con.setAutoCommit(false);
    try {
      Map<String, Integer> types = columnTypes(CUSTOMCOLUMN_TABLE[0]);
      for (Map<String, String> row : rows) {
        row.put("subid", userID);
        saveRow(CUSTOMCOLUMN_TABLE, types, row);
      }
      con.commit();
      done = true;
    } finally {
      if (!done) {
        con.rollback();
      }
      con.setAutoCommit(autoCommit);
    }
  }

  /**
   * Adapts imported configuration to this installation: the Aldavio home of the global
   * environment properties becomes the given root, and property values that name a path under
   * the imported home name it under the given root.
   */
  public synchronized void performMigration(String aldavioRootDir) throws SQLException {
    EnvironmentProperties ep = (EnvironmentProperties) loadObject(EnvironmentProperties.GLOBAL_USER, EnvironmentProperties.TYPE,
        EnvironmentProperties.NAME);
    if (ep == null || ep.getDbHome() == null || aldavioRootDir == null) {
      return;
    }
    String oldRoot = ep.getDbHome().replaceAll("[/\\\\]+$", "");
    String newRoot = aldavioRootDir.replaceAll("[/\\\\]+$", "");
    if (oldRoot.length() == 0 || oldRoot.equals(newRoot)) {
      return;
    }
    // The old root as a whole path part: not followed by more of a file name.
    Pattern path = Pattern.compile(Pattern.quote(oldRoot) + "(?![\\w.-])");
    List<Object[]> changed = new ArrayList<Object[]>();
    PreparedStatement ps = getConnection().prepareStatement("SELECT config_id, key, value FROM property_value");
    try {
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        String value = rs.getString(3);
        if (value != null && path.matcher(value).find()) {
          changed.add(new Object[] {path.matcher(value).replaceAll(Matcher.quoteReplacement(newRoot)), rs.getObject(1), rs.getString(2)});
        }
      }
    } finally {
      ps.close();
    }
    for (Object[] values : changed) {
      update("UPDATE property_value SET value = ? WHERE config_id = ? AND key = ?", values);
    }
    Properties home = new Properties();
    home.setProperty(EnvironmentProperties.DB_SERVER_HOME, newRoot);
    ep.setFromProperties(home);
    saveObject(EnvironmentProperties.GLOBAL_USER, EnvironmentProperties.TYPE, EnvironmentProperties.NAME, ep);
  }
}
