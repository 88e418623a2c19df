/*
 * Runs export and import round trips through the web app as aldavio and checks the outcome
 * directly in the database. setUp creates three EXPT users, gives only user A a view config, a
 * properties config and a custom column, and opens a logged-in session on the page. Each test then
 * exports from A, or from everyone, and imports into B, C or the whole configuration, reading rows
 * back through the first and string helpers.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.utils.properties.EnvironmentProperties;
import com.brirador.web.TestRows;
import com.brirador.web.TestWebApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * Export and import of the configuration as XML, through the running web app and the database.
 * Every user of these tests starts with "expt_" and ends with a unique suffix.
 */
public class ExportImportServletTest {

  private static final String PAGE = "/aldavio/config/export_import/";

  /** Each import first writes a backup of the configuration. */
  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("data/backup");

  private TestRows db;
  private String userA;
  private String userB;
  private String userC;
  private TestWebApp app;

  @Before
  public void setUp() throws Exception {
    // deleteRows is overridden to reach each table these tests write: config and customcolumn by
    // user, userinfo by subid and properties_set by description.
    db = new TestRows("expt") {
      protected void deleteRows(String like) throws SQLException {
        update("DELETE FROM config WHERE user_id LIKE ?", like);
        update("DELETE FROM customcolumn WHERE subid LIKE ?", like);
        update("DELETE FROM userinfo WHERE subid LIKE ?", like);
        update("DELETE FROM properties_set WHERE description LIKE ?", like);
      }
    };
    userA = db.name("a");
    userB = db.name("b");
    userC = db.name("c");
    for (String user : new String[] {userA, userB, userC}) {
      db.update("INSERT INTO userinfo (subid, loginid, compid) VALUES (?, ?, 'EXPT')", user, user);
    }
    saveConfig(userA, "view", "ExptView", "view of A");
    saveConfig(userA, "properties", "client", "properties of A");
    // The column uses iptsdata 7 and formula bid+ask, which the custom-column test looks for in
    // the importing users.
    db.update("INSERT INTO customcolumn (subid, compid, iptsdata, columnname, formula) VALUES (?, 'EXPT', 7, 'ExptCol', 'bid+ask')", userA);
    app = new TestWebApp();
    app.login("aldavio", "aldavio");
    app.get(PAGE);
  }

  @After
  public void tearDown() throws Exception {
    db.close();
  }

  @Test
  public void exportAllThenImportAllRestoresItAndMovesPathsToThisRoot() throws Exception {
    String root = System.getProperty("jboss.root.dir").replaceAll("/+$", "");
    // A fake installation root under the unique prefix, which the import must replace with the
    // real one.
    String oldRoot = "/" + db.name("old_root");
    // The GLOBAL environment row is overwritten below, so it is registered with keep first.
    db.keep("config", "user_id = 'GLOBAL' AND type = 'environment.global'");
    // Builds an EnvironmentProperties whose database home is the fake root and stores its Java
    // serialization as the GLOBAL environment settings.
    EnvironmentProperties ep = new EnvironmentProperties();
    Properties home = new Properties();
    home.setProperty(EnvironmentProperties.DB_SERVER_HOME, oldRoot);
    ep.setFromProperties(home);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(ep);
    out.close();
    saveConfig("GLOBAL", "environment.global", "properties", bytes.toByteArray());
    // RETURNING hands back the new config_id, used for a LOG_DIR value beneath the fake root.
    Object setID = first("INSERT INTO properties_set (description, application) VALUES (?, 'client') RETURNING config_id",
        db.name("set"));
    db.update("INSERT INTO property_value (config_id, key, value) VALUES (?, 'LOG_DIR', ?)", setID, oldRoot + "/data/logs");

    app.post(PAGE, "selectedPage", "1", "action", "export_all");
    // The name is the host name, eight digits, a dash, six digits and _all_users_config.xml.
    assertTrue(app.contentDisposition, app.contentDisposition.matches(
        "attachment; filename=" + InetAddress.getLocalHost().getHostName() + "_\\d{8}-\\d{6}_all_users_config\\.xml"));
    byte[] export = app.body;

    // Removes A's configs and adds a user absent from the export, so the import must restore the
    // one and drop the other.
    db.update("DELETE FROM config WHERE user_id = ?", userA);
    db.update("INSERT INTO userinfo (subid) VALUES (?)", db.name("new"));
    String page = app.postFile(PAGE + "?selectedPage=1", "file", "all.xml", export, "action", "import_all");
    assertTrue(page, page.contains("Import Complete"));

    assertEquals("view of A", string(first("SELECT value FROM config WHERE user_id = ? AND type = 'view'", userA)));
    assertNull("a user that the file does not hold is gone", first("SELECT subid FROM userinfo WHERE subid = ?", db.name("new")));
    // The fake-root prefix is replaced, so oldRoot/data/logs reads back as root/data/logs.
    assertEquals(root + "/data/logs", first("SELECT value FROM property_value WHERE config_id = ?", setID));
    // The stored settings are deserialized again to check their database home was moved the same
    // way.
    ep = (EnvironmentProperties) new ObjectInputStream(new ByteArrayInputStream((byte[])
        first("SELECT value FROM config WHERE user_id = 'GLOBAL' AND type = 'environment.global' AND name = 'properties'"))).readObject();
    assertEquals(root, ep.getDbHome());
    File[] backups = new File(root, "data/backup").listFiles();
    assertTrue("a backup under data/backup", backups != null && backups.length > 0);
  }

  @Test
  public void exportUserConfigThenImportIntoUsersWithAndWithoutTheirProperties() throws Exception {
    // C gets its own properties config, which the import with disableMe set must leave alone.
    saveConfig(userC, "properties", "client", "properties of C");
    app.post(PAGE, "selectedPage", "1", "action", "export_conf_user", "select_user", userA);
    assertTrue(app.contentDisposition, app.contentDisposition.endsWith("_" + userA + "_config.xml"));
    byte[] export = app.body;

    // B gets the import without disableMe and C with it; the asserts below expect both to receive
    // A's view but only B to receive A's properties.
    String page = app.postFile(PAGE + "?selectedPage=1", "file", "a.xml", export, "action", "import_conf_user", "oneuseridcheckbox", userB);
    assertTrue(page, page.contains("Import Complete"));
    page = app.postFile(PAGE + "?selectedPage=1", "file", "a.xml", export, "action", "import_conf_user", "oneuseridcheckbox", userC,
        "disableMe", "true");
    assertTrue(page, page.contains("Import Complete"));

    assertEquals("view of A", string(first("SELECT value FROM config WHERE user_id = ? AND type = 'view'", userB)));
    assertEquals("properties of A", string(first("SELECT value FROM config WHERE user_id = ? AND type = 'properties'", userB)));
    assertEquals("view of A", string(first("SELECT value FROM config WHERE user_id = ? AND type = 'view'", userC)));
    assertEquals("properties of C", string(first("SELECT value FROM config WHERE user_id = ? AND type = 'properties'", userC)));
  }

  @Test
  public void exportUserCustomColumnsThenImportIntoUsers() throws Exception {
    app.post(PAGE, "selectedPage", "1", "action", "export_cc_user", "select_user", userA);
    assertTrue(app.contentDisposition, app.contentDisposition.endsWith("_" + userA + "_customcolumn.xml"));

    // twouseridcheckbox is repeated to import into both B and C in one request.
    String page = app.postFile(PAGE + "?selectedPage=1", "file", "cc.xml", app.body, "action", "import_cc_user",
        "twouseridcheckbox", userB, "twouseridcheckbox", userC);
    assertTrue(page, page.contains("Import Complete"));
    for (String user : new String[] {userB, userC}) {
      assertEquals("bid+ask", first("SELECT formula FROM customcolumn WHERE subid = ? AND iptsdata = 7 AND columnname = 'ExptCol'", user));
    }
  }

  @Test
  public void importOfAFileThatIsNotXmlOrOfTheWrongKindShowsTheError() throws Exception {
    // A CSV upload is not XML and yields the NoSuchElementException message.
    String page = app.postFile(PAGE + "?selectedPage=1", "file", "users.csv", "subid,loginid\nx,y\n".getBytes("UTF-8"),
        "action", "import_conf_user", "oneuseridcheckbox", userB);
    assertTrue(page, page.contains("NoSuchElementException, you might be importing a non xml file"));

    app.post(PAGE, "selectedPage", "1", "action", "export_cc_user", "select_user", userA);
    // A custom-column export fed to import_all yields the ClassCastException message.
    page = app.postFile(PAGE + "?selectedPage=1", "file", "cc.xml", app.body, "action", "import_all");
    assertTrue(page, page.contains("ClassCastException, you might be importing a wrong xml file"));
    // B still exists, whereas a successful import_all drops users the file lacks, so nothing was
    // imported.
    assertNotNull("nothing was imported", first("SELECT subid FROM userinfo WHERE subid = ?", userB));
  }

  /**
   * Replaces any existing row for the user, type and name; a String is stored as its UTF-8 bytes
   * and anything else must already be a byte[].
   */
  private void saveConfig(String user, String type, String name, Object value) throws Exception {
    byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
    db.update("DELETE FROM config WHERE user_id = ? AND type = ? AND name = ?", user, type, name);
    db.update("INSERT INTO config (user_id, type, name, value) VALUES (?, ?, ?, ?)", user, type, name, bytes);
  }

  /** The first column of the first row, or null. */
  private Object first(String sql, Object... params) throws Exception {
    ResultSet rs = db.query(sql, params);
    return rs.next() ? rs.getObject(1) : null;
  }

  /**
   * Decodes a byte-array column value as UTF-8, passing null through for a missing row.
   */
  private static String string(Object bytes) {
    return bytes == null ? null : new String((byte[]) bytes, StandardCharsets.UTF_8);
  }
}
