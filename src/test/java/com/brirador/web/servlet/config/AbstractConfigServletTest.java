/*
 * Stores one properties set, logs in and posts select_user with a selected_index that is not a
 * number. It then expects the error page to carry its heading, the exception class and the bad
 * value. The try-with-resources closes the PropertiesTestData after the checks.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * An error that escapes a config servlet shows the error page.
 */
public class AbstractConfigServletTest {

  @Test
  public void uncaughtErrorShowsOopsPageWithItsMessage() throws Exception {
    try (PropertiesTestData data = new PropertiesTestData()) {
      data.insertSet(data.name("oops"), "client", "A", "1");
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      String page = app.post("/aldavio/config/edit_properties/", "selectedPage", "1", "action", "select_user",
          "selected_index", "notanumber");
      assertTrue(page, page.contains("An error occurred"));
      assertTrue(page, page.contains("java.lang.NumberFormatException"));
      assertTrue(page, page.contains("notanumber"));
    }
  }
}
