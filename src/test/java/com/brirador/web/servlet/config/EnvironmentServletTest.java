/*
 * Drives the environment settings page as aldavio: an update stores the form, writes the client
 * jars into the JNLP and, for a memory given in megabytes, rewrites the topic size in
 * standalone.xml. Revert reloads the stored settings into the form. The files an update touches
 * are listed in the keepFiles rule, and setUp passes the GLOBAL environment row to TestRows.keep.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestRows;
import com.brirador.web.TestWebApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The environment settings page: view, update (Ant and standalone.xml), revert.
 */
public class EnvironmentServletTest {

  private static final String PAGE = "/aldavio/config/environment/";

  /**
   * Drops one trailing slash from jboss.root.dir, the value posted as db.server.home and used as
   * the base of every file read.
   */
  private static String root() {
    String root = System.getProperty("jboss.root.dir");
    return root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
  }

  private static String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(root(), path).toPath()), StandardCharsets.UTF_8);
  }

  private static final String STANDALONE = "bin/jboss/standalone/configuration/standalone.xml";

  @Rule
  public final ExternalResource files = TestWebApp.keepFiles(STANDALONE, "bin/scripts/jnlp.properties", "lib/hotfix.war", "lib/client.war",
      "lib/aldavio.war/webstart/client.jnlp");

  /** Keeps the stored settings, which an update replaces. */
  private TestRows rows;

  @Before
  public void setUp() throws Exception {
    rows = new TestRows("env");
    rows.keep("config", "user_id = 'GLOBAL' AND type = ?", "environment.global");
  }

  @After
  public void tearDown() throws Exception {
    rows.close();
  }

  /**
   * Posts an Update with this root as database home, localhost for both box addresses and the
   * given memory and client jars; only memory and jars vary between tests.
   */
  private String update(TestWebApp app, String memory, String extJars) throws Exception {
    return app.post(PAGE, "environmentBean.action", "Update",
        "environmentBean.properties.db.server.home", root(),
        "environmentBean.properties.db.box.ip", "localhost",
        "environmentBean.properties.fix.box.ip", "localhost",
        "environmentBean.properties.jboss.memory", memory,
        "environmentBean.properties.client.ext.jars", extJars);
  }

  @Test
  public void updateStoresRunsAntAndRewritesTheTopicSize() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.get(PAGE);
    assertEquals(200, app.status);
    assertTrue(page, page.contains("name=\"environmentBean.properties.db.server.home\""));

    // A memory size that changes from run to run, so the rewritten size cannot be a leftover.
    long mb = 100 + System.nanoTime() % 900;
    page = update(app, mb + "M", "envtest.jar");
    assertTrue(page, page.contains("Environment Updated"));
    // The topic size is three quarters of the memory in bytes, for example 200M gives 200 *
    // 1048576 * 3 / 4 = 157286400.
    assertTrue(read(STANDALONE), read(STANDALONE).contains("<max-size-bytes>" + (mb * 1024 * 1024 * 3 / 4) + "</max-size-bytes>"));
    // A second max-size-bytes of 10485760 is left as it was.
    assertTrue("the catch-all setting stays", read(STANDALONE).contains("<max-size-bytes>10485760</max-size-bytes>"));
    assertTrue("resolve-ext-jar-list wrote the JNLP", read("lib/aldavio.war/webstart/client.jnlp").contains("<jar href=\"envtest.jar\"/>"));

    // Revert reloads the stored settings over what the form sent.
    page = app.post(PAGE, "environmentBean.action", "Revert", "environmentBean.properties.jboss.memory", "999M");
    assertTrue(page, page.contains("value=\"" + mb + "M\""));
    assertFalse(page, page.contains("999M"));
  }

  @Test
  public void memoryNotInMegabytesLeavesStandaloneXml() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    // A megabyte update first puts standalone.xml in a known state to compare against.
    update(app, (100 + System.nanoTime() % 900) + "M", "envtest.jar");
    String before = read(STANDALONE);
    String page = update(app, "2G", "envtest.jar");
    assertTrue(page, page.contains("Environment Updated"));
    // A 2G memory is stored and reported as updated but leaves standalone.xml byte for byte
    // unchanged.
    assertEquals(before, read(STANDALONE));
    page = app.post(PAGE, "environmentBean.action", "Revert");
    assertTrue(page, page.contains("value=\"2G\""));
  }

  @Test
  public void onlyAldavioMayEnter() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    app.get(PAGE);
    // indigo is redirected to the console login page instead.
    assertTrue(app.location, app.location.endsWith("/aldavio/config/login"));
  }
}
