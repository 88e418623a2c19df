/*
 * Creates a user and a destination per test in a DestinationsTestData that is closed after each
 * test. It then posts to assign_destinations to select the user, add the destination and remove
 * it. After each post it checks the page's assigned and unassigned select lists and the
 * user_destination table, so the page and the stored rows must agree.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Assigning destinations to a user through /config/assign_destinations/.
 */
public class AssignDestinationsServletTest {

  private static final String PAGE = "/aldavio/config/assign_destinations/";

  private DestinationsTestData data;

  @Before
  public void setUp() throws Exception {
    data = new DestinationsTestData();
  }

  @After
  public void tearDown() throws Exception {
    data.close();
  }

  /** The options of the list with this id. */
  private static String list(String page, String id) {
    // Cuts from the id attribute to the first closing select tag after it; the list must be on the
    // page, because a missing id gives -1 and substring then throws.
    int start = page.indexOf("id=\"" + id + "\"");
    return page.substring(start, page.indexOf("</select>", start));
  }

  @Test
  public void assignAndUnassign() throws Exception {
    String user = data.name("u");
    String dest = data.name("a");
    data.insertUser(user);
    data.insertDestination(dest, "C1", null);
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");

    String page = app.post(PAGE, "selectedpage", "1", "action", "select_user", "select_user", user);
    assertTrue(page, list(page, "unassigned").contains(dest));
    assertFalse(page, list(page, "assigned").contains(dest));

    page = app.post(PAGE, "selectedpage", "1", "action", "add", "add", dest);
    assertTrue(page, list(page, "assigned").contains(dest));
    assertFalse(page, list(page, "unassigned").contains(dest));
    assertEquals(dest, data.first("SELECT destname FROM user_destination WHERE userid = ?", user));

    page = app.post(PAGE, "selectedpage", "1", "action", "remove", "remove", dest);
    assertTrue(page, list(page, "unassigned").contains(dest));
    assertNull(data.first("SELECT destname FROM user_destination WHERE userid = ?", user));
  }
}
