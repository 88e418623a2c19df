/*
 * Drives the destination page through a logged-in TestWebApp session and checks both the returned
 * HTML and the remotetable row for the current name. Each test gets its own DestinationsTestData,
 * created in setUp and closed in tearDown. The name field ties the helpers together: post submits
 * the form for it and column reads its stored row, so reassigning name retargets both. Replace and
 * delete take two steps: an unconfirmed action only asks and the confirm action writes.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * Destinations through /config/destination/: create, replace and delete as aldavio, the
 * translator class alone as indigo, and deploying a translator source.
 */
public class DestinationServletTest {

  private static final String PAGE = "/aldavio/config/destination/";

  /**
   * Given lib/plugin.war because deployTranslatorSource compiles a class into
   * lib/plugin.war/classes.
   */
  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("lib/plugin.war");

  private DestinationsTestData data;

  private String name;

  @Before
  public void setUp() throws Exception {
    data = new DestinationsTestData();
    // the page lists the destinations and selects the first, so the table is never left empty
    data.insertDestination(data.name("keep"), "K", null);
    name = data.name("d");
  }

  @After
  public void tearDown() throws Exception {
    data.close();
  }

  /**
   * Sends the whole form for name with sender comp ID S1, direction OUT and hide fixed.
   */
  private String post(TestWebApp app, String action, String compID, String translator) throws Exception {
    return app.post(PAGE, "destinationBean.action", action, "destinationBean.name", name, "destinationBean.compID", compID,
        "destinationBean.senderCompID", "S1", "destinationBean.orderDirection", "OUT", "destinationBean.translatorClass", translator,
        "destinationBean.hide", "true");
  }

  /**
   * Returns the first value of the given column for name, or null when no row exists, which the
   * asserts on an absent destination rely on; the column is spliced into the SQL while the name is
   * bound.
   */
  private String column(String column) throws Exception {
    return data.first("SELECT " + column + " FROM remotetable WHERE destname = ?", name);
  }

  @Test
  public void createReplaceAndDelete() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");

    // Only the name is sent, so the missing target comp ID must be reported and no row written.
    String page = app.post(PAGE, "destinationBean.action", "Create/Replace", "destinationBean.name", name);
    assertTrue(page, page.contains("A required field is missing or invalid."));
    assertTrue(page, page.contains("Target comp ID (required)"));
    assertNull(column("destname"));

    page = post(app, "Create/Replace", "C1", "a.T");
    assertTrue(page, page.contains("Created destination " + name + "."));
    assertEquals("C1", column("compid"));
    // The posted hide value true is stored as 1.
    assertEquals("1", column("hide"));

    page = post(app, "Create/Replace", "C2", "a.T");
    // An unconfirmed Create/Replace on an existing name only asks, and compid keeps C1 until
    // Confirm Replace.
    assertTrue(page, page.contains("Are you sure you want to replace existing destination " + name + "?"));
    assertEquals("C1", column("compid"));
    page = post(app, "Confirm Replace", "C2", "a.T");
    assertTrue(page, page.contains("Replaced destination " + name + "."));
    assertEquals("C2", column("compid"));

    page = post(app, "Delete", "C2", "a.T");
    assertTrue(page, page.contains("Are you sure you want to delete destination " + name + "?"));
    assertEquals(name, column("destname"));
    page = post(app, "Confirm Delete", "C2", "a.T");
    assertTrue(page, page.contains("Deleted destination " + name + "."));
    assertNull(column("destname"));
  }

  @Test
  public void indigoChangesOnlyTheTranslatorClass() throws Exception {
    data.insertDestination(name, "C1", "old.T");
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");

    String page = post(app, "Confirm Replace", "C9", "new.T");
    assertTrue(page, page.contains("Replaced destination " + name + "."));
    // Indigo posted C9 as well, yet only the translator class is written and compid stays C1.
    assertEquals("new.T", column("translatorclass"));
    assertEquals("C1", column("compid"));

    page = post(app, "Confirm Delete", "C1", "new.T");
    assertTrue(page, page.contains("Access denied."));
    assertEquals(name, column("destname"));

    // Points name at a destination that does not exist so post and column act on it, and restores
    // it afterwards.
    String other = name;
    name = data.name("new");
    page = post(app, "Create/Replace", "C1", "new.T");
    assertTrue(page, page.contains("Access denied creating new destination " + name));
    assertNull(column("destname"));
    name = other;
  }

  @Test
  public void deployTranslatorSource() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    // The unique suffix gives each run its own package, so the class file checked below cannot be
    // left over from an earlier run.
    String pkg = "destt.t" + data.suffix;
    String source = "package " + pkg + ";\n\npublic class DesttTranslator {\n}\n";

    String page = app.postFile(PAGE, "destinationBean.translatorJavaFile", "DesttTranslator.java", source.getBytes("UTF-8"),
        "destinationBean.action", "Deploy");
    // The quotes around the class name come back HTML-escaped as &#039;.
    assertTrue(page, page.contains("Deployed Java file &#039;" + pkg + ".DesttTranslator&#039;."));
    assertTrue(page, page.contains("name=\"destinationBean.translatorClass\" value=\"" + pkg + ".DesttTranslator\""));
    // The package becomes directories, for example destt.tX gives
    // classes/destt/tX/DesttTranslator.class.
    File classFile = new File(System.getProperty("jboss.root.dir"), "lib/plugin.war/classes/" + pkg.replace('.', '/') + "/DesttTranslator.class");
    assertTrue(classFile.toString(), classFile.isFile());

    page = app.postFile(PAGE, "destinationBean.translatorJavaFile", "DesttBroken.java", "public class DesttBroken { int x = ; }".getBytes("UTF-8"),
        "destinationBean.action", "Deploy");
    assertTrue(page, page.contains("Unable to deploy Java file."));
  }
}
