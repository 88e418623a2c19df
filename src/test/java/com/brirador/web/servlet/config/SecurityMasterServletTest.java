/*
 * Changes the password of the SMF database user from the securitymaster page and then logs in as
 * smf on the smf page to prove the new password took effect. A policy refusal or a mismatched
 * confirmation leaves the password unchanged. indigo is sent to the login page instead. The first
 * test always resets the password in a finally block, because the change lands in the database.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestRows;
import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * Changing the password of the SMF database user.
 */
public class SecurityMasterServletTest {

  private static final String PAGE = "/aldavio/config/securitymaster/";

  /**
   * Posts the new password, its confirmation and the Update Password action, then returns the
   * page.
   */
  private String update(TestWebApp app, String password, String confirm) throws Exception {
    return app.post(PAGE, "securityMasterBean.newPassword", password, "securityMasterBean.confirmPassword", confirm,
        "securityMasterBean.action", "Update Password");
  }

  @Test
  public void changesTheSmfPasswordSoTheSmfUserLogsInWithIt() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    // The suffix is a six-digit number from 100000 to 999999, e.g. smf123456. That gives nine
    // characters with digits, so it meets the policy rules seen in the other tests.
    String password = "smf" + (100000 + (int) (Math.random() * 900000));
    try {
      String page = update(app, password, password);
      assertTrue(page, page.contains("The password of SMF was changed."));
      page = app.post("/aldavio/config/smf/", "action", "login", "db_user_name", "smf", "db_password", password);
      assertFalse(page, page.contains("Invalid User Name and Password"));
      assertTrue(page, page.contains("Schema smf on"));
    } finally {
      // Runs even when an assertion fails, calling update_smf_password with "smf" through a fresh
      // connection.
      try (TestRows db = new TestRows("smf")) {
        db.first("SELECT update_smf_password(?)", "smf");
      }
    }
  }

  @Test
  public void refusesAMismatchAndAPasswordThePolicyRefuses() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = update(app, "smfpw12", "smfpw13");
    assertTrue(page, page.contains("The new password and its confirmation do not match."));
    page = update(app, "smfpwxx", "smfpwxx");
    assertTrue(page, page.contains("The password must have at least 1 digit(s)."));
    // The login failing with the refused value shows that value was never set.
    page = app.post("/aldavio/config/smf/", "action", "login", "db_user_name", "smf", "db_password", "smfpwxx");
    assertTrue(page, page.contains("Invalid User Name and Password"));
  }

  @Test
  public void onlyAldavioMayChangeIt() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    // For indigo, the page answers with a redirect to login.
    app.get(PAGE);
    assertTrue(app.location, app.location.endsWith("/aldavio/config/login"));
  }
}
