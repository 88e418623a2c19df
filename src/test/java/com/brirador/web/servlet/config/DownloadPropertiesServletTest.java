/*
 * Exercises the download and delete actions for properties sets, seeding sets and users through a
 * fresh PropertiesTestData per test and closing it afterwards. Downloads run as indigo and are
 * checked for content type, attachment name, exact text and reading back through
 * java.util.Properties; deletes run as aldavio and are checked against properties_set and the
 * refreshed list.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Downloading and deleting a properties set through /config/download_properties/.
 */
public class DownloadPropertiesServletTest {

  private static final String PAGE = "/aldavio/config/download_properties/";

  private PropertiesTestData data;

  @Before
  public void setUp() throws Exception {
    data = new PropertiesTestData();
  }

  @After
  public void tearDown() throws Exception {
    data.close();
  }

  @Test
  public void downloadIsTheSortedSetAsDescriptionDotProperties() throws Exception {
    String desc = data.name("dl");
    // Keys go in as b then a; the expected file lists a=1 before b=2, so the download sorts by
    // key.
    int id = data.insertSet(desc, "server", "b", "2", "a", "1");
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    String page = app.get(PAGE);
    // The application value server is shown as BasketServer.
    assertTrue(page, page.contains(desc + " (BasketServer)"));
    String file = app.post(PAGE, "selectedPage", "1", "action", "download", "selected_index", "" + id);
    assertEquals("application-stream/app", app.contentType);
    assertEquals("attachment; filename=\"" + desc + ".properties\";", app.contentDisposition);
    // A comment header with the description, a blank line, then one key=value per line, every line
    // ending in CRLF.
    assertEquals("# " + desc + " (BasketServer)\r\n\r\na=1\r\nb=2\r\n", file);
  }

  @Test
  public void downloadReadsBackAsTheStoredKeysAndValues() throws Exception {
    // Backslashes, a space in a key and an equals sign in a value all need escaping in a
    // properties file, so reading them back checks that escaping.
    int id = data.insertSet(data.name("dlpath"), "server", "log.dir", "C:\\logs\\new", "my key", "a=b");
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    app.get(PAGE);
    app.post(PAGE, "selectedPage", "1", "action", "download", "selected_index", "" + id);
    Properties read = new Properties();
    read.load(new ByteArrayInputStream(app.body));
    assertEquals("C:\\logs\\new", read.getProperty("log.dir"));
    assertEquals("a=b", read.getProperty("my key"));
    // Two entries means the leading # header line was read as a comment, not as a property.
    assertEquals(2, read.size());
  }

  @Test
  public void deleteIsRefusedWhileUsersAreAssigned() throws Exception {
    String kept = data.name("kept");
    int keptID = data.insertSet(kept, "client", "a", "1");
    int goneID = data.insertSet(data.name("gone"), "client", "a", "1");
    // Both users point at the kept set, so deleting it must be refused.
    data.insertUser(data.name("u1"), keptID);
    data.insertUser(data.name("u2"), keptID);
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");

    String page = app.post(PAGE, "selectedPage", "1", "action", "delete", "selected_index", "" + keptID);
    // The refusal names both assigned users, joined by and.
    assertTrue(page, page.contains("Cannot delete. Users " + data.name("u1") + " and " + data.name("u2") + " are assigned"));
    assertNotNull(data.first("SELECT config_id FROM properties_set WHERE config_id = ?", keptID));

    page = app.post(PAGE, "selectedPage", "1", "action", "delete", "selected_index", "" + goneID);
    assertTrue(page, page.contains(data.name("gone") + " deleted"));
    assertNull(data.first("SELECT config_id FROM properties_set WHERE config_id = ?", goneID));
    page = app.get(PAGE);
    assertTrue(page, page.contains(kept));
    assertTrue(page, !page.contains(data.name("gone")));
  }
}
