/*
 * Seeds three users under different comp ids, one of them null, and checks the UserManager DWR
 * lists. These are the comp ids sorted ignoring case, every user, and the users that match given
 * comp ids.
 */
package com.brirador.web.dwr.editusers;

import static com.brirador.web.dwr.DwrCall.strings;
import static com.brirador.web.dwr.DwrCall.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;
import com.brirador.web.dwr.DwrCall;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UserManagerTest {

  private DwrCall dwr;

  @Before
  public void login() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    dwr = new DwrCall(app);
  }

  @After
  public void cleanUp() throws Exception {
    dwr.close();
  }

  @Test
  public void listsCompIdsSortedAndUsersAllOrByCompId() throws Exception {
    // sorted ignoring case: "dwrt_a..." comes before "DWRT_B..."
    String lower = dwr.name("a").toLowerCase();
    String upper = dwr.name("B");
    String u1 = dwr.name("U1");
    String u2 = dwr.name("U2");
    dwr.insertUser(u1, lower);
    dwr.insertUser(u2, upper);
    // This user has a null comp id. getAllCompIds must still answer and keep lower before upper.
    dwr.insertUser(dwr.name("U3"), null);

    List<String> compIds = strings(dwr.call("UserManager", "getAllCompIds"));
    assertTrue(compIds.toString(), compIds.indexOf(lower) >= 0 && compIds.indexOf(lower) < compIds.indexOf(upper));
    assertTrue(values(dwr.call("UserManager", "getAllUsers"), "userID").containsAll(Arrays.asList(u1, u2)));
    // Only u1 was stored under lower, so the filtered reply must list u1 alone.
    assertEquals(Arrays.asList(u1), values(dwr.call("UserManager", "getUsersWithCompIds", dwr.array(dwr.string(lower))), "userID"));
  }
}
