/*
 * Posts a cs configuration XML whose port is made unique with System.nanoTime, then reads it back
 * in a fresh session, so the value must come from storage. The GLOBAL cs.configuration row is
 * handed to TestRows.keep.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertTrue;

import com.brirador.web.TestRows;
import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * Viewing and replacing the CS configuration.
 */
public class CSConfigServletTest {

  private static final String PAGE = "/aldavio/config/cs_config/";

  @Test
  public void replacesAndShowsTheXml() throws Exception {
    try (TestRows rows = new TestRows("cs")) {
      rows.keep("config", "user_id = 'GLOBAL' AND type = ?", "cs.configuration");
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      String xml = "<cs><server port=\"" + System.nanoTime() + "\"/></cs>";
      String page = app.post(PAGE, "action", "update", "config", xml);
      assertTrue(page, page.contains("Update Complete"));
      TestWebApp other = new TestWebApp();
      other.login("aldavio", "aldavio");
      page = other.get(PAGE);
      // The page shows the XML escaped, so <, > and the double quote are turned into &lt;, &gt;
      // and &#034; before the search.
      assertTrue(page, page.contains(xml.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&#034;")));
    }
  }
}
