/*
 * Tests the security master page as aldavio against smftable. Each test logs in to a schema on the
 * page and empties the table before it runs, and close() in putBackTheTable returns the table's
 * rows afterwards. add() fills every field of one security. The tests cover paging, search, add,
 * edit and delete, export to CSV and import back, and the schema login, including how export and
 * import close the schema connection.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestRows;
import com.brirador.web.TestWebApp;

import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The security master screen: list, page and search; add, edit and delete; export and import;
 * the schema login. These tests own smftable and put back its rows.
 */
public class SMFServletTest {

  private static final String SMF = "/aldavio/config/smf/";

  private TestWebApp app;

  /**
   * Opened fresh for each test, with smftable registered through keep. The same object seeds rows
   * and queries the table directly.
   */
  private TestRows db;

  @Before
  public void login() throws Exception {
    db = new TestRows("smf");
    db.keep("smftable", "true");
    app = new TestWebApp();
    app.login("aldavio", "aldavio");
    // The screen starts with no schema connection: the user logs in to a schema first.
    app.post(SMF, "action", "login", "db_user_name", "aldavio", "db_password", "aldavio");
    // deleteAll empties the table, so every count below starts from zero.
    app.post(SMF, "action", "deleteAll");
  }

  @After
  public void putBackTheTable() throws Exception {
    db.close();
  }

  /**
   * Fills every column. The symbol doubles as the ticker, cusip is "C" plus the symbol and ric is
   * the symbol plus ".N". The region is posted under cckey:region.
   */
  private String add(String symbol, String displayName, String region) throws Exception {
    return app.post(SMF, "action", "add", "symbol", symbol, "cusip", "C" + symbol, "ric", symbol + ".N", "exchange", "NYSE",
        "ticker", symbol, "securitytype", "1", "sector", "Tech", "industry", "Software", "multiplier", "1",
        "exchangerate", "1", "currency", "USD", "ticksize", "1", "pricemultiplier", "1", "lotsize", "100",
        "displayname", displayName, "cckey:region", region);
  }

  @Test
  public void viewAllPagesForwardAndBackAndSearches() throws Exception {
    // Creates SMFP000 to SMFP149; %03d pads to three digits so they also sort in that order.
    for (int i = 0; i < 150; i++) {
      db.update("INSERT INTO smftable (symbol, displayname) VALUES (?, ?)", String.format("SMFP%03d", i), "Paged " + i);
    }
    String page = app.post(SMF, "action", "viewAll");
    // The first page holds 100 rows, indexes 0 to 99, so SMFP099 is shown and SMFP100 is not.
    assertTrue(page, page.contains("Securities 0 to 100 of 150"));
    assertTrue(page.contains(">SMFP099<") && !page.contains(">SMFP100<"));

    // Moving forward from the 0 to 100 window gives 100 to 150, the last 50 rows.
    page = app.post(SMF, "action", "viewOldForward", "beginpage", "0", "endpage", "100");
    assertTrue(page, page.contains("Securities 100 to 150 of 150"));
    assertTrue(page.contains(">SMFP149<") && !page.contains(">SMFP099<"));

    page = app.post(SMF, "action", "viewOldBackward", "beginpage", "100", "endpage", "150");
    assertTrue(page, page.contains("Securities 0 to 100 of 150"));

    // "P14" appears only in SMFP140 to SMFP149, ten symbols. SMFP014 contains "P01" and is left
    // out.
    page = app.post(SMF, "action", "searchSMF", "SearchSymbol", "P14");
    assertTrue(page, page.contains("Securities 0 to 10 of 10"));
    assertTrue(page.contains(">SMFP140<") && page.contains(">SMFP149<") && !page.contains(">SMFP014<"));
  }

  @Test
  public void addEditAndDeleteSymbols() throws Exception {
    add("SMFA", "Alpha Corp", "EMEA");
    add("SMFB", "Beta Corp", "APAC");
    String page = app.post(SMF, "action", "viewAll");
    assertTrue(page, page.contains(">SMFA<") && page.contains("Alpha Corp") && page.contains("EMEA"));

    page = add("", "No Symbol", "EMEA");
    assertTrue(page, page.contains("Insert Error. Make sure the data is entered according to the database rule."));

    // The failed insert above leaves status 3 behind; a good edit still returns to the list.
    page = app.get(SMF + "?action=update&symbol=SMFA");
    assertTrue(page, page.contains("Edit Symbol SMFA") && page.contains("value=\"Alpha Corp\""));
    // The edit post sends no symbol. It relies on the update request above having chosen SMFA.
    page = app.post(SMF, "action", "edit", "cusip", "C1", "ric", "SMFA.L", "exchange", "LSE", "ticker", "SMFA",
        "securitytype", "2", "sector", "Tech", "industry", "Software", "multiplier", "1", "exchangerate", "1",
        "currency", "GBP", "ticksize", "1", "pricemultiplier", "1", "lotsize", "10", "displayname", "Alpha plc",
        "cckey:region", "UK");
    assertFalse(page, page.contains("Edit Symbol"));
    assertTrue(page, page.contains("Alpha plc") && page.contains(">UK<") && page.contains("Securities 0 to 2 of 2"));

    // A delete that names no item removes nothing and still returns the list.
    page = app.post(SMF, "action", "delete");
    assertEquals(200, app.status);
    assertTrue(page, page.contains("Securities 0 to 2 of 2"));

    page = app.post(SMF, "action", "delete", "delete_item", "SMFA");
    assertTrue(page, page.contains("Securities 0 to 1 of 1") && page.contains(">SMFB<") && !page.contains(">SMFA<"));

    page = app.post(SMF, "action", "deleteAll");
    assertTrue(page, page.contains("Securities 0 to 0 of 0"));
  }

  @Test
  public void exportWritesTheCsvThatImportReadsBack() throws Exception {
    // The comma in the display name makes the export quote that field.
    add("SMFX", "Export, Inc.", "EMEA");
    add("SMFY", "Why Ltd", "");
    String csv = app.get(SMF + "?selectedPage=1&action=export");
    assertEquals(200, app.status);
    assertTrue(app.contentDisposition, app.contentDisposition.contains("filename=smf.csv"));
    // Lines end in CRLF. A header and the two securities give three lines.
    String[] lines = csv.split("\r\n");
    assertEquals(3, lines.length);
    assertTrue(lines[0], lines[0].startsWith("SYMBOL,CUSIP,RIC,EXCHANGE,TICKER,SECURITYTYPE,") && lines[0].endsWith(",REGION"));
    assertTrue(lines[1], lines[1].startsWith("SMFX,CSMFX,SMFX.N,NYSE,SMFX,1,") && lines[1].endsWith(",\"Export, Inc.\",EMEA"));

    // Export and import each close the schema connection: log in to it again before the next.
    app.post(SMF, "action", "login", "db_user_name", "aldavio", "db_password", "aldavio");
    // Adds a third row with securitytype 3 and display name Zed, and leaves every other field
    // empty, region included.
    String file = csv + "SMFZ,,,,,3,,,,,,,,,Zed,\r\n";
    String page = app.postFile(SMF + "?selectedPage=1", "smf_file", "smf.csv", file.getBytes("UTF-8"));
    // Import replaces the table: the two existing rows are deleted and all three CSV rows
    // inserted.
    assertTrue(page, page.contains("Deleted 2 records from SMF table<br>Inserted 3 records into SMF table"));

    app.post(SMF, "action", "login", "db_user_name", "aldavio", "db_password", "aldavio");
    page = app.post(SMF, "action", "viewAll");
    assertTrue(page, page.contains("Securities 0 to 3 of 3") && page.contains("Export, Inc.") && page.contains(">SMFZ<"));
    ResultSet rs = db.query("SELECT securitytype, region, cusip FROM smftable WHERE symbol = 'SMFZ'");
    assertTrue(rs.next());
    assertEquals(3, rs.getInt(1));
    // Empty CSV fields are stored as null, not as empty strings.
    assertEquals(null, rs.getString(2));
    assertEquals(null, rs.getString(3));

    // A first line that is not the column header is refused, and the count check after it shows
    // the table keeps its rows.
    page = app.postFile(SMF + "?selectedPage=1", "smf_file", "smf.csv", "not a header!\r\nx\r\n".getBytes("UTF-8"));
    assertTrue(page, page.contains("Not a column name: not a header!"));
    assertEquals("a failed import keeps the rows", "3", db.first("SELECT count(*) FROM smftable"));
  }

  @Test
  public void laterCallsWorkAfterAnExportAndAnImport() throws Exception {
    add("SMFE", "Exported", "EMEA");
    String csv = app.get(SMF + "?selectedPage=1&action=export");
    String page = app.post(SMF, "action", "viewAll");
    assertTrue(page, page.contains("Securities 0 to 1 of 1"));
    app.postFile(SMF + "?selectedPage=1", "smf_file", "smf.csv", csv.getBytes("UTF-8"));
    page = app.post(SMF, "action", "viewAll");
    assertTrue(page, page.contains("Securities 0 to 1 of 1"));
  }

  @Test
  public void exportAndImportNeedAnOpenSchemaConnection() throws Exception {
    // The first export closes the schema connection, so the second export finds none and asks for
    // a login.
    app.get(SMF + "?selectedPage=1&action=export");
    String page = app.get(SMF + "?selectedPage=1&action=export");
    assertTrue(page, page.contains("Please select a schema and log in again"));
  }

  @Test
  public void schemaLogin() throws Exception {
    // A second login replaces the open connection of the first.
    String page = app.post(SMF, "action", "login", "db_user_name", "aldavio", "db_password", "aldavio");
    assertFalse(page, page.contains("Invalid User Name and Password"));
    // A good login shows the schema name and the connection URL.
    assertTrue(page, page.contains("Schema aldavio on jdbc:oracle:thin:@localhost:5432:aldavio"));
    page = app.post(SMF, "action", "viewAll");
    assertTrue(page, page.contains("Securities 0 to 0 of 0"));

    // Choosing schema smf asks for that schema's login, and the wrong password is then refused.
    page = app.post(SMF, "action", "select schema", "schema", "smf");
    assertTrue(page, page.contains("Log in to schema smf"));
    page = app.post(SMF, "action", "login", "db_user_name", "smf", "db_password", "wrong");
    assertTrue(page, page.contains("Invalid User Name and Password"));
  }
}
