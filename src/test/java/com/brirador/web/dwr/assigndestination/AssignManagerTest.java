/*
 * Calls AssignManager over DWR as the pages do, against rows that setUp writes straight into the
 * database through DwrCall; close in cleanUp removes them again. Each test gets a new login and
 * new names from dwr.name. Its two destinations and two users therefore share comp IDs made for
 * that test, and filtering by those comp IDs must return exactly those rows, in order.
 */
package com.brirador.web.dwr.assigndestination;

import static com.brirador.web.dwr.DwrCall.strings;
import static com.brirador.web.dwr.DwrCall.text;
import static com.brirador.web.dwr.DwrCall.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;
import com.brirador.web.dwr.DwrCall;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AssignManagerTest {

  private DwrCall dwr;

  private String d1;

  private String d2;

  private String u1;

  private String u2;

  private String destComp;

  private String userComp;

  /**
   * Inserts the destinations and users whose comp IDs the filters search for. The values "IN", 0,
   * 0 and null fill the remaining remotetable columns.
   */
  @Before
  public void setUp() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    dwr = new DwrCall(app);
    d1 = dwr.name("D1");
    d2 = dwr.name("D2");
    u1 = dwr.name("U1");
    u2 = dwr.name("U2");
    destComp = dwr.name("DC");
    userComp = dwr.name("UC");
    dwr.insert(d1, destComp, "IN", 0, 0, null);
    dwr.insert(d2, destComp, "IN", 0, 0, null);
    // a destination and a user without a comp ID must not upset the filters
    dwr.insert(dwr.name("D3"), null, "IN", 0, 0, null);
    dwr.insertUser(u1, userComp);
    dwr.insertUser(u2, userComp);
    dwr.insertUser(dwr.name("U3"), null);
  }

  @After
  public void cleanUp() throws Exception {
    dwr.close();
  }

  @Test
  public void listsFiltersAndAssignsTheChosenDestinationsToTheChosenUsers() throws Exception {
    assertTrue(strings(dwr.call("AssignManager", "getAllRemoteCompIds")).contains(destComp));
    assertTrue(strings(dwr.call("AssignManager", "getAllCompIds")).contains(userComp));
    assertTrue(values(dwr.call("AssignManager", "getAllDestinations"), "destName").containsAll(Arrays.asList(d1, d2)));
    assertTrue(values(dwr.call("AssignManager", "getAllUsers"), "userName").containsAll(Arrays.asList(u1, u2)));
    // The filter takes an array of encoded strings. Comparing with assertEquals on lists also
    // checks that d1 comes before d2.
    assertEquals(Arrays.asList(d1, d2), values(dwr.call("AssignManager", "getDestinationsWithRemoteCompIds",
        dwr.array(dwr.string(destComp))), "destName"));
    assertEquals(Arrays.asList(u1, u2), values(dwr.call("AssignManager", "getUsersWithCompIds",
        dwr.array(dwr.string(userComp))), "userName"));

    // Both arguments are arrays of beans that carry only the name field, destName for destinations
    // and userName for users.
    String reply = dwr.call("AssignManager", "assignDestinations", dwr.array(dwr.bean("destName", d1), dwr.bean("destName", d2)),
        dwr.array(dwr.bean("userName", u1), dwr.bean("userName", u2)));

    // Between lines the expected text holds a backslash and an n, two characters, which text
    // passes through as they are.
    assertEquals("Success: assigned the following destinations:\\n" + d1 + "," + d2 + "\\nTo following users:\\n" + u1 + "," + u2,
        text(reply));
    // ORDER BY 1 makes the comparison independent of the order in which the manager inserted the
    // rows.
    assertEquals(Arrays.asList(d1, d2), dwr.list("SELECT destname FROM user_destination WHERE userid = ? ORDER BY 1", u1));
    assertEquals(Arrays.asList(d1, d2), dwr.list("SELECT destname FROM user_destination WHERE userid = ? ORDER BY 1", u2));
  }

  @Test
  public void anEmptyChoiceAssignsNothing() throws Exception {
    // An empty user array means there is no user to assign to, so the manager answers with its
    // nothing-assigned message.
    String reply = dwr.call("AssignManager", "assignDestinations", dwr.array(dwr.bean("destName", d1)), dwr.array());

    assertEquals("Nothing is assigned/copied", text(reply));
    // No user_destination row may exist for d1 after an empty choice.
    assertEquals(0, dwr.list("SELECT userid FROM user_destination WHERE destname = ?", d1).size());
  }
}
