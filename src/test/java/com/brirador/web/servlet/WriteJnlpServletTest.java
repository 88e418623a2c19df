/*
 * Exercises the write_jnlp page through a TestWebApp client, then reads back webstart/a.jnlp from
 * the folder named by the webappDir property to see what was written. The first test places a
 * uniquely named jar and a text file in lib/hotfix.war. It expects a redirect to login before
 * logging in and a GoodBye page after, and checks that only the jar appears as a relative href.
 * The second points fileName at a folder under data and expects a 403 with its jar absent. The
 * third checks that markup in fileName is escaped on the page.
 */
package com.brirador.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * WriteJnlpServlet rewrites the web app's webstart/a.jnlp with the jars of the hotfix folder, for a
 * logged-in user.
 */
public class WriteJnlpServletTest {

  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("lib/hotfix.war", "data/envtest-jnlp",
      "lib/aldavio.war/webstart/a.jnlp");

  @Test
  public void jnlpListsTheJarsOfTheFolder() throws Exception {
    // Started first, so the start's own keeping of the hotfix folder does not keep this test's jars
    TestWebApp app = new TestWebApp();
    File dir = new File(System.getProperty("jboss.root.dir"), "lib/hotfix.war");
    dir.mkdirs();
    // System.nanoTime makes the jar name unique, so a match in a.jnlp can only come from this run.
    String name = "envtest-" + System.nanoTime() + ".jar";
    Files.write(new File(dir, name).toPath(), new byte[] {1});
    // The .txt file sits beside the jar to show that only .jar names become entries.
    Files.write(new File(dir, "envtest-notes.txt").toPath(), new byte[] {1});
    String path = "/aldavio/config/write_jnlp/?fileName=" + URLEncoder.encode(dir.getAbsolutePath(), "UTF-8");

    app.get(path);
    assertEquals(302, app.status);
    assertTrue(app.location, app.location.endsWith("/aldavio/config/login"));

    app.login("indigo", "indigo");
    String page = app.get(path);
    assertTrue(page, page.contains("GoodBye"));
    String jnlp = new String(Files.readAllBytes(new File(System.getProperty("webappDir"), "webstart/a.jnlp").toPath()),
        StandardCharsets.UTF_8);
    assertTrue(jnlp, jnlp.contains("<jar href='../../hotfix/" + name + "'/>"));
    assertTrue(jnlp, !jnlp.contains("envtest-notes.txt"));
  }

  @Test
  public void listsNoFolderOutsideTheHotfixFolder() throws Exception {
    File dir = new File(System.getProperty("jboss.root.dir"), "data/envtest-jnlp");
    dir.mkdirs();
    Files.write(new File(dir, "envtest-other.jar").toPath(), new byte[] {1});

    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    app.get("/aldavio/config/write_jnlp/?fileName=" + URLEncoder.encode(dir.getAbsolutePath(), "UTF-8"));
    assertEquals(403, app.status);
    String jnlp = new String(Files.readAllBytes(new File(System.getProperty("webappDir"), "webstart/a.jnlp").toPath()),
        StandardCharsets.UTF_8);
    assertTrue(jnlp, !jnlp.contains("envtest-other.jar"));
  }

  @Test
  public void showsTheFileNameAsText() throws Exception {
    File dir = new File(System.getProperty("jboss.root.dir"), "lib/hotfix.war");
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    String page = app.get("/aldavio/config/write_jnlp/?fileName="
        + URLEncoder.encode(dir.getAbsolutePath() + "/<i>new</i>", "UTF-8"));
    assertTrue(page, page.contains("/&lt;i&gt;new&lt;/i&gt;"));
  }
}
