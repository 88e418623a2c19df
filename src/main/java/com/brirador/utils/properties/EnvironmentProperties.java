package com.brirador.utils.properties;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * The installation's global settings: the Aldavio home on the database box, the addresses of the
 * database and FIX boxes, the JBoss memory and the external jars of the client. They are stored as
 * one object of the global config store entry ("GLOBAL", "environment.global", "properties").
 */
public class EnvironmentProperties implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final String GLOBAL_USER = "GLOBAL";
  public static final String TYPE = "environment.global";
  public static final String NAME = "properties";

  public static final String DB_SERVER_HOME = "db.server.home";
  public static final String DB_BOX_IP = "db.box.ip";
  public static final String FIX_BOX_IP = "fix.box.ip";
  public static final String JBOSS_MEMORY = "jboss.memory";
  public static final String EXT_JARS = "client.ext.jars";
  public static final String COMPANY_NAME = "prop.executionmanager.company.name";

  private Properties properties = new Properties();

  /**
   * The settings of a fresh installation: the Aldavio home is the install root (jboss.root.dir),
   * both boxes are this machine and no external jar is listed.
   */
  public EnvironmentProperties() {
    String root = System.getProperty("jboss.root.dir", "");
    properties.setProperty(DB_SERVER_HOME, root.endsWith("/") || root.endsWith("\\") ? root.substring(0, root.length() - 1) : root);
    properties.setProperty(DB_BOX_IP, "localhost");
    properties.setProperty(FIX_BOX_IP, "localhost");
    properties.setProperty(JBOSS_MEMORY, "512M");
    properties.setProperty(EXT_JARS, "");
    properties.setProperty(COMPANY_NAME, "");
  }

  /** Takes every value of the given properties. */
  public void setFromProperties(Properties props) {
    for (String key : props.stringPropertyNames()) {
      properties.setProperty(key, props.getProperty(key));
    }
  }

  /** A copy of all settings. */
  public Properties getAsProperties() {
    Properties copy = new Properties();
    copy.putAll(properties);
    return copy;
  }

  public String getDbHome() {
    return properties.getProperty(DB_SERVER_HOME);
  }

  public String getDbBoxIP() {
    return properties.getProperty(DB_BOX_IP);
  }

  public String getFixBoxIP() {
    return properties.getProperty(FIX_BOX_IP);
  }

  public String getJbossMemory() {
    return properties.getProperty(JBOSS_MEMORY);
  }

  /** The external jars of the client, from the comma-separated list. */
  public Set<String> getJarSet() {
    Set<String> jars = new TreeSet<String>();
    for (String jar : properties.getProperty(EXT_JARS, "").split(",")) {
      if (jar.trim().length() > 0) {
        jars.add(jar.trim());
      }
    }
    return jars;
  }

  /** The jars as the jar elements of a JNLP resources section, one a line; "" for none. */
  public static String formatForJNLP(Set<String> jars) {
    StringBuilder sb = new StringBuilder();
    for (String jar : jars) {
      sb.append("<jar href=\"").append(jar).append("\"/>").append(System.getProperty("line.separator"));
    }
    return sb.toString();
  }

  /**
   * The stored settings; before any are stored, those of a fresh installation.
   */
  public static EnvironmentProperties loadFromDatabase(ConfigUtil configUtil) throws SQLException {
    EnvironmentProperties ep = (EnvironmentProperties) configUtil.loadObject(GLOBAL_USER, TYPE, NAME);
    return ep == null ? new EnvironmentProperties() : ep;
  }

  public static void saveToDatabase(ConfigUtil configUtil, EnvironmentProperties ep) throws SQLException {
    configUtil.saveObject(GLOBAL_USER, TYPE, NAME, ep);
  }
}
