/*
 * Drives the running web app's show-log page over HTTP with a TestWebApp client. One test writes a
 * two-line log under data/logs/server. It checks that an anonymous request is redirected to the
 * login page, and that after login the page echoes the lines inside a PRE block. The other test
 * writes a file directly under data and expects a 403 with none of its text. Both written paths
 * are handed to keepFiles by the rule.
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
 * The log viewer shows the lines of a log of the web admin's apps to a logged-in user only.
 */
public class ShowLogServletTest {

  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("data/logs", "data/envtest-showlog.log");

  @Test
  public void showsTheLinesOfAFileAfterLogin() throws Exception {
    File file = new File(System.getProperty("jboss.root.dir"), "data/logs/server/envtest-showlog.log");
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), "first envtest line\nsecond envtest line\n".getBytes(StandardCharsets.UTF_8));
    // The absolute file path goes in as the fileName parameter, URL-encoded so separators and
    // spaces survive the query string.
    String path = "/aldavio/config/showlog/?fileName=" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8");

    TestWebApp app = new TestWebApp();
    app.get(path);
    assertEquals(302, app.status);
    assertTrue(app.location, app.location.endsWith("/aldavio/config/login"));

    app.login("indigo", "indigo");
    String page = app.get(path);
    assertTrue(page, page.contains("<PRE>first envtest line\nsecond envtest line\n</PRE>"));
  }

  @Test
  public void showsNoFileOutsideTheLogs() throws Exception {
    File file = new File(System.getProperty("jboss.root.dir"), "data/envtest-showlog.log");
    Files.write(file.toPath(), "envtest line\n".getBytes(StandardCharsets.UTF_8));

    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    String page = app.get("/aldavio/config/showlog/?fileName=" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
    assertEquals(403, app.status);
    assertTrue(page, !page.contains("envtest line"));
  }
}
