/*
 * Seeds three destinations in one generated group and checks the SearchManager DWR service. This
 * covers searchDestination with filter fields and two count flags, then mass update and mass
 * delete. The search helper sends the filter as a bean plus the two flags, and returns the found
 * names in reply order. setUp inserts the rows and cleanUp closes the caller.
 */
package com.brirador.web.dwr.searchdestination;

import static com.brirador.web.dwr.DwrCall.text;
import static com.brirador.web.dwr.DwrCall.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brirador.web.TestWebApp;
import com.brirador.web.dwr.DwrCall;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SearchManagerTest {

  private TestWebApp app;

  private DwrCall dwr;

  private String group;

  private String a;

  private String b;

  private String c;

  @Before
  public void setUp() throws Exception {
    app = new TestWebApp();
    app.login("aldavio", "aldavio");
    dwr = new DwrCall(app);
    group = dwr.name("GROUP");
    a = dwr.name("A");
    b = dwr.name("B");
    c = dwr.name("C");
    // Going by the search results below, a is the queued destination, b the hidden one, and c has
    // neither flag.
    dwr.insert(a, "CA", "IN", 1, 0, group);
    dwr.insert(b, "CB", "OUT", 0, 1, group);
    dwr.insert(c, "CC", "IN", 0, 0, group);
  }

  @After
  public void cleanUp() throws Exception {
    dwr.close();
  }

  /** The names of the destinations found with the filter fields and the two flags. */
  private List<String> search(boolean countInQueue, boolean countInHide, Object... fields) throws Exception {
    // Field names and values alternate in fields and are passed to dwr.bean. The returned list
    // keeps the order of the reply.
    return values(dwr.call("SearchManager", "searchDestination", dwr.bean(fields), dwr.bool(countInQueue), dwr.bool(countInHide)), "name");
  }

  private static List<String> list(String... names) {
    List<String> l = new ArrayList<String>();
    for (String n : names) l.add(n);
    return l;
  }

  @Test
  public void searchDestinationFiltersByTheGivenFieldsAndFlags() throws Exception {
    // With orderDir NONE and both flags off, only the group filters, so all three come back in the
    // order a, b, c.
    assertEquals(list(a, b, c), search(false, false, "groupName", group, "orderDir", "NONE", "hide", true));
    assertEquals(list(a, c), search(false, false, "groupName", group, "orderDir", "IN"));
    assertEquals(list(b), search(false, false, "groupName", group, "compID", "CB"));
    assertEquals(list(c), search(false, false, "name", c));
    // The flags decide whether queueInFixEngine and hide count. With countInQueue on and queue
    // true, only a matches. With countInHide on and hide false, b drops out. With both on, queue
    // false and hide true leave only b.
    assertEquals(list(a), search(true, false, "groupName", group, "queueInFixEngine", true));
    assertEquals(list(a, c), search(false, true, "groupName", group, "hide", false));
    assertEquals(list(b), search(true, true, "groupName", group, "queueInFixEngine", false, "hide", true));
  }

  @Test
  public void massUpdateDestinationSavesEachBean() throws Exception {
    String reply = dwr.call("SearchManager", "massUpdateDestination", dwr.array(
        dwr.bean("name", a, "compID", "NEWA", "groupName", group), dwr.bean("name", b, "compID", "NEWB", "groupName", group)));

    // One Success line per bean, each ending in an escaped newline. c was not in the array and
    // keeps its compid CC.
    assertEquals("Success: " + a + " destination updated.\\nSuccess: " + b + " destination updated.\\n", text(reply));
    assertEquals("NEWA", dwr.column(a, "compid"));
    assertEquals("NEWB", dwr.column(b, "compid"));
    assertEquals("CC", dwr.column(c, "compid"));
  }

  @Test
  public void massDeleteDestinationDeletesTheNamedOnes() throws Exception {
    String reply = dwr.call("SearchManager", "massDeleteDestination", dwr.array(dwr.bean("name", a), dwr.bean("name", b)));

    // The names are joined by a comma and an escaped newline, with nothing after the last one.
    // Deleted rows read back as null, while c remains.
    assertEquals("Success: Following Destinations are deleted: \\n" + a + ",\\n" + b, text(reply));
    assertNull(dwr.column(a, "destname"));
    assertNull(dwr.column(b, "destname"));
    assertEquals(c, dwr.column(c, "destname"));
  }
}
