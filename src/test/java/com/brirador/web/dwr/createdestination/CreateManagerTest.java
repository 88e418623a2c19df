/*
 * Creates destinations through the CreateManager DWR service and reads the stored columns back
 * with DwrCall.column, checking how bean fields land in the table. It also checks that a batch
 * reports every bean even when one fails. Login happens before each test and the caller is closed
 * after it.
 */
package com.brirador.web.dwr.createdestination;

import static com.brirador.web.dwr.DwrCall.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;
import com.brirador.web.dwr.DwrCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CreateManagerTest {

  private TestWebApp app;

  private DwrCall dwr;

  @Before
  public void login() throws Exception {
    app = new TestWebApp();
    app.login("aldavio", "aldavio");
    dwr = new DwrCall(app);
  }

  @After
  public void cleanUp() throws Exception {
    dwr.close();
  }

  @Test
  public void createDestinationStoresTheRowAndListsIt() throws Exception {
    String name = dwr.name("ONE");
    // Booleans go over as DWR booleans; queueInFixEngine true is stored as 1.
    String reply = dwr.call("CreateManager", "createDestination", dwr.bean("name", name, "compID", "C1",
        "senderCompID", "S1", "orderDir", "IN", "queueInFixEngine", true, "hide", false, "fixAccnt", "FA"));

    assertEquals("Success: " + name + " destination created/replaced", text(reply));
    assertEquals("C1", dwr.column(name, "compid"));
    assertEquals("FA", dwr.column(name, "fixaccnt"));
    assertEquals("1", dwr.column(name, "queueinfixengine"));
    assertTrue(dwr.call("CreateManager", "getAllDestinations").contains("name=\"" + name + "\""));
  }

  @Test
  public void createMassiveDestinationReportsEachBeanAndGoesOnAfterAFailure() throws Exception {
    String a = dwr.name("A");
    String b = dwr.name("B");
    // The middle bean has no name and must fail, yet the third bean is still created. The reply
    // holds one line per bean, in array order.
    String reply = dwr.call("CreateManager", "createMassiveDestination", dwr.array(dwr.bean("name", a),
        dwr.bean("compID", "NONAME"), dwr.bean("name", b, "hide", true)));

    // The reply text carries newlines as a backslash followed by n, so the pattern splits on that
    // two-character pair.
    String[] lines = text(reply).split("\\\\n");
    assertEquals("Success: " + a + " destination created/replaced", lines[0]);
    assertTrue(lines[1], lines[1].startsWith("Fail: "));
    assertEquals("Success: " + b + " destination created/replaced", lines[2]);
    assertEquals("1", dwr.column(b, "hide"));
  }
}
