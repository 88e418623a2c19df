/*
 * Requests the snoop page with a query parameter and checks that it echoes the parameters, the
 * headers and a remote-port field. It then toggles the Header Data section twice in the same
 * session. The state holds between requests: the first toggle hides User-Agent and offers Expand,
 * and the second shows User-Agent again and offers Collapse.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * Snoop shows the request, and a section collapses and expands by toggle.
 */
public class SnoopServletTest {

  @Test
  public void showsTheRequestAndTogglesASection() throws Exception {
    TestWebApp app = new TestWebApp();
    String page = app.get("/aldavio/config/snoop/?envsnoop=snoopvalue");
    assertTrue(page, page.contains("envsnoop") && page.contains("snoopvalue"));
    assertTrue(page, page.contains("Header Data") && page.contains("User-Agent"));
    assertTrue(page, page.contains("remoteAuthenticationPort"));

    page = app.get("/aldavio/config/snoop/?toggle=Header+Data");
    assertTrue(page, page.contains("toggle=Header+Data\">Expand</A>"));
    assertFalse(page, page.contains("User-Agent"));

    page = app.get("/aldavio/config/snoop/?toggle=Header+Data");
    assertTrue(page, page.contains("toggle=Header+Data\">Collapse</A>"));
    assertTrue(page, page.contains("User-Agent"));
  }
}
