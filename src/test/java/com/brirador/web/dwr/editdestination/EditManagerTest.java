/*
 * Edits an existing destination row through the EditManager DWR service and checks the changed
 * columns. A second test checks that a bean without a name gets a Fail reply.
 */
package com.brirador.web.dwr.editdestination;

import static com.brirador.web.dwr.DwrCall.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;
import com.brirador.web.dwr.DwrCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EditManagerTest {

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
  public void editDestinationStoresTheChangedFields() throws Exception {
    String name = dwr.name("EDIT");
    // Seeds the row directly with compid OLD, direction IN and both flags 0, so every checked
    // column must have changed.
    dwr.insert(name, "OLD", "IN", 0, 0, "G");

    String reply = dwr.call("EditManager", "editDestination", dwr.bean("name", name, "compID", "NEW",
        "orderDir", "OUT", "hide", true, "translatorClass", "com.x.Translator"));

    assertEquals("Success: " + name + " destination modified.", text(reply));
    assertEquals("NEW", dwr.column(name, "compid"));
    assertEquals("OUT", dwr.column(name, "orderdirection"));
    assertEquals("1", dwr.column(name, "hide"));
    assertEquals("com.x.Translator", dwr.column(name, "translatorclass"));
  }

  @Test
  public void editDestinationWithoutANameFails() throws Exception {
    // The bean has a compID but no name, and the reply must start with Fail.
    String reply = dwr.call("EditManager", "editDestination", dwr.bean("compID", dwr.name("NONAME")));

    assertTrue(text(reply), text(reply).startsWith("Fail: "));
  }
}
