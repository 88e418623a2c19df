/*
 * Exercises the config login page and the menu behind it, using the running web app and its
 * database. The private login helper posts every form field so that refused logins can be checked
 * against their messages. Tests that only need a session use app.login instead. The tests cover
 * the prefilled form, the menu entries each user sees, logging out, the redirect when no one is
 * logged in, and the refusals for a wrong password, the postgres account and blank fields.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * Log in, the menu and log out, through the running web app and the database.
 */
public class LoginServletTest {

  /**
   * Posts the full login form with host localhost, port 5432 and database aldavio. It returns the
   * page, so the caller can look for the error shown.
   */
  private String login(TestWebApp app, String user, String password) throws Exception {
    return app.post("/aldavio/config/login", "action", "login", "db_host", "localhost", "db_port", "5432",
        "db_name", "aldavio", "db_user_name", user, "db_password", password);
  }

  @Test
  public void loginFormIsPrefilledFromDbUrl() throws Exception {
    // No session exists here, so the host, port and name values can only come from the app's own
    // settings.
    String page = new TestWebApp().get("/aldavio/config/login");
    assertTrue(page, page.contains("name=\"db_port\" value=\"5432\""));
    assertTrue(page, page.contains("name=\"db_name\" value=\"aldavio\""));
    assertTrue(page, page.contains("name=\"db_host\" value=\"localhost\""));
  }

  @Test
  public void loginReachesTheMenuAndLogoutEndsTheSession() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    String menu = app.get("/aldavio/config/");
    // status and location describe the last response TestWebApp received.
    assertEquals(200, app.status);
    assertTrue(menu, menu.contains("Database user: indigo"));
    assertTrue(menu, menu.contains("?function=/config/edit_properties/"));
    // indigo's menu must lack the environment page that aldavio's menu links to.
    assertFalse("an aldavio-only page", menu.contains("?function=/config/environment/"));
    menu = app.post("/aldavio/config/", "contentDeliveryBean.action", "Home");
    assertTrue(menu, menu.contains("Web Configuration"));

    app.post("/aldavio/config/", "contentDeliveryBean.action", "Logout");
    // Logout answers with a redirect to the login page.
    assertTrue(app.location, app.location.endsWith("/aldavio/config/login"));
    app.get("/aldavio/config/");
    // Asking for the menu again redirects as well, which shows the session is gone and not just
    // the page changed.
    assertTrue("logged out, so back to the login page", app.location.endsWith("/aldavio/config/login"));
  }

  @Test
  public void aldavioSeesItsOwnPages() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    // The function parameter is URL-encoded, %2f standing for "/". The page must then point its
    // src at the environment page.
    String menu = app.get("/aldavio/config/?function=%2fconfig%2fenvironment%2f");
    assertTrue(menu, menu.contains("?function=/config/environment/"));
    assertTrue(menu, menu.contains("src=\"/aldavio/config/environment/\""));
  }

  @Test
  public void menuWithoutLoginGoesToLogin() throws Exception {
    TestWebApp app = new TestWebApp();
    app.get("/aldavio/config/?function=%2fconfig%2fdeploy_jar%2f");
    // With no login, any menu function gets a 302 to the login page.
    assertEquals(302, app.status);
    assertTrue(app.location, app.location.endsWith("/aldavio/config/login"));
  }

  @Test
  public void refusedLogins() throws Exception {
    TestWebApp app = new TestWebApp();
    String page = login(app, "aldavio", "wrong");
    assertTrue(page, page.contains("Invalid user or password."));
    // This refusal has its own message, unlike a wrong password for a known user.
    page = login(app, "postgres", "postgres");
    assertTrue(page, page.contains("Unable to login as postgres."));
    page = app.post("/aldavio/config/login", "action", "login", "db_host", "localhost", "db_port", "5432",
        "db_name", "", "db_user_name", "aldavio", "db_password", "aldavio");
    assertTrue(page, page.contains("Database name is a required field."));
  }

  @Test
  public void allFieldsBlankShowsTheFormAgain() throws Exception {
    TestWebApp app = new TestWebApp();
    // With every field blank the reply is a normal 200 that shows the form again.
    String page = app.post("/aldavio/config/login", "action", "login", "db_host", "", "db_port", "",
        "db_name", "", "db_user_name", "", "db_password", "");
    assertEquals(200, app.status);
    assertTrue(page, page.contains("name=\"db_user_name\""));
  }
}
