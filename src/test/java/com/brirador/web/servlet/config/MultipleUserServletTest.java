/*
 * Drives the multiple-user page as aldavio. A CSV upload fills a grid of rows, rows are added and
 * deleted, and selected rows are submitted to create users. A second flow searches users by
 * company, updates one and deletes both. The server keeps the grid between posts from the same
 * TestWebApp, which is why row counts carry from one post to the next. UsersTestData names the
 * users and reads userinfo back, and it is closed by try-with-resources after each test. row()
 * builds the indexed fields of one grid row, and rows() counts the rows in a returned page.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Many users: the CSV grid with its rows and refusals, search and update, search and delete.
 */
public class MultipleUserServletTest {

  private static final String URL = "/aldavio/config/multiple_user/";

  /** The fields of grid row i, then name, value pairs to add. */
  private static String[] row(int i, String subID, String compID, String firstName, String password, String confirm, String... more) {
    List<String> f = new ArrayList<String>(Arrays.asList("source_users", "" + i, "loginID" + i, subID + "l", "fName" + i, firstName,
        "lName" + i, "Lee", "subID" + i, subID, "compID" + i, compID, "email" + i, "", "usrLevel" + i, "1",
        "password" + i, password, "confirmPassword" + i, confirm, "propertiesConfigID" + i, "-1", "roles" + i, "Trader"));
    f.addAll(Arrays.asList(more));
    return f.toArray(new String[f.size()]);
  }

  private static int rows(String page) {
    // With limit -1 no trailing piece is dropped, so n matches always give n+1 pieces. A page with
    // four subID fields splits into five pieces, giving 4.
    return page.split("name=\"subID[0-9]+\"", -1).length - 1;
  }

  @Test
  public void csvRowsAreLoadedAddedDeletedAndCreated() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String good = data.name("good");
      // The four CSV rows are one good user, one with no first name, one whose confirmation
      // differs and one whose password, password123, has 11 characters.
      String csv = "first name,last name,subid,compid,userauth,password,cpassword,properties,roles,connect to bs,loginid,email\n"
          + "Ann,Lee," + good + ",USRTCOMP,1,pw1,pw1,,Trader|Supervisor,Y," + good + "l,ann@example.org\n"
          + ",Lee," + data.name("missing") + ",USRTCOMP,1,pw2,pw2,,Trader,N,x,\n"
          + "Ben,Lee," + data.name("differ") + ",USRTCOMP,1,pw3,pwX,,Trader,N,y,\n"
          + "Cy,Lee," + data.name("long") + ",USRTCOMP,1,password123,password123,,Trader,N,z,\n";
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      String page = app.postFile(URL, "csvfile", "users.csv", csv.getBytes("UTF-8"));
      // All four rows reach the grid, including the invalid ones; they are only checked when
      // created.
      assertEquals(4, rows(page));
      assertTrue(page, page.contains("value=\"" + good + "\""));

      assertEquals(5, rows(app.post(URL, "actionAddRow", "Add Row")));
      // Index 4 is the fifth row, the one just added, so the count goes back to 4.
      assertEquals(4, rows(app.post(URL, "actionDeleteRow", "Delete Row", "source_users", "4")));

      List<String> fields = new ArrayList<String>();
      // Rows 0 to 2 are posted as one form, with CreateUser sent once on the last row. The
      // long-password row is not sent. ConnectToBS0 true should store Y, and the two roles0 values
      // are stored as "Trader,Supervisor".
      fields.addAll(Arrays.asList(row(0, good, "USRTCOMP", "Ann", "pw1", "pw1", "ConnectToBS0", "true", "roles0", "Supervisor")));
      fields.addAll(Arrays.asList(row(1, data.name("missing"), "USRTCOMP", "", "pw2", "pw2")));
      fields.addAll(Arrays.asList(row(2, data.name("differ"), "USRTCOMP", "Ben", "pw3", "pwX", "CreateUser", "Create Users")));
      page = app.post(URL, fields.toArray(new String[fields.size()]));
      assertTrue(page, page.contains("Succefully created selected Subid(s) -> [" + good + "]"));
      assertTrue(page, page.contains("Required fields are missing for Subids<br><STRONG>" + data.name("missing")));
      assertTrue(page, page.contains("Password and Confirm Password values are different for Subids<br><STRONG>" + data.name("differ")));
      assertEquals("Ann|Trader,Supervisor|Y|pw1", data.first(
          "SELECT firstname || '|' || roles || '|' || connect_to_bs || '|' || password FROM userinfo WHERE subid = ?", good));
      assertEquals(3, rows(page));

      // password123 is 11 characters, one over the limit of 10 the message names.
      page = app.post(URL, row(2, data.name("long"), "USRTCOMP", "Cy", "password123", "password123", "CreateUser", "Create Users"));
      assertTrue(page, page.contains("Password exceeded more than 10 characters for Subids<br><STRONG>" + data.name("long")));
      // A blank password is refused as a missing required field, not as a mismatch.
      page = app.post(URL, row(2, data.name("nopw"), "USRTCOMP", "Cy", "", "", "CreateUser", "Create Users"));
      assertTrue(page, page.contains("Required fields are missing for Subids<br><STRONG>" + data.name("nopw")));
      // first returns null when no row matches, so none of the four refused sub IDs reached
      // userinfo.
      assertNull(data.first("SELECT subid FROM userinfo WHERE subid IN (?, ?, ?, ?)",
          data.name("missing"), data.name("differ"), data.name("long"), data.name("nopw")));
    }
  }

  @Test
  public void searchedUsersAreUpdatedAndDeleted() throws Exception {
    try (UsersTestData data = new UsersTestData()) {
      String compID = data.name("comp");
      String first = data.name("a");
      String second = data.name("b");
      // Both users start with password "keep", so the update below can show a blank password
      // leaves the stored one in place.
      data.insertUser(first, compID, "keep");
      data.insertUser(second, compID, "keep");
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");

      // A blank roles value does not narrow the search, so both users of the company come back.
      String page = app.post(URL, "multipleUserBean.action", "search", "multipleUserBean.compID", compID, "multipleUserBean.roles", "");
      assertEquals(2, rows(page));
      page = app.post(URL, row(0, first, compID, "Changed", "", "", "multipleUserBean.action", "update"));
      assertTrue(page, page.contains("Successfully updated SubID - [ " + first + " ( { First Name - First -> Changed }"));
      assertEquals("Changed|keep", data.first("SELECT firstname || '|' || password FROM userinfo WHERE subid = ?", first));

      page = app.post(URL, "multipleUserBean.action", "search", "multipleUserBean.compID", "usrt_none");
      assertTrue(page, page.contains("No user found with"));

      // The first post opens the delete search for the company. The second deletes rows 0 and 1 of
      // that result, which are both users.
      app.post(URL, "multipleUserBean.action", "delete_search", "action_delete", "search", "multipleUserBean.compID", compID);
      page = app.post(URL, "multipleUserBean.action", "delete_search", "multipleUserBean.hidden", "delete",
          "source_users", "0", "source_users", "1");
      assertTrue(page, page.contains("Successfully deleted selected subids -> [" + first + "][" + second + "]"));
      assertNull(data.first("SELECT subid FROM userinfo WHERE compid = ?", compID));
    }
  }
}
