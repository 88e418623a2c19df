/*
 * Builds a source and a destination user in ConfigTestData before each test and closes it after,
 * then drives config_manager over HTTP. show posts both user IDs together with all five view
 * options, and later posts rely on the session still holding that choice. The tests cover listing,
 * copying, duplicating and removing views, profiles, custom columns and destinations. They also
 * cover picking server as source once the destination user is gone, and leaving alone an item the
 * destination already holds.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;
import com.brirador.web.dwr.configmanager.ConfigTestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The config manager page: both users' lists, copying and duplicating to the destination user and
 * removing, through the running web app.
 */
public class ConfigManagerServletTest {

  private static final String PAGE = "/aldavio/config/config_manager/";

  private ConfigTestData data;

  private String src;

  private String dest;

  @Before
  public void createUsers() throws Exception {
    data = new ConfigTestData();
    src = data.user("S");
    dest = data.user("D");
    data.addUser(src);
    data.addUser(dest);
  }

  @After
  public void deleteUsers() throws Exception {
    data.close();
  }

  private String show(TestWebApp app) throws Exception {
    // viewOption is sent once per item kind, so one post asks for all five lists.
    return app.post(PAGE, "selectedPage", "1", "action", "select option", "viewOption", "destinations", "viewOption", "views",
        "viewOption", "layouts", "viewOption", "custom columns", "viewOption", "profiles",
        "sourceUserID", src, "destinationUserID", dest);
  }

  @Test
  public void listsCopiesAndRemovesTheChosenItems() throws Exception {
    int view = data.addConfig(src, "view", "cmView", "v1");
    int profile = data.addConfig(src, "profile", "cmProfile", "p1");
    data.addCustomColumn(src, 7, "cmCol", "a+b");
    String remoteID = data.addDestination(src);
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");

    String page = show(app);
    assertEquals(200, app.status);
    assertTrue(page, page.contains("value=\"" + view + "\"> " + view + " cmView</label>"));
    assertTrue(page, page.contains("name=\"source_customColumns\" value=\"" + src + ",CMCOMP,7,cmCol\""));
    assertTrue(page, page.contains("name=\"source_destinations\" value=\"" + remoteID + "\"> " + data.destination() + "</label>"));

    // This post names no users; it counts on the session keeping the pair chosen by show.
    page = app.post(PAGE, "selectedPage", "1", "action", "copy to", "source_views", "" + view, "source_customColumns",
        src + ",CMCOMP,7,cmCol", "source_destinations", remoteID);
    // A plain copy records the source's config ID in copy_of, so the copy's copy_of equals view.
    assertEquals("a copy keeps the config ID", "" + view, data.first("SELECT copy_of FROM config WHERE user_id = ? AND name = 'cmView'", dest));
    assertEquals("a+b", data.first("SELECT formula FROM customcolumn WHERE subid = ? AND columnname = 'cmCol'", dest));
    assertEquals(dest, data.first("SELECT userid FROM user_destination WHERE userid = ?", dest));
    // After the copy both users hold the view and the column, and the page marks such shared items
    // with a trailing asterisk.
    assertTrue("items both users have are marked: " + page, page.contains("name=\"dest_views\" value=\"" + view + "\"> " + view + " cmView *</label>"));
    assertTrue(page, page.contains("name=\"dest_customColumns\" value=\"" + dest + ",CMCOMP,7,cmCol\"> 7 cmCol *</label>"));

    // With duplicable=true the copy gets copy_of NULL and a config_id other than the source's,
    // which the next query and assertion check.
    app.post(PAGE, "selectedPage", "1", "action", "copy to", "duplicable", "true", "source_profiles", "" + profile);
    String copy = data.first("SELECT config_id FROM config WHERE user_id = ? AND name = 'cmProfile' AND copy_of IS NULL", dest);
    assertFalse("a duplicate has an ID of its own", copy == null || copy.equals("" + profile));

    page = app.post(PAGE, "selectedPage", "1", "action", "remove", "dest_views", "" + view, "dest_customColumns",
        dest + ",CMCOMP,7,cmCol", "dest_destinations", remoteID);
    assertNull(data.first("SELECT name FROM config WHERE user_id = ? AND name = 'cmView'", dest));
    assertNull(data.first("SELECT subid FROM customcolumn WHERE subid = ?", dest));
    assertNull(data.first("SELECT userid FROM user_destination WHERE userid = ?", dest));
    assertEquals("the source keeps its view", "cmView", data.first("SELECT name FROM config WHERE user_id = ? AND name = 'cmView'", src));
  }

  @Test
  public void withTwoUsersTheDestinationCanBecomeTheSource() throws Exception {
    // The destination's userinfo row is deleted before the page is used; server is then posted
    // first as destination and afterwards as source.
    data.update("DELETE FROM userinfo WHERE subid = ?", dest);
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    app.post(PAGE, "sourceUserID", src, "destinationUserID", "server");

    // The page must still render with src selected in a list after server becomes the source.
    String page = app.post(PAGE, "sourceUserID", "server");
    assertEquals(200, app.status);
    assertTrue(page, page.contains("<h2>Config Manager</h2>"));
    assertTrue(page, page.contains("<option value=\"" + src + "\" selected>"));
  }

  @Test
  public void anItemTheDestinationHasIsNotCopiedAgain() throws Exception {
    int layout = data.addConfig(src, "layout", "cmLayout", "new");
    // The destination gets its own cmLayout with copy_of pointing to layout and value old, so the
    // source's layout counts as already held.
    data.update("INSERT INTO config (user_id, type, name, value, copy_of) VALUES (?, 'layout', 'cmLayout', convert_to('old', 'UTF8'), ?)", dest, layout);
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = show(app);
    // The asterisk on the source item shows the page sees the destination's copy.
    assertTrue(page, page.contains("name=\"source_layouts\" value=\"" + layout + "\"> " + layout + " cmLayout *</label>"));

    app.post(PAGE, "selectedPage", "1", "action", "copy to", "source_layouts", "" + layout);
    // The value is still old, so the copy post skipped the item instead of overwriting it.
    assertEquals("old", data.first("SELECT convert_from(value, 'UTF8') FROM config WHERE user_id = ? AND name = 'cmLayout'", dest));
  }
}
