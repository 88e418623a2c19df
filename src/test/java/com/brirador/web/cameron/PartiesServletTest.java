/*
 * Exercises the parties page and its editors: each test logs in, waits for the engines through
 * Engines.connected, and posts forms whose source and action fields name the form and the step. It
 * then checks both the returned HTML and the configuration XML the engine now holds. rowOf, field
 * and party scrape that HTML and XML with plain string searches and regexes, so they depend on the
 * exact markup, such as attribute order and quoting. New parties get a System.nanoTime suffix so
 * that runs do not reuse a CompID, and a second TestWebApp keeps its own cookies and so its own
 * session.
 */
package com.brirador.web.cameron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import fixengine.FixEngineStandIn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The FIX parties page and its editors, through the running web app and the stand-in FIX
 * engines, whose configuration each save must reach.
 */
public class PartiesServletTest {

  private static final String PAGE = "/aldavio/config/parties/";

  /** The index of the row of a side's party list that shows the remote CompID, or -1. */
  private static int rowOf(String page, String side, String compid) {
    // The search starts at the side's form, so a buy row and a sell row with the same CompID are
    // not confused; if that form is absent, indexOf gives -1 and substring throws.
    String form = page.substring(page.indexOf("name=\"" + side + "PartiesForm\""));
    form = form.substring(0, form.indexOf("</form>"));
    // Splitting on "<tr>" gives one piece per row. A piece counts only if it has both the CompID
    // cell and a selectedRows input, whose value is returned, so header rows are skipped.
    for (String row : form.split("<tr>")) {
      Matcher m = Pattern.compile("name=\"selectedRows\" value=\"(\\d+)\"").matcher(row);
      if (row.contains("<td>" + compid + "</td>") && m.find()) return Integer.parseInt(m.group(1));
    }
    return -1;
  }

  /** The value of a text field of an editor. */
  private static String field(String page, String name) {
    // Pattern.quote is needed because names such as DestinationBean.compid contain dots. The value
    // attribute must come right after the name, and the first match wins.
    Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"").matcher(page);
    return m.find() ? m.group(1) : null;
  }

  /** The element of the party with the remote CompID in an engine's configuration. */
  private static String party(String xml, String compid) {
    // From the compid attribute the method walks back to the nearest "<Party " and forward to the
    // next "</Party>"; the closing tag is left out of the result.
    int at = xml.indexOf("compid=\"" + compid + "\"");
    if (at < 0) return null;
    return xml.substring(xml.lastIndexOf("<Party ", at), xml.indexOf("</Party>", at));
  }

  private static String saveBasic(TestWebApp app, String compid, String host, String port, String localPort, String... more) throws Exception {
    // These 16 entries fill the basic editor with local CompID ALDAVIOTEST and FIX 4.4. The pairs
    // in more are appended after them, so with one extra pair all holds 18 entries.
    String[] fields = {"source", "edit_party_basic", "action", "execute", "DestinationBean.compid", compid, "DestinationBean.host", host,
        "DestinationBean.port", port, "DestinationBean.localCompid", "ALDAVIOTEST", "DestinationBean.localPort", localPort,
        "DestinationBean.fixVersion", "4.4"};
    String[] all = new String[fields.length + more.length];
    System.arraycopy(fields, 0, all, 0, fields.length);
    System.arraycopy(more, 0, all, fields.length, more.length);
    return app.post(PAGE, all);
  }

  @Test
  public void basicEditorAddsAPartyAndModifiesIt() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    FixEngineStandIn engine = Engines.connected(app);
    String compid = "CAMADD" + System.nanoTime();

    String page = app.get(PAGE);
    assertTrue(page, rowOf(page, "buy", "BROKERB") >= 0 && rowOf(page, "sell", "CLIENTA") >= 0);
    // The add action opens an empty basic editor for the sell side, so the CompID field is present
    // with an empty value.
    page = app.post(PAGE, "source", "parties", "action", "add", "buyOrSell", "sell");
    assertEquals(page, "", field(page, "DestinationBean.compid"));
    page = saveBasic(app, compid, "first.localhost", "9911", "5031");
    assertTrue(page, rowOf(page, "sell", compid) >= 0);
    String saved = party(engine.getSell().getConfigurationData(), compid);
    // A basic save writes a plain SocketAdapter element into the party.
    assertTrue(saved, saved.contains("hostname=\"first.localhost\" port=\"9911\"") && saved.contains("<SocketAdapter "));

    // a new login reads it back from the engine and modifies it
    TestWebApp other = new TestWebApp();
    other.login("indigo", "indigo");
    page = other.get(PAGE);
    page = other.post(PAGE, "source", "parties", "action", "modify", "buyOrSell", "sell", "selectedRows", "" + rowOf(page, "sell", compid));
    assertEquals("first.localhost", field(page, "DestinationBean.host"));
    assertEquals("5031", field(page, "DestinationBean.localPort"));
    assertEquals("ALDAVIOTEST", field(page, "DestinationBean.localCompid"));
    // Setting advancedType makes the save write an AdvancedSocketAdapter in place of the
    // SocketAdapter, as the next checks show.
    saveBasic(other, compid, "second.localhost", "9912", "5032", "DestinationBean.advancedType", "true");
    saved = party(engine.getSell().getConfigurationData(), compid);
    assertTrue(saved, saved.contains("hostname=\"second.localhost\" port=\"9912\""));
    assertTrue(saved, Pattern.compile("<AdvancedSocketAdapter [^>]*port=\"5032\"").matcher(saved).find());
    assertFalse(saved, saved.contains("<SocketAdapter "));
  }

  @Test
  public void advancedEditorSavesEveryFieldAndKeepsTheRestOfTheParty() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    FixEngineStandIn engine = Engines.connected(app);
    String page = app.get(PAGE);
    page = app.post(PAGE, "source", "parties", "action", "advanced", "buyOrSell", "buy", "selectedRows", "" + rowOf(page, "buy", "BROKERA"));
    // the connection edited is the party's first one
    String before = party(engine.getBuy().getConfigurationData(), "BROKERA");
    // Only the first SocketConnection's hostname is taken, and it must match what the advanced
    // editor shows.
    Matcher first = Pattern.compile("<SocketConnection [^>]*hostname=\"([^\"]*)\"").matcher(before);
    assertTrue(before, first.find());
    assertEquals(first.group(1), field(page, "SocketConnection.hostname"));

    // The name of the Class field is read from the page rather than written here, and it is reused
    // for the post and for the later check.
    Matcher classField = Pattern.compile("<td>Class</td><td>\\s*<input type=\"text\" name=\"([^\"]+)\"").matcher(page);
    assertTrue(page, classField.find());
    String n = "" + System.nanoTime();
    // "Zürich" tests that non-ASCII text survives the UTF-8 form post into the engine's XML and
    // back into the editor.
    app.post(PAGE, "source", "edit_party", "action", "execute", "Party.compid", "BROKERA", "Party.side", "buy",
        "Party.needClientAuth", "false", classField.group(1), "com.example.Party" + n, "Party.locationid", "Zürich " + n,
        "Session.heartbeat", "45", "SocketConnection.hostname", n + ".localhost", "SocketAdapter.port", "5015");
    String saved = party(engine.getBuy().getConfigurationData(), "BROKERA");
    assertTrue(saved, saved.contains("class=\"com.example.Party" + n + "\""));
    assertTrue(saved, saved.contains("locationid=\"Zürich " + n + "\""));
    // The edited hostname must come before the backup connection's, so the save replaced the first
    // connection in place rather than adding one.
    assertTrue(saved, saved.indexOf("hostname=\"" + n + ".localhost\"") < saved.indexOf("hostname=\"backup.brokera.localhost\""));
    // The task, the schedule includes and excludes, and the event list are not fields of the
    // editor, yet the save must keep them.
    assertTrue(saved, saved.contains("<Task class=\"com.cameronsystems.fix.task.StartTask\" id=\"start\" refid=\"weekdays\"/>"));
    assertTrue(saved, saved.contains("<Include id=\"monday-to-friday\"/>") && saved.contains("<Exclude id=\"holidays\"/>"));
    assertTrue(saved, saved.contains("<EventList id=\"events\"/>"));

    TestWebApp other = new TestWebApp();
    other.login("indigo", "indigo");
    page = other.get(PAGE);
    page = other.post(PAGE, "source", "parties", "action", "advanced", "buyOrSell", "buy", "selectedRows", "" + rowOf(page, "buy", "BROKERA"));
    assertEquals("com.example.Party" + n, field(page, classField.group(1)));
    assertEquals("Zürich " + n, field(page, "Party.locationid"));
    assertEquals(n + ".localhost", field(page, "SocketConnection.hostname"));
    assertEquals("45", field(page, "Session.heartbeat"));
  }

  @Test
  public void deleteRemovesTheChosenParties() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    FixEngineStandIn engine = Engines.connected(app);
    String one = "CAMDELA" + System.nanoTime();
    String two = "CAMDELB" + System.nanoTime();
    app.get(PAGE);
    app.post(PAGE, "source", "parties", "action", "add", "buyOrSell", "buy");
    saveBasic(app, one, "one.localhost", "9921", "5041");
    app.post(PAGE, "source", "parties", "action", "add", "buyOrSell", "buy");
    String page = saveBasic(app, two, "two.localhost", "9922", "5042");

    // Two selectedRows values are sent, in the reverse order of adding; both parties must go while
    // BROKERB stays, in the page and in the engine.
    page = app.post(PAGE, "source", "parties", "action", "delete", "buyOrSell", "buy",
        "selectedRows", "" + rowOf(page, "buy", two), "selectedRows", "" + rowOf(page, "buy", one));
    assertEquals(page, -1, rowOf(page, "buy", one));
    assertEquals(page, -1, rowOf(page, "buy", two));
    assertTrue(page, rowOf(page, "buy", "BROKERB") >= 0);
    String xml = engine.getBuy().getConfigurationData();
    assertTrue(xml, party(xml, one) == null && party(xml, two) == null && party(xml, "BROKERB") != null);
  }

  @Test
  public void deleteWithNoRowChosenShowsTheList() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    Engines.connected(app);
    app.get(PAGE);
    // With no selectedRows, the delete still answers 200 and shows the list instead of an error.
    String page = app.post(PAGE, "source", "parties", "action", "delete", "buyOrSell", "buy");
    assertEquals(page, 200, app.status);
    assertTrue(page, rowOf(page, "buy", "BROKERB") >= 0);
  }

  @Test
  public void aSaveTheEngineDoesNotTakeShowsTheSideDown() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    Engines.connected(app);
    app.get(PAGE);
    app.post(PAGE, "source", "parties", "action", "add", "buyOrSell", "sell");
    // The engines are stopped after the editor is open, so the save cannot reach the sell engine
    // and the page must report that side as DOWN.
    Engines.stop();
    String page = saveBasic(app, "CAMLOST" + System.nanoTime(), "lost.localhost", "9931", "5051");
    assertTrue(page, page.contains("The sell engine is DOWN."));
  }
}
