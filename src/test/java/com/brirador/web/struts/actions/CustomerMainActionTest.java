/*
 * Tests the customer accounts page. Rows saved through ConfigUtil are listed, ticked rows are
 * deleted, and the Cancel, Menu and Logout buttons each lead to the expected page. The rows go
 * straight into the database, and the one left at the end of the first test is deleted there.
 */
package com.brirador.web.struts.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.utils.properties.ConfigUtil;
import com.brirador.web.TestWebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The customer accounts list, its Delete button and the Menu, Logout and Cancel buttons.
 */
public class CustomerMainActionTest {

  private static final String PAGE = "/aldavio/config/customer/customerMain.do";

  @Test
  public void listsTheAccountsAndDeletesTheTickedOnesTwice() throws Exception {
    ConfigUtil db = ConfigUtil.getDefaultInstance();
    db.saveCustomerAccountInfo("strutsL1", "COMP", "Cust1", "Acc1");
    db.saveCustomerAccountInfo("strutsL2", "COMP", "Cust2", "Acc2");
    db.saveCustomerAccountInfo("strutsL3", "COMP", "Cust3", "Acc3");
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");

    String page = app.get(PAGE);
    assertEquals(200, app.status);
    assertTrue(page, page.contains("<td>strutsL2</td>"));
    // indexes carries the numeric value of the row's checkbox, read from the page just returned.
    page = app.post(PAGE, "indexes", box(page, "strutsL1"), "method", "Delete");
    assertFalse(page, page.contains("strutsL1"));
    assertTrue(page, page.contains("<td>strutsL2</td>"));

    // the second Delete is sent from the page that the first one returned
    page = app.post(PAGE, "indexes", box(page, "strutsL3"), "method", "Delete");
    assertEquals(200, app.status);
    assertFalse(page, page.contains("strutsL3"));
    assertTrue(page, page.contains("<td>strutsL2</td>"));
    // A fresh GET confirms that both deletes reached the database, not only the returned page.
    page = app.get(PAGE);
    assertFalse(page, page.contains("strutsL1") || page.contains("strutsL3"));
    assertTrue(page, page.contains("<td>strutsL2</td>"));
    db.deleteCustomerAccountInfo("strutsL2", "COMP", "Cust2", "Acc2");
  }

  private static String box(String page, String subID) {
    // Matches a checkbox value followed directly by the cell holding the sub ID, and fails the
    // test, with the page as its message, when no row matches. subID goes into the pattern
    // unquoted, which works for the plain letters and digits used here.
    Matcher m = Pattern.compile("value=\"(\\d+)\"></td>\\s*<td>" + subID + "</td>").matcher(page);
    assertTrue(page, m.find());
    return m.group(1);
  }

  @Test
  public void menuLogoutAndCancelButtons() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    // Cancel returns the list page itself with status 200. Menu redirects to the config root.
    // Logout redirects to login and ends the session, as the GET that follows shows.
    String page = app.post(PAGE, "method", "Cancel");
    assertEquals(200, app.status);
    assertTrue(page, page.contains("Customer accounts"));

    app.post(PAGE, "method", "Menu");
    assertEquals(302, app.status);
    assertTrue(app.location, app.location.endsWith("/aldavio/config/"));

    app.post(PAGE, "method", "Logout");
    assertTrue(app.location, app.location.endsWith("/aldavio/config/login"));
    app.get("/aldavio/config/");
    assertTrue("logged out", app.location.endsWith("/aldavio/config/login"));
  }
}
