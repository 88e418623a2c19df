/*
 * Sets user passwords on the password page in two ways. aldavio searches sub IDs, and the password
 * policy is checked on the new value. indigo picks one sub ID from a list. Each test inserts its
 * users through UsersTestData and checks userinfo directly to see whether the stored password
 * changed. The refusals shown are a password that is too short, one with no digit, a mismatched
 * confirmation and a missing selection.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * Passwords: search and set them as aldavio under the password policy, and as indigo through
 * the admin path.
 */
public class PasswordServletTest {

  private static final String URL = "/aldavio/config/password/";

  @Test
  public void searchedUsersGetAPasswordThatThePolicyAllows() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String subID = data.name("pw");
      data.insertUser(subID, "USRTCOMP", "old1");
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      app.get(URL);
      // source_users_1 is the search field. A hit lists the sub ID as a selectable source_userids
      // value, which the updates below post back.
      String page = app.post(URL, "passwordBean.action", "search", "source_users_1", subID);
      assertTrue(page, page.contains("name=\"source_userids\" value=\"" + subID + "\""));

      // "ab1" has three characters, under the minimum of six.
      page = app.post(URL, "passwordBean.action", "Update Password", "source_userids", subID,
          "passwordBean.newPassword", "ab1", "passwordBean.confirmPassword", "ab1");
      assertTrue(page, page.contains("Error is The password must have at least 6 characters."));
      // "abcdefg" has seven characters but no digit.
      page = app.post(URL, "passwordBean.action", "Update Password", "source_userids", subID,
          "passwordBean.newPassword", "abcdefg", "passwordBean.confirmPassword", "abcdefg");
      assertTrue(page, page.contains("Error is The password must have at least 1 digit(s)."));
      page = app.post(URL, "passwordBean.action", "Update Password", "source_userids", subID,
          "passwordBean.newPassword", "abc123", "passwordBean.confirmPassword", "abc124");
      assertTrue(page, page.contains("Password and Confirm Password values are different"));
      // After all three refusals the original password is still stored.
      assertEquals("old1", data.first("SELECT password FROM userinfo WHERE subid = ?", subID));

      page = app.post(URL, "passwordBean.action", "Update Password", "source_userids", subID,
          "passwordBean.newPassword", "abc123", "passwordBean.confirmPassword", "abc123");
      assertTrue(page, page.contains("Password changed for selected subid(s), [" + subID + "]"));
      assertEquals("abc123", data.first("SELECT password FROM userinfo WHERE subid = ?", subID));
    }
  }

  @Test
  public void withNoCompIDsThePageShowsAndAnUpdateSucceeds() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String subID = data.name("nocomp");
      // The null compID puts a user with no company on the page; the check is that the page still
      // renders without an index error.
      data.insertUser(subID, null, "old1");
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      String page = app.get(URL);
      assertTrue(page, !page.contains("out of bounds"));
      page = app.post(URL, "passwordBean.action", "Update Password", "source_userids", subID,
          "passwordBean.newPassword", "abc123", "passwordBean.confirmPassword", "abc123");
      assertTrue(page, page.contains("Password changed for selected subid(s), [" + subID + "]"));
    }
  }

  @Test
  public void indigoSetsOnePasswordThroughTheAdminPath() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String subID = data.name("adm");
      data.insertUser(subID, "USRTCOMP", "old1");
      TestWebApp app = new TestWebApp();
      app.login("indigo", "indigo");
      // Opening the menu function first selects the password page for indigo before the page
      // itself is fetched.
      app.get("/aldavio/config/?function=/config/password/");
      String page = app.get(URL);
      // Each option shows the sub ID, then in brackets the sub ID with "l" appended.
      assertTrue(page, page.contains("<option value=\"" + subID + "\">" + subID + " (" + subID + "l)</option>"));

      page = app.post(URL, "passwordBean.action", "Update Password", "passwordBean.selectedUserID", "");
      assertTrue(page, page.contains("Sub ID is not selected"));
      // "x" has one character and no digit, yet on this path it is stored as given, so the aldavio
      // policy checks above do not apply here.
      page = app.post(URL, "passwordBean.action", "Update Password", "passwordBean.selectedUserID", subID,
          "passwordBean.newPassword", "x", "passwordBean.confirmPassword", "x");
      assertTrue(page, page.contains("Password changed for selected subid -&gt; " + subID));
      assertEquals("x", data.first("SELECT password FROM userinfo WHERE subid = ?", subID));
    }
  }
}
