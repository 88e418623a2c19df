/*
 * Checks that the web admin page needs a login, lists the apps, stops and starts Trade Monitor,
 * and links its log to the log viewer. act polls because the start or stop command runs apart from
 * the request. The keepFiles rule covers data/run and data/logs, which these runs touch.
 */
package com.brirador.web.webadmin;

import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The web admin page: pick an app, start and stop it (through the stand-in `super`), and open its
 * log in the log viewer.
 */
public class WebAdminServletTest {

  private static final String PAGE = "/aldavio/config/webadmin/";

  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("data/run", "data/logs");

  /** Posts the action, then reloads the page until the app is in the state (the command runs apart). */
  private String act(TestWebApp app, String action, String state) throws Exception {
    // Reloads up to 50 times, 100 ms apart (about five seconds), until the state shows in bold. It
    // returns the last page either way, so callers assert the state themselves.
    String page = app.post(PAGE, "webAdminBean.selectedAppAction", action);
    for (int i = 0; i < 50 && !page.contains("<b>" + state + "</b>"); i++) {
      Thread.sleep(100);
      page = app.get(PAGE);
    }
    return page;
  }

  @Test
  public void startAndStopAnAppAndReadItsLog() throws Exception {
    TestWebApp app = new TestWebApp();
    app.get(PAGE);
    assertTrue("no login, so the login page", app.location.endsWith("/aldavio/config/login"));

    app.login("aldavio", "aldavio");
    String page = app.post(PAGE, "webAdminBean.selectedAppName", "Trade Monitor");
    assertTrue(page, page.contains("Basket Server") && page.contains("Sell FIX Engine"));
    assertTrue(page, page.contains("Trade Monitor is"));

    page = act(app, "stop", "stopped");
    assertTrue(page, page.contains("<b>stopped</b>"));
    page = act(app, "start", "running");
    assertTrue(page, page.contains("<b>running</b>"));

    // Any trailing slash is dropped from jboss.root.dir, so joining it with /data/logs gives a
    // single slash.
    String log = System.getProperty("jboss.root.dir").replaceAll("/$", "") + "/data/logs/trademonitor/tm.log";
    page = app.post(PAGE, "webAdminBean.selectedAppName", "Trade Monitor");
    assertTrue("picking the app lists its logs anew: " + page, page.contains(">tm.log</a>"));
    // The link is compared in lower case, so hex digits of either case in the encoded path match.
    assertTrue(page, page.toLowerCase().contains(("/aldavio/config/showlog/?fileName=" + URLEncoder.encode(log, "UTF-8")).toLowerCase()));
    page = app.get("/aldavio/config/showlog/?fileName=" + URLEncoder.encode(log, "UTF-8"));
    assertTrue(page, page.contains("tm started (stand-in)"));

    // Stops the app again so the test ends with it stopped.
    page = act(app, "stop", "stopped");
    assertTrue(page, page.contains("<b>stopped</b>"));
  }
}
