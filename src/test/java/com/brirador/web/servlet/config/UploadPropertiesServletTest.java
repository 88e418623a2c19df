/*
 * Uploads properties files and checks both the page and the stored rows in properties_set and its
 * values. upload posts a file to page 1. answer posts the choice on page 2 when a description is
 * already in use. stored reads a set's values back by description. Each test gets a fresh
 * PropertiesTestData and a session logged in as aldavio, and tearDown closes the data.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Uploading a properties file through /config/upload_properties/.
 */
public class UploadPropertiesServletTest {

  private static final String PAGE = "/aldavio/config/upload_properties/";

  private PropertiesTestData data;

  private TestWebApp app;

  @Before
  public void setUp() throws Exception {
    data = new PropertiesTestData();
    app = new TestWebApp();
    app.login("aldavio", "aldavio");
  }

  @After
  public void tearDown() throws Exception {
    data.close();
  }

  private String upload(String content, String application, String description) throws Exception {
    // The content is encoded as ISO-8859-1, the encoding that Properties.load(InputStream) reads.
    return app.postFile(PAGE + "?selectedPage=1", "file", "up.properties", content.getBytes("ISO-8859-1"),
        "application", application, "description", description);
  }

  private String answer(String action) throws Exception {
    // Only the action is sent, so it answers the last upload made in this session.
    return app.post(PAGE, "selectedPage", "2", "UploadPropertiesServletError.action", action);
  }

  private Properties stored(String description) throws Exception {
    // Finds the set's config_id by description and parses it. If no set has that description, the
    // lookup gives null and Integer.parseInt throws NumberFormatException.
    return data.values(Integer.parseInt(data.first("SELECT config_id FROM properties_set WHERE description = ?", description)));
  }

  @Test
  public void uploadStoresANewSet() throws Exception {
    String page = app.get(PAGE);
    assertTrue(page, page.contains("enctype=\"multipart/form-data\""));
    String desc = data.name("new");
    // The line y=a=b shows that only the first '=' splits key from value, so y reads back as a=b.
    page = upload("x=1\ny=a=b\n", "BasketServer", desc);
    assertTrue(page, page.contains("Successfully Added The New BasketServer Property " + desc));
    // The application chosen as BasketServer is stored as server.
    assertEquals("server", data.first("SELECT application FROM properties_set WHERE description = ?", desc));
    Properties values = stored(desc);
    assertEquals("1", values.getProperty("x"));
    assertEquals("a=b", values.getProperty("y"));
  }

  @Test
  public void anExistingDescriptionAsksMergeReplaceOrNo() throws Exception {
    String desc = data.name("again");
    data.insertSet(desc, "client", "DESCRIPTION", desc, "a", "1", "b", "2");

    // An upload under an existing description only asks for a choice. Answering NO leaves b at 2
    // and adds no c.
    String page = upload("b=3\nc=4\n", "Client", desc);
    assertTrue(page, page.contains("You are about to update property: " + desc + "(Client)"));
    assertTrue(page, page.contains("value=\"MERGE\""));
    page = answer("NO");
    assertTrue(page, page.contains("Nothing was updated."));
    assertEquals("2", stored(desc).getProperty("b"));
    assertNull(stored(desc).getProperty("c"));

    // The same file is uploaded again before each answer. MERGE keeps a, overwrites b with 3 and
    // adds c.
    upload("b=3\nc=4\n", "Client", desc);
    page = answer("MERGE");
    assertTrue(page, page.contains("Successfully Updated The Client Property - " + desc));
    Properties values = stored(desc);
    assertEquals("1", values.getProperty("a"));
    assertEquals("3", values.getProperty("b"));
    assertEquals("4", values.getProperty("c"));

    upload("z=9\n", "Client", desc);
    // REPLACE drops keys absent from the file, such as a, but DESCRIPTION keeps its value. The
    // count query shows that the set is still a single row rather than a second set.
    answer("REPLACE");
    values = stored(desc);
    assertEquals("9", values.getProperty("z"));
    assertFalse(values.containsKey("a"));
    assertEquals(desc, values.getProperty("DESCRIPTION"));
    assertEquals("1", data.first("SELECT count(*) FROM properties_set WHERE description = ?", desc));
  }

  @Test
  public void aDescriptionOfAnotherApplicationIsRefused() throws Exception {
    String desc = data.name("other");
    data.insertSet(desc, "server", "a", "1");
    String page = upload("a=2\n", "Client", desc);
    // A description used by a server set is refused for Client, and no REPLACE is offered. Posting
    // REPLACE anyway leaves the server set unchanged and single.
    assertTrue(page, page.contains("Duplicate Description not allowed (across Application)"));
    assertFalse(page, page.contains("value=\"REPLACE\""));
    answer("REPLACE");
    assertEquals("1", stored(desc).getProperty("a"));
    assertEquals("1", data.first("SELECT count(*) FROM properties_set WHERE description = ?", desc));
  }
}
