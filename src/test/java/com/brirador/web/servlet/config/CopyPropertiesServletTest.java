/*
 * Before each test two users are stored with PropertiesTestData, and the source gets a properties
 * row named server holding the UTF-8 bytes of stored. A logged-in client then reads
 * copy_properties once into page. index reads the combo-box option values from that page, and copy
 * posts the pair chosen for source and destination. The tests check a copy that stores the bytes
 * for the destination, and two refused copies that leave both users' rows unchanged.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Copying a user's stored properties to another user through /config/copy_properties.
 */
public class CopyPropertiesServletTest {

  private static final String PAGE = "/aldavio/config/copy_properties";

  private PropertiesTestData data;

  private TestWebApp app;

  private String page;

  @Before
  public void setUp() throws Exception {
    data = new PropertiesTestData();
    data.insertUser(data.name("from"), null);
    data.insertUser(data.name("to"), null);
    data.update("INSERT INTO config (user_id, type, name, value) VALUES (?, 'properties', 'server', ?)",
        data.name("from"), "stored".getBytes("UTF-8"));
    app = new TestWebApp();
    app.login("aldavio", "aldavio");
    page = app.get(PAGE);
  }

  @After
  public void tearDown() throws Exception {
    data.close();
  }

  /** The option value of a user and application in the source combo box. */
  private String index(String user, String application) {
    // Matches an option whose label is the user followed by the application in parentheses and
    // returns its numeric value; Pattern.quote stops characters in the names from acting as regex
    // syntax.
    Matcher m = Pattern.compile("<option value=\"(\\d+)\">" + Pattern.quote(user + " (" + application + ")") + "</option>").matcher(page);
    assertTrue(page, m.find());
    return m.group(1);
  }

  private String copy(String fromUser, String fromApp, String toUser, String toApp) throws Exception {
    return app.post(PAGE, "action", "copy", "userid_application_s", index(fromUser, fromApp),
        "userid_application_d", index(toUser, toApp));
  }

  @Test
  public void copyStoresTheSourceBytesForTheDestination() throws Exception {
    String result = copy(data.name("from"), "BasketServer", data.name("to"), "BasketServer");
    assertTrue(result, result.contains("Copied properties from '" + data.name("from") + "' to '" + data.name("to") + "'."));
    assertEquals("stored", data.first("SELECT convert_from(value, 'UTF8') FROM config WHERE user_id = ? AND type = 'properties' AND name = 'server'",
        data.name("to")));
  }

  @Test
  public void samePairOrNothingStoredIsRefused() throws Exception {
    String result = copy(data.name("from"), "BasketServer", data.name("from"), "BasketServer");
    assertTrue(result, result.contains("Select different source and destination users."));
    result = copy(data.name("to"), "Client", data.name("from"), "BasketServer");
    // Copying from the to user with Client fails because that user has no row, and the message
    // names the configuration as lowercase client.
    assertTrue(result, result.contains("No properties configuration 'client' is stored for user '" + data.name("to") + "' to copy."));
    assertNull(data.first("SELECT value FROM config WHERE user_id = ?", data.name("to")));
    assertEquals("stored", data.first("SELECT convert_from(value, 'UTF8') FROM config WHERE user_id = ?", data.name("from")));
  }
}
