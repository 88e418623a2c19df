package com.brirador.web.servlet.config;

import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.sql.Connection;

import org.junit.Test;

/**
 * Sharing one user's baskets with other users.
 */
public class ShareBasketsServletTest {

  private static final String PAGE = "/aldavio/config/share_baskets";

  @Test
  public void sharesAndUnsharesBaskets() throws Exception {
    UploadKeyServletTest.users("shareowner", "sharefriend");
    Connection con = UploadKeyServletTest.db();
    try {
      con.createStatement().executeUpdate("DELETE FROM basket_share WHERE owner = 'shareowner'");
    } finally {
      con.close();
    }
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.post(PAGE, "action", "select_user", "select_user", "shareowner");
    assertTrue(page, page.contains("There are no users assigned to user shareowner."));

    page = app.post(PAGE, "action", "add", "add", "sharefriend");
    assertTrue(page, page.contains("Assigned user sharefriend to user shareowner."));
    assertTrue(page, page.contains("<li>sharefriend</li>"));

    page = app.post(PAGE, "action", "remove", "remove", "sharefriend");
    assertTrue(page, page.contains("Unassigned user sharefriend for user shareowner."));
    assertTrue(page, page.contains("There are no users assigned to user shareowner."));
  }
}
