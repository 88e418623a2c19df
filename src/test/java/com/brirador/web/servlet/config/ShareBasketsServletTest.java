/*
 * Drives the share-baskets page in one logged-in session: it selects an owner, assigns a friend,
 * then unassigns them, and checks the page's message after each post. Both users come from
 * UsersTestData, which the try block closes when the test ends.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * Sharing one user's baskets with other users.
 */
public class ShareBasketsServletTest {

  private static final String PAGE = "/aldavio/config/share_baskets";

  @Test
  public void sharesAndUnsharesBaskets() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String owner = data.name("owner");
      String friend = data.name("friend");
      data.insertUser(owner, "KEYCO", null);
      data.insertUser(friend, "KEYCO", null);
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      // The add and remove posts name only the friend, yet their messages name the owner, so the
      // owner chosen here must be kept between requests.
      String page = app.post(PAGE, "action", "select_user", "select_user", owner);
      assertTrue(page, page.contains("There are no users assigned to user " + owner + "."));

      page = app.post(PAGE, "action", "add", "add", friend);
      assertTrue(page, page.contains("Assigned user " + friend + " to user " + owner + "."));
      assertTrue(page, page.contains("<li>" + friend + "</li>"));

      page = app.post(PAGE, "action", "remove", "remove", friend);
      assertTrue(page, page.contains("Unassigned user " + friend + " for user " + owner + "."));
      assertTrue(page, page.contains("There are no users assigned to user " + owner + "."));
    }
  }
}
