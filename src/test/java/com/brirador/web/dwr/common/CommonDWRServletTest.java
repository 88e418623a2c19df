package com.brirador.web.dwr.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.lang.reflect.Field;

import org.junit.Test;

public class CommonDWRServletTest {

  @Test
  public void beforeAnyLoginADwrRequestGoesToTheLoginPage() throws Exception {
    TestWebApp app = new TestWebApp();
    // The gate is the app's one CommonDBLayer, which the first login creates: put the app back
    // in the state before any login for this request.
    Field field = TestWebApp.webAppClassLoader().loadClass(CommonDBLayer.class.getName()).getDeclaredField("commonDBLayer");
    field.setAccessible(true);
    Object layer = field.get(null);
    field.set(null, null);
    try {
      app.get("/aldavio/dwr/interface/CreateManager.js");
      assertEquals(302, app.status);
      assertTrue(app.location, app.location.endsWith("/aldavio/config/login"));
    } finally {
      field.set(null, layer);
    }
    app.login("aldavio", "aldavio");
    assertTrue(app.get("/aldavio/dwr/interface/CreateManager.js").contains("CreateManager.createDestination = function"));
  }
}
