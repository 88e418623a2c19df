/*
 * Checks the licence download page as aldavio: a user with a user_license row is listed and
 * downloads exactly the stored bytes, while an empty selection or a user without a stored licence
 * yields a message. Each test works inside its own UsersTestData, closed by try-with-resources.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * Downloading the licence file stored for a user.
 */
public class DownloadKeyServletTest {

  private static final String PAGE = "/aldavio/config/download_key";

  @Test
  public void downloadsTheStoredLicenceOfAUser() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String user = data.name("key");
      data.insertUser(user, "KEYCO", null);
      byte[] stored = ("stored licence bytes of " + user).getBytes("UTF-8");
      // The bytes include the unique user name, so the body compare cannot match another user's
      // licence.
      data.update("INSERT INTO user_license (subid, license) VALUES (?, ?)", user, stored);
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      String page = app.get(PAGE);
      assertTrue(page, page.contains("<option value=\"" + user + "\""));
      app.post(PAGE, "action", "download", "user_id", user);
      // The attachment name is virtuosity.key whatever the user.
      assertTrue(app.contentDisposition, app.contentDisposition.contains("filename=virtuosity.key"));
      assertArrayEquals(stored, app.body);
    }
  }

  @Test
  public void noUserChosenOrNoLicenceStoredIsSaid() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String user = data.name("key");
      data.insertUser(user, "KEYCO", null);
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      // An empty user_id gives the generic error, unlike a real user who merely lacks a licence
      // row.
      String page = app.post(PAGE, "action", "download", "user_id", "");
      assertTrue(page, page.contains("Error downloading file."));
      page = app.post(PAGE, "action", "download", "user_id", user);
      assertTrue(page, page.contains("No licence file is stored for user " + user + "."));
    }
  }
}
