/*
 * Assigns three destinations to two users in setUp, then unassigns them three ways through the
 * UnassignManager DWR service. The ways are chosen destinations from chosen users, one destination
 * from chosen users, and destinations from every user. After each call the test reads
 * user_destination to see who still holds that destination.
 */
package com.brirador.web.dwr.unassigndestination;

import static com.brirador.web.dwr.DwrCall.strings;
import static com.brirador.web.dwr.DwrCall.text;
import static com.brirador.web.dwr.DwrCall.values;
import static org.junit.Assert.assertEquals;

import com.brirador.web.TestWebApp;
import com.brirador.web.dwr.DwrCall;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UnassignManagerTest {

  private DwrCall dwr;

  private String d1;

  private String d2;

  private String d3;

  private String u1;

  private String u2;

  @Before
  public void setUp() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    dwr = new DwrCall(app);
    d1 = dwr.name("D1");
    d2 = dwr.name("D2");
    d3 = dwr.name("D3");
    u1 = dwr.name("U1");
    u2 = dwr.name("U2");
    for (String d : new String[] {d1, d2, d3}) {
      dwr.insert(d, "C", "IN", 0, 0, null);
    }
    for (String u : new String[] {u1, u2}) {
      dwr.insertUser(u, "C");
      for (String d : new String[] {d1, d2, d3}) {
        dwr.update("INSERT INTO user_destination (userid, destname) VALUES (?, ?)", u, d);
      }
    }
  }

  @After
  public void cleanUp() throws Exception {
    dwr.close();
  }

  /**
   * Joins the ids of the users still holding the destination into one string, sorted. With no rows
   * left, the value is null.
   */
  private String users(String destination) throws Exception {
    return dwr.list("SELECT string_agg(userid, ',' ORDER BY userid) FROM user_destination WHERE destname = ?", destination).get(0);
  }

  @Test
  public void findsAndUnassignsByUserAndByDestination() throws Exception {
    assertEquals(Arrays.asList(d1, d2, d3), values(dwr.call("UnassignManager", "searchDestination", dwr.array(dwr.string(u1))), "name"));
    assertEquals(Arrays.asList(u1, u2), strings(dwr.call("UnassignManager", "searchUsersWithADestination", dwr.string(d1))));

    // Removes d1 from u1 only, so u2 must still hold it.
    assertEquals("Success: unassigned destination(s): \\n" + d1 + "\\nfrom the following user(s): \\n" + u1,
        text(dwr.call("UnassignManager", "massUnassignDestination", dwr.array(dwr.string(u1)), dwr.array(dwr.bean("name", d1)))));
    assertEquals(u2, users(d1));

    // Removes d2 from u2 only, leaving u1.
    assertEquals("Success: unassigned destination: \\n" + d2 + "\\nfrom the following user(s): \\n" + u2,
        text(dwr.call("UnassignManager", "massUnassignDestinationForSelectedUser", dwr.bean("name", d2), dwr.array(dwr.string(u2)))));
    assertEquals(u1, users(d2));

    // Removes d3 from every user. string_agg over no rows yields one null, hence the list holding
    // a single null.
    assertEquals("Success: unassigned destination(s): \\n" + d3,
        text(dwr.call("UnassignManager", "massUnassignDestinationForAllUser", dwr.array(dwr.bean("name", d3)))));
    assertEquals(Collections.singletonList(null), dwr.list("SELECT string_agg(userid, ',') FROM user_destination WHERE destname = ?", d3));
  }
}
