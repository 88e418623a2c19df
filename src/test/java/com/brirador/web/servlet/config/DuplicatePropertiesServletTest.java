/*
 * Checks duplicating a properties set as aldavio by reading the copy back from properties_set and
 * its values, and checks that a blank name or a name matching an existing one regardless of case
 * is refused without storing anything. Each test seeds its own set through a PropertiesTestData
 * that tearDown closes.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Duplicating a properties set through /config/duplicate_properties/.
 */
public class DuplicatePropertiesServletTest {

  private static final String PAGE = "/aldavio/config/duplicate_properties/";

  private PropertiesTestData data;

  @Before
  public void setUp() throws Exception {
    data = new PropertiesTestData();
  }

  @After
  public void tearDown() throws Exception {
    data.close();
  }

  @Test
  public void duplicateStoresACopyUnderTheNewName() throws Exception {
    int id = data.insertSet(data.name("src"), "server", "a", "1", "b", "2");
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String copy = data.name("copy");
    String page = app.post(PAGE, "action", "duplicate", "selected_index", "" + id, "new_name", copy);
    assertTrue(page, page.contains("Success"));
    assertTrue(page, page.contains(copy + " (BasketServer)"));
    // The copy is looked up with application server, so it keeps the source set's application.
    int copyID = Integer.parseInt(data.first("SELECT config_id FROM properties_set WHERE description = ? AND application = 'server'", copy));
    Properties values = data.values(copyID);
    assertEquals("1", values.getProperty("a"));
    assertEquals("2", values.getProperty("b"));
    // The copy's values also carry a DESCRIPTION entry equal to the new name.
    assertEquals(copy, values.getProperty("DESCRIPTION"));
  }

  @Test
  public void emptyOrExistingNameIsRefusedAndTheMessageGoesAway() throws Exception {
    String src = data.name("src");
    int id = data.insertSet(src, "client", "a", "1");
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    // A single space counts as no name.
    String page = app.post(PAGE, "action", "duplicate", "selected_index", "" + id, "new_name", " ");
    assertTrue(page, page.contains("Destination Description is a required field."));
    // The upper-cased source name is still refused, so the existing-name check ignores case; the
    // ILIKE count of 1 shows no copy was stored.
    page = app.post(PAGE, "action", "duplicate", "selected_index", "" + id, "new_name", src.toUpperCase());
    assertTrue(page, page.contains("The destination description name is the same as an existing properties description."));
    assertEquals("1", data.first("SELECT count(*) FROM properties_set WHERE description ILIKE ?", src));

    // A plain GET afterwards must not show the error again.
    page = app.get(PAGE);
    assertFalse(page, page.contains("messageError"));
  }
}
