/*
 * Calls CopyConfigManagerUtil.copyAllConfigurations directly, as a caller would, with a connection
 * built from the DB_URL, DB_USER and DB_PASSWORD system properties. It checks the status text and
 * the config and customcolumn rows written for each target. Source data is seeded through
 * ConfigTestData and removed after each test.
 */
package com.brirador.web.dwr.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Copying all of a user's configurations to other users, called as a caller would.
 */
public class CopyConfigManagerUtilTest {

  private ConfigTestData data;

  @Before
  public void makeData() throws Exception {
    data = new ConfigTestData();
  }

  @After
  public void cleanUp() throws Exception {
    data.close();
  }

  /**
   * Fetched through getInstance for every call. The second test relies on a failed getInstance
   * leaving an instance fetched earlier still usable.
   */
  private CopyConfigManagerUtil util() throws Exception {
    return CopyConfigManagerUtil.getInstance(System.getProperty("DB_URL"), System.getProperty("DB_USER"), System.getProperty("DB_PASSWORD"));
  }

  @Test
  public void copiesViewsLayoutsCustomColumnsAndProfilesToEachTarget() throws Exception {
    String src = data.user("S");
    data.addConfig(src, "view", "cmView", "v");
    data.addConfig(src, "layout", "cmLayout", "l");
    data.addConfig(src, "profile", "cmProfile", "p");
    data.addCustomColumn(src, 7, "cmCol", "price*qty");

    // Targets A and B are never added to userinfo; the copy is judged only by the rows written
    // under their names.
    String status = util().copyAllConfigurations(src, new String[] {data.user("A"), data.user("B")});

    assertTrue(status, status.contains(" Views :  Copy (Success: "));
    assertTrue(status, status.contains(" CustomColumns : Copy (Success: "));
    for (String target : new String[] {data.user("A"), data.user("B")}) {
      // string_agg ordered by name makes one comparable string, so exactly the three config names
      // must arrive for each target.
      assertEquals("cmLayout,cmProfile,cmView",
          data.first("SELECT string_agg(name, ',' ORDER BY name) FROM config WHERE user_id = ?", target));
      assertEquals("cmCol", data.first("SELECT columnname FROM customcolumn WHERE subid = ?", target));
    }
  }

  @Test
  public void aRefusedPasswordKeepsTheEarlierConnection() throws Exception {
    CopyConfigManagerUtil util = util();
    try {
      // A wrong password must throw SQLException. The util fetched before that call must then
      // still copy successfully.
      CopyConfigManagerUtil.getInstance(System.getProperty("DB_URL"), System.getProperty("DB_USER"), "wrong");
      fail("a wrong password was accepted");
    } catch (SQLException expected) {
    }
    String src = data.user("S");
    data.addConfig(src, "view", "cmView", "v");

    String status = util.copyAllConfigurations(src, new String[] {data.user("A")});
    assertTrue(status, status.contains(" Views :  Copy (Success: "));
  }

  @Test
  public void withoutSourceOrTargetNothingIsCopied() throws Exception {
    // Compared exactly, leading and trailing spaces included. An empty source name and an empty
    // target array each give this notice.
    String notice = " Source User or Target User(s) is not selected and hence nothing is Copied ";
    assertEquals(notice, util().copyAllConfigurations("", new String[] {data.user("A")}));
    assertEquals(notice, util().copyAllConfigurations(data.user("S"), new String[0]));
  }
}
