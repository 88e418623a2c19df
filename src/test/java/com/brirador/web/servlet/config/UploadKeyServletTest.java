package com.brirador.web.servlet.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Searching users and uploading a licence file for them: the licence check refuses every file.
 */
public class UploadKeyServletTest {

  private static final String PAGE = "/aldavio/config/upload_key/";

  static Connection db() throws Exception {
    Class.forName("oracle.jdbc.OracleDriver");
    return DriverManager.getConnection(System.getProperty("DB_URL"), System.getProperty("DB_USER"),
        System.getProperty("DB_PASSWORD"));
  }

  /** Makes the users if they are missing. */
  static void users(String... subIDs) throws Exception {
    Connection con = db();
    try {
      PreparedStatement ps = con.prepareStatement("INSERT INTO userinfo (subid, loginid, firstname, lastname, compid)"
          + " VALUES (?, ?, 'Key', ?, 'KEYCO') ON CONFLICT DO NOTHING");
      for (String subID : subIDs) {
        ps.setString(1, subID);
        ps.setString(2, subID + "_login");
        ps.setString(3, subID);
        ps.executeUpdate();
      }
    } finally {
      con.close();
    }
  }

  @BeforeClass
  public static void makeUsers() throws Exception {
    users("keyuser1", "keyuser2");
  }

  @Test
  public void searchFindsUsersAndTheLicenceCheckRefusesTheFile() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.post(PAGE, "search", "search", "uploadKeyBean.compID", "KEYCO", "uploadKeyBean.propertiesConfigID", "-1");
    assertTrue(page, page.contains("value=\"keyuser1\"") && page.contains("value=\"keyuser2\""));

    page = app.postFile(PAGE, "license_file", "virtuosity.key", "AkxpY2VuY2UgdGV4dA==".getBytes("UTF-8"),
        "source_users", "keyuser1");
    assertTrue(page, page.contains("Invalid License File .  Please Upload Correct License File."));
    Connection con = db();
    try {
      assertFalse(con.createStatement().executeQuery("SELECT 1 FROM user_license WHERE subid = 'keyuser1' AND license = "
          + "decode('AkxpY2VuY2UgdGV4dA==', 'base64')").next());
    } finally {
      con.close();
    }
  }

  @Test
  public void noUserFoundIsSaid() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.post(PAGE, "search", "search", "uploadKeyBean.subID", "nokeyuser", "uploadKeyBean.propertiesConfigID", "-1");
    assertTrue(page, page.contains("No user found with LoginID = , FirstName = , LastName = , SubID = nokeyuser"));
  }

  @Test
  public void refusesAnUploadWithNoUserOrAnEmptyFile() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.postFile(PAGE, "license_file", "virtuosity.key", "AkxpY2VuY2U=".getBytes("UTF-8"));
    assertTrue(page, page.contains("Select an user to upload license"));
    page = app.postFile(PAGE, "license_file", "virtuosity.key", new byte[0], "source_users", "keyuser1");
    assertTrue(page, page.contains("Empty License File , Invalid."));
  }

  @Test
  public void onlyAldavioMayUpload() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    app.get(PAGE);
    assertTrue(app.location, app.location.endsWith("/aldavio/config/login"));
  }
}
