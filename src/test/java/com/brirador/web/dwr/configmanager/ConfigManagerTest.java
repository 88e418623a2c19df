/*
 * Drives the ConfigManager remote service through DWR calls made from a logged-in web app session.
 * Each test first seeds two fresh users straight in the database with ConfigTestData. It then
 * seeds rows for the source user, calls a service method, and checks either the reply text or the
 * rows left for the destination user. The data helper and the DWR caller are made per test in
 * login() and closed in cleanUp(), so the seeded users and their rows do not outlive a test.
 */
package com.brirador.web.dwr.configmanager;

import static com.brirador.web.dwr.DwrCall.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;
import com.brirador.web.dwr.DwrCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The DWR config manager: a user's lists, details, duplicating and deleting configs and custom
 * columns, and whether users are logged in.
 */
public class ConfigManagerTest {

  /**
   * Direct database access that creates the users, configs, custom columns and destination, and
   * removes what the users own in close().
   */
  private ConfigTestData data;

  private DwrCall dwr;

  private String src;

  private String dest;

  /**
   * The users are added before the login, so they exist by the time any DWR call asks for them.
   * src owns the seeded data; dest is the target of copies and deletes.
   */
  @Before
  public void login() throws Exception {
    data = new ConfigTestData();
    src = data.user("S");
    dest = data.user("D");
    data.addUser(src);
    data.addUser(dest);
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    dwr = new DwrCall(app);
  }

  @After
  public void cleanUp() throws Exception {
    data.close();
    dwr.close();
  }

  @Test
  public void listsAUsersConfigurationsAndTheirDetails() throws Exception {
    data.addConfig(src, "view", "cmView", "v");
    data.addConfig(src, "executepanel.prefs", "PREFERENCES_MAP", "e");
    data.addConfig(src, "executepanel.prefs", "cmOther", "o");
    data.addConfig(src, "layout", "cmLayout", "l");
    data.addConfig(src, "profile", "cmProfile", "p");
    data.addCustomColumn(src, 7, "cmCol", "price*qty");
    String remoteID = data.addDestination(src);

    // getViewWithUser must list the view name and the PREFERENCES_MAP entry of type
    // executepanel.prefs, but not cmOther, another name of that same type.
    String views = dwr.call("ConfigManager", "getViewWithUser", dwr.string(src));
    assertTrue(views, views.contains("\"cmView\"") && views.contains("\"PREFERENCES_MAP\""));
    assertFalse("a name the criteria do not list: " + views, views.contains("cmOther"));
    assertTrue(dwr.call("ConfigManager", "getLayoutWithUser", dwr.string(src)).contains("\"cmLayout\""));
    assertTrue(dwr.call("ConfigManager", "getProfileWithUser", dwr.string(src)).contains("\"cmProfile\""));
    assertTrue(dwr.call("ConfigManager", "getCustomColumnsWithUser", dwr.string(src)).contains("\"cmCol\""));
    assertTrue(dwr.call("ConfigManager", "getDestinationWithUser", dwr.string(src)).contains("\"" + data.destination() + "\""));

    // The first argument goes over as a DWR null. The 7 is sent as a number, to match the iptsdata
    // the column was stored with.
    String cc = dwr.call("ConfigManager", "getCustomColumnDetails", "null:null", dwr.string(src), "number:7", dwr.string("cmCol"));
    assertTrue(cc, cc.contains("formula=\"price*qty\"") && cc.contains("absValue=false"));
    String destination = dwr.call("ConfigManager", "getDestinationDetails", dwr.string(remoteID), dwr.string(data.destination()));
    // The details carry the subid and compid that addDestination wrote into remotetable.
    assertTrue(destination, destination.contains("\"CMSUB\"") && destination.contains("\"CMDEST\""));
  }

  @Test
  public void duplicatesAndDeletesConfigsAndCustomColumns() throws Exception {
    int view = data.addConfig(src, "view", "cmView", "v");
    data.addCustomColumn(src, 7, "cmCol", "price*qty");

    // The reply is compared exactly, including the \n pairs the DWR text carries as two
    // characters. The copied value is then read back decoded from UTF8, to show the stored bytes
    // came through.
    String reply = text(dwr.call("ConfigManager", "duplicateConfigs", dwr.array(dwr.string(dest)),
        dwr.array(dwr.bean("id", "" + view, "type", "view", "name", "cmView"))));
    assertEquals(" Copy (Success:  " + view + " cmView)\\n To " + dest + "\\n", reply);
    assertEquals("v", data.first("SELECT convert_from(value, 'UTF8') FROM config WHERE user_id = ? AND name = 'cmView'", dest));

    reply = text(dwr.call("ConfigManager", "duplicateCustomColumns", dwr.array(dwr.string(dest)),
        dwr.array(dwr.bean("subid", src, "iptsdata", "7", "columnname", "cmCol"))));
    assertTrue(reply, reply.startsWith("Copy (Success:  " + src + " 7 cmCol)"));
    assertEquals("price*qty", data.first("SELECT formula FROM customcolumn WHERE subid = ?", dest));

    // Deletes by type and name on dest only, so the check afterwards looks at dest's rows alone.
    reply = text(dwr.call("ConfigManager", "deleteConfigs", dwr.array(dwr.string(dest)),
        dwr.array(dwr.bean("type", "view", "name", "cmView"))));
    assertEquals("Delete Configs: (Success:  view cmView)\\nFrom " + dest + "\\n", reply);
    assertNull(data.first("SELECT name FROM config WHERE user_id = ?", dest));

    reply = text(dwr.call("ConfigManager", "deleteCustomColumns", dwr.array(dwr.bean("subid", dest, "iptsdata", "7", "columnname", "cmCol"))));
    assertEquals("Delete Custom Column: (Success: " + dest + ",7,cmCol)\\n", reply);
    assertNull(data.first("SELECT subid FROM customcolumn WHERE subid = ?", dest));
  }

  @Test
  public void copyingWhatIsNotThereFails() throws Exception {
    // Both copies name things that were never stored, so each reply must start with a Fail entry
    // rather than throw.
    String reply = text(dwr.call("ConfigManager", "duplicateConfigs", dwr.array(dwr.string(dest)),
        dwr.array(dwr.bean("id", "-1", "type", "view", "name", "none"))));
    assertTrue(reply, reply.startsWith(" Copy (Fail: there is no config -1 -1 none)"));
    reply = text(dwr.call("ConfigManager", "duplicateCustomColumns", dwr.array(dwr.string(dest)),
        dwr.array(dwr.bean("subid", src, "iptsdata", "7", "columnname", "none"))));
    assertTrue(reply, reply.startsWith("Copy (Fail: "));
  }

  @Test
  public void tellsWhetherAChosenUserIsLoggedIn() throws Exception {
    // The property is a comma separated list that includes dest. Asking about src and dest
    // together gives true, while src alone gives false. finally clears the property so later tests
    // do not see it.
    System.setProperty("CONNECTED_CLIENTS", "someone," + dest);
    try {
      assertTrue(dwr.call("ConfigManager", "isUserLoggedIn", dwr.array(dwr.string(src), dwr.string(dest))).contains("'0',true)"));
      assertTrue(dwr.call("ConfigManager", "isUserLoggedIn", dwr.array(dwr.string(src))).contains("'0',false)"));
    } finally {
      System.clearProperty("CONNECTED_CLIENTS");
    }
  }
}
