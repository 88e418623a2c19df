/*
 * Drives the connections page of the running web app over HTTP against the engines that Engines
 * starts, and checks the rows and messages the page renders. Each test logs in and waits through
 * Engines.connected until no engine shows DOWN before it reads the page. The first test stops the
 * engines and brings them back, so other tests rely on Engines starting them again.
 */
package com.brirador.web.cameron;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The connection statistics page, through the running web app and the stand-in FIX engines.
 */
public class ConnectionsServletTest {

  private static final String PAGE = "/aldavio/config/connections/";

  /**
   * Builds the pattern from the arguments without quoting, so color, status and blocked may be
   * patterns themselves; the sell checks pass "#[0-9A-F]{6}" and "\\w+" to ignore the session's
   * state and test only the blocked cell. The five cells must follow one another, with only
   * whitespace between them.
   */
  private static boolean hasRow(String page, String target, String sender, String color, String status, String blocked) {
    return Pattern.compile("<td>" + target + "</td>\\s*<td>" + sender + "</td>\\s*<td style=\"background-color:" + color + "\">"
        + status + "</td>\\s*<td>" + blocked + "</td>").matcher(page).find();
  }

  @Test
  public void stoppedEngineShowsDownAndTheAppReconnects() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    Engines.connected(app);
    String page = app.get(PAGE);
    assertTrue(page, page.contains("<td>BROKERA</td>") && page.contains("<td>BROKERB</td>") && page.contains("<td>CLIENTA</td>"));

    // Engines.stop clears the shared engine, so the next Engines.connected starts a new one and
    // the app must reconnect by itself.
    Engines.stop();
    page = app.get(PAGE);
    assertTrue(page, page.contains("The buy engine is DOWN.") && page.contains("The sell engine is DOWN."));

    // Waits up to 40 seconds, polling the page every half second, until neither DOWN message is
    // shown.
    Engines.connected(app);
    page = app.get(PAGE);
    assertFalse(page, page.contains("engine is DOWN"));
    assertTrue(page, page.contains("<td>CLIENTA</td>"));
  }

  @Test
  public void helpACommandOnTheChosenSessionAndATypedCommand() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    Engines.connected(app);

    String page = app.post(PAGE, "source", "buy", "action", "help");
    assertTrue(page, page.contains("s_connect all|#n"));

    // row 1 is BROKERB, session #2; command 3 is s_drop and command 0 s_connect
    page = app.post(PAGE, "source", "buy", "action", "command", "commandIndex", "3", "selectedRows", "1");
    assertTrue(page, hasRow(page, "BROKERB", "ALDAVIOBUY", "#FF0000", "DOWN", "N"));
    page = app.post(PAGE, "source", "buy", "action", "command", "commandIndex", "0", "selectedRows", "1");
    assertTrue(page, page.contains("Session #2 logged on."));
    assertTrue(page, hasRow(page, "BROKERB", "ALDAVIOBUY", "#009900", "UP", "N"));

    // The execute action sends the typed text from the sell side's commandInput field rather than
    // a command picked by index.
    page = app.post(PAGE, "source", "sell", "action", "execute", "sellConnectionsBean.commandInput", "s_block #1");
    assertTrue(page, page.contains("Session #1 blocked."));
    assertTrue(page, hasRow(page, "CLIENTA", "ALDAVIOSELL", "#[0-9A-F]{6}", "\\w+", "Y"));
    page = app.post(PAGE, "source", "sell", "action", "execute", "sellConnectionsBean.commandInput", "s_unblock #1");
    assertTrue(page, hasRow(page, "CLIENTA", "ALDAVIOSELL", "#[0-9A-F]{6}", "\\w+", "N"));
  }
}
