/*
 * Exercises the upload-key page: a company search that lists two inserted users, a search that
 * finds no one, refused uploads, and the redirect of a login that may not upload. No upload here
 * is accepted, so the user_license table never gains a row for these users.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * Searching users and uploading a licence file for them: the licence check refuses every file.
 */
public class UploadKeyServletTest {

  private static final String PAGE = "/aldavio/config/upload_key/";

  @Test
  public void searchFindsUsersAndTheLicenceCheckRefusesTheFile() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String user1 = data.name("key1");
      String user2 = data.name("key2");
      data.insertUser(user1, "KEYCO", null);
      data.insertUser(user2, "KEYCO", null);
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      // The search sends only compID KEYCO and propertiesConfigID -1. Both inserted users come
      // back as option values.
      String page = app.post(PAGE, "search", "search", "uploadKeyBean.compID", "KEYCO", "uploadKeyBean.propertiesConfigID", "-1");
      assertTrue(page, page.contains("value=\"" + user1 + "\"") && page.contains("value=\"" + user2 + "\""));

      // source_users names the user who receives the licence. The check rejects this body, and the
      // query below confirms that no user_license row was written.
      page = app.postFile(PAGE, "license_file", "virtuosity.key", "AkxpY2VuY2UgdGV4dA==".getBytes("UTF-8"),
          "source_users", user1);
      assertTrue(page, page.contains("Invalid License File .  Please Upload Correct License File."));
      assertNull(data.first("SELECT subid FROM user_license WHERE subid = ?", user1));
    }
  }

  @Test
  public void noUserFoundIsSaid() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.post(PAGE, "search", "search", "uploadKeyBean.subID", "nokeyuser", "uploadKeyBean.propertiesConfigID", "-1");
    // The message echoes every search criterion, including the empty ones, so only SubID shows a
    // value.
    assertTrue(page, page.contains("No user found with LoginID = , FirstName = , LastName = , SubID = nokeyuser"));
  }

  @Test
  public void refusesAnUploadWithNoUserOrAnEmptyFile() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String user = data.name("key");
      data.insertUser(user, "KEYCO", null);
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      // The first post has no source_users and is refused on that ground. The second names a user
      // but sends zero bytes and is refused as an empty file.
      String page = app.postFile(PAGE, "license_file", "virtuosity.key", "AkxpY2VuY2U=".getBytes("UTF-8"));
      assertTrue(page, page.contains("Select an user to upload license"));
      page = app.postFile(PAGE, "license_file", "virtuosity.key", new byte[0], "source_users", user);
      assertTrue(page, page.contains("Empty License File , Invalid."));
    }
  }

  @Test
  public void onlyAldavioMayUpload() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    // The indigo login is redirected to the login page instead of being shown the form.
    app.get(PAGE);
    assertTrue(app.location, app.location.endsWith("/aldavio/config/login"));
  }
}
