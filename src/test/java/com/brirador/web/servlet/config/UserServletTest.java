/*
 * Creates, selects and deletes users through the user page, and checks the refused creates against
 * the userinfo table. create posts a full form for company USRTCOMP with both roles Trader and
 * Supervisor and the BasketServer client box on, so each call varies only the IDs and names.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * One user: create, select and delete through the user page, and the refused creates.
 */
public class UserServletTest {

  private static final String URL = "/aldavio/config/user/";

  private String create(TestWebApp app, String subID, String loginID, String firstName, String lastName) throws Exception {
    // userBean.roles is sent once per role. The assertion in the first test shows the roles stored
    // comma-joined, basketServerClient true stored as Y in connect_to_bs, and the password stored
    // as typed.
    return app.post(URL, "userBean.action", "Create Replace User", "userBean.subID", subID, "userBean.loginID", loginID,
        "userBean.firstName", firstName, "userBean.lastName", lastName, "userBean.compID", "USRTCOMP", "userBean.usrLevel", "1",
        "userBean.email", "u@example.org", "userBean.password", "pw1", "userBean.confirmPassword", "pw1",
        "userBean.propertiesConfigID", "-1", "userBean.roles", "Trader", "userBean.roles", "Supervisor",
        "userBean.basketServerClient", "true");
  }

  @Test
  public void createSelectAndDeleteAUser() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String subID = data.name("one");
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      String page = create(app, subID, subID + "l", "Ann", "Lee");
      assertTrue(page, page.contains(subID + " is created successfully."));
      assertEquals("Ann|Trader,Supervisor|Y|pw1", data.first(
          "SELECT firstname || '|' || roles || '|' || connect_to_bs || '|' || password FROM userinfo WHERE subid = ?", subID));

      String stored = data.name("stored");
      data.insertUser(stored, "USRTCOMP", "pw");
      page = app.post(URL, "userBean.action", "select", "user_selection", stored);
      // Selecting a user inserted by insertUser fills the form from that row: the last name Last
      // and the preselected Trader role both come from insertUser.
      assertTrue(page, page.contains("name=\"userBean.lastName\" value=\"Last\""));
      assertTrue(page, page.contains("<option value=\"Trader\" selected>"));

      page = app.post(URL, "userBean.action", "delete", "user_selection", subID);
      assertTrue(page, page.contains(subID + " is deleted successfully"));
      assertNull(data.first("SELECT subid FROM userinfo WHERE subid = ?", subID));
    }
  }

  @Test
  public void takenIDsMissingFieldsAndTooLongValuesAreRefused() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String taken = data.name("taken");
      data.insertUser(taken, "USRTCOMP", "pw");
      String subID = data.name("new");
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");

      // Each refused create changes one field of a valid form: a taken subID, a loginID equal to
      // the taken user's (insertUser sets it to subID plus "l"), an empty first name, and a
      // 65-character last name, one over the limit. The final query confirms that none of them
      // stored a row.
      String page = create(app, taken, subID + "l", "Ann", "Lee");
      assertTrue(page, page.contains("SubID " + taken + " already exists."));
      page = create(app, subID, taken + "l", "Ann", "Lee");
      assertTrue(page, page.contains("LoginID " + taken + "l already exists."));
      page = create(app, subID, subID + "l", "", "Lee");
      assertTrue(page, page.contains("First name is missing"));
      // new char[65] holds 65 NUL characters, and replace turns each into x.
      page = create(app, subID, subID + "l", "Ann", new String(new char[65]).replace('\0', 'x'));
      assertTrue(page, page.contains("Last name is longer than 64 characters"));
      assertNull(data.first("SELECT subid FROM userinfo WHERE subid = ?", subID));
    }
  }
}
