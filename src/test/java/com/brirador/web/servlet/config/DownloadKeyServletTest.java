package com.brirador.web.servlet.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * Downloading the licence file stored for a user.
 */
public class DownloadKeyServletTest {

  private static final String PAGE = "/aldavio/config/download_key";

  @Test
  public void downloadsTheStoredLicenceOfAUser() throws Exception {
    UploadKeyServletTest.users("keyuser3");
    byte[] stored = "stored licence bytes of keyuser3".getBytes("UTF-8");
    Connection con = UploadKeyServletTest.db();
    try {
      PreparedStatement ps = con.prepareStatement("INSERT INTO user_license (subid, license) VALUES ('keyuser3', ?)"
          + " ON CONFLICT (subid) DO UPDATE SET license = EXCLUDED.license");
      ps.setBytes(1, stored);
      ps.executeUpdate();
    } finally {
      con.close();
    }
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.get(PAGE);
    assertTrue(page, page.contains("<option value=\"keyuser3\""));
    app.post(PAGE, "action", "download", "user_id", "keyuser3");
    assertTrue(app.contentDisposition, app.contentDisposition.contains("filename=virtuosity.key"));
    assertArrayEquals(stored, app.body);
  }

  @Test
  public void noUserChosenOrNoLicenceStoredIsSaid() throws Exception {
    UploadKeyServletTest.users("keyuser4");
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.post(PAGE, "action", "download", "user_id", "");
    assertTrue(page, page.contains("Error downloading file."));
    page = app.post(PAGE, "action", "download", "user_id", "keyuser4");
    assertTrue(page, page.contains("No licence file is stored for user keyuser4."));
  }
}
