/*
 * Stores properties sets in PropertiesTestData, opened before and closed after each test, and
 * edits them through edit_properties. A set must first be chosen with select_user. The update, add
 * and delete posts that follow carry no ID, so they act on the set the session holds. Each step is
 * checked both in the page's messages and in the stored values. The third test watches the
 * ConfigManagerFactory logger to see which updates publish a validator change.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Editing a stored properties set through /config/edit_properties/.
 */
public class ConfigServletTest {

  private static final String PAGE = "/aldavio/config/edit_properties/";

  private PropertiesTestData data;

  @Before
  public void setUp() throws Exception {
    data = new PropertiesTestData();
  }

  @After
  public void tearDown() throws Exception {
    data.close();
  }

  /**
   * Opens a fresh session, logs in and selects the set, so the returned client is ready for
   * update, add or delete posts.
   */
  private TestWebApp select(int configID) throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    app.post(PAGE, "selectedPage", "1", "action", "select_user", "selected_index", "" + configID);
    return app;
  }

  @Test
  public void editValuesDescriptionAndKeys() throws Exception {
    String desc = data.name("edit");
    int id = data.insertSet(desc, "client", "A", "1", "B", "2");
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    String page = app.get(PAGE);
    assertTrue(page, page.contains(desc));

    page = app.post(PAGE, "selectedPage", "1", "action", "select_user", "selected_index", "" + id);
    assertTrue(page, page.contains("name=\"key:A\" value=\"1\""));

    String renamed = data.name("edited");
    // Every key is posted, with key:DESCRIPTION carrying the set's description; A goes from 1 to
    // 10, which the page reports as A = 1 =>10.
    page = app.post(PAGE, "selectedPage", "1", "action", "update", "key:A", "10", "key:B", "2", "key:DESCRIPTION", renamed);
    assertTrue(page, page.contains("A = 1 =>10"));
    assertEquals(renamed, data.first("SELECT description FROM properties_set WHERE config_id = ?", id));
    assertEquals("10", data.values(id).getProperty("A"));

    page = app.post(PAGE, "selectedPage", "1", "action", "add", "new_tag", "C", "new_value", "3");
    assertTrue(page, page.contains("C = 3 added"));
    assertTrue(page, page.contains("name=\"key:C\" value=\"3\""));
    page = app.post(PAGE, "selectedPage", "1", "action", "delete", "delete_tag", "B");
    assertTrue(page, page.contains("B deleted"));
    assertFalse(page, page.contains("name=\"key:B\""));

    Properties stored = data.values(id);
    assertEquals("3", stored.getProperty("C"));
    assertFalse(stored.containsKey("B"));
  }

  @Test
  public void emptyTagAndUnknownTagAreRefused() throws Exception {
    int id = data.insertSet(data.name("refuse"), "client", "A", "1");
    TestWebApp app = select(id);
    // A tag of one blank is refused like an empty one, and deleting an unknown tag is refused too;
    // a size of 1 shows A alone is still stored.
    String page = app.post(PAGE, "selectedPage", "1", "action", "add", "new_tag", " ", "new_value", "3");
    assertTrue(page, page.contains("Provide a valid TagName."));
    page = app.post(PAGE, "selectedPage", "1", "action", "delete", "delete_tag", "NOPE");
    assertTrue(page, page.contains("No property is associated with TagName - NOPE"));
    assertEquals(1, data.values(id).size());
  }

  @Test
  public void changingTheServerValidatorPublishesTheEvent() throws Exception {
    final List<String> published = new ArrayList<String>();
    Logger logger = Logger.getLogger("ConfigManagerFactory");
    // The handler collects each message logged to ConfigManagerFactory so the test can look for
    // the validator event.
    Handler handler = new Handler() {
      public void publish(LogRecord r) {
        published.add(r.getMessage());
      }
      public void flush() {
      }
      public void close() {
      }
    };
    logger.addHandler(handler);
    try {
      // data.suffix makes the class name unique to this run.
      String validator = "props.Validator" + data.suffix;
      int client = data.insertSet(data.name("vclient"), "client", "BasketServer_VALIDATOR", "old.Validator");
      TestWebApp app = select(client);
      app.post(PAGE, "selectedPage", "1", "action", "update", "key:BasketServer_VALIDATOR", validator);
      // The same change to a set of type client publishes nothing that names the validator.
      assertFalse(published.toString(), published.toString().contains(validator));

      int server = data.insertSet(data.name("vserver"), "server", "BasketServer_VALIDATOR", "old.Validator");
      app = select(server);
      app.post(PAGE, "selectedPage", "1", "action", "update", "key:BasketServer_VALIDATOR", validator);
      // Of the two sets, only the server-type one publishes, as ValidatorClassName[null]= followed
      // by the new class name.
      assertTrue(published.toString(), published.toString().contains("ValidatorClassName[null]=" + validator));
      assertEquals(validator, data.values(server).getProperty("BasketServer_VALIDATOR"));
    } finally {
      // The handler is removed in finally, since the logger outlives the test.
      logger.removeHandler(handler);
    }
  }
}
