/*
 * Checks the change-history download with the jar absent, expecting a message, and present,
 * expecting its exact bytes as an attachment.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * Downloading the change-history jar through /config/download_change_history.
 */
public class DownloadChangeHistoryServletTest {

  private static final String PAGE = "/aldavio/config/download_change_history";

  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("lib/external.war");

  @Test
  public void downloadTheJarOrSayThereIsNone() throws Exception {
    File jar = new File(System.getProperty("jboss.root.dir"), "lib/external.war/change_history.jar");
    // The return value is ignored, so the test starts without a jar whether or not one existed.
    jar.delete();
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.get(PAGE);
    assertTrue(page, page.contains("value=\"Download Change History\""));
    page = app.post(PAGE, "action", "download");
    assertTrue(page, page.contains("No change history file exists."));

    // mkdirs covers a root where lib/external.war does not exist yet.
    jar.getParentFile().mkdirs();
    // Begins with the zip local-header signature PK 3 4 but is not a full archive; the servlet
    // must send it back byte for byte.
    byte[] content = {'P', 'K', 3, 4, 1, 2, 3};
    Files.write(jar.toPath(), content);
    app.post(PAGE, "action", "download");
    assertEquals("attachment; filename=change_history.jar;", app.contentDisposition);
    assertArrayEquals(content, app.body);
  }
}
