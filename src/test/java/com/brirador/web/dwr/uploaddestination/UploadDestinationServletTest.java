/*
 * Posts CSV files to the upload servlet as a multipart file field and checks the batch page it
 * renders. The first line is a header, and each data line becomes a row of inputs with ids r0, r1
 * and so on. A line with too few columns gives a 500 problem page.
 */
package com.brirador.web.dwr.uploaddestination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import org.junit.Before;
import org.junit.Test;

public class UploadDestinationServletTest {

  private TestWebApp app;

  @Before
  public void login() throws Exception {
    app = new TestWebApp();
    app.login("aldavio", "aldavio");
  }

  @Test
  public void uploadShowsTheParsedRowsOnTheBatchPage() throws Exception {
    // A quoted name is shown without its quotes. Flags come in either case, and hide TRUE on the
    // second line shows as a checked box.
    String csv = "name,compid,sender,dir,queue,hide,group,subid,exdest,translator,onbehalf,deliverto,fixaccnt,unused\n"
        + "\"DWRT_CSV1\",C1,S1,IN,true,FALSE,G1,SUB1,EX1,a.B,OB1,DT1,FA1,x\n"
        + "DWRT_CSV2,C2,S2,OUT,false,TRUE,G2,SUB2,EX2,a.C,OB2,DT2,FA2,x\n";
    String page = app.postFile("/aldavio/config/uploadDestination", "destinationFile", "d.csv", csv.getBytes("UTF-8"));

    assertEquals(200, app.status);
    assertTrue(page, page.contains("id=\"r0.name\" value=\"DWRT_CSV1\""));
    assertTrue(page, page.contains("id=\"r0.fixAccnt\" value=\"FA1\""));
    assertTrue(page, page.contains("id=\"r1.name\" value=\"DWRT_CSV2\""));
    assertTrue(page, page.contains("id=\"r1.hide\" checked"));
    assertTrue(page, page.contains("CreateManager.createMassiveDestination"));
  }

  @Test
  public void aRowWithBlankLastColumnsIsShown() throws Exception {
    // Trailing empty columns still count, so the row is shown with an empty fixAccnt value.
    String page = app.postFile("/aldavio/config/uploadDestination", "destinationFile", "d.csv",
        "header\nDWRT_CSV3,C3,S3,IN,true,FALSE,G3,SUB3,EX3,a.D,OB3,DT3,,\n".getBytes("UTF-8"));

    assertEquals(200, app.status);
    assertTrue(page, page.contains("id=\"r0.name\" value=\"DWRT_CSV3\""));
    assertTrue(page, page.contains("id=\"r0.fixAccnt\" value=\"\""));
  }

  @Test
  public void aLineWithTooFewColumnsShowsAnError() throws Exception {
    // Three columns are too few, and the servlet answers with status 500 and its problem page.
    String page = app.postFile("/aldavio/config/uploadDestination", "destinationFile", "d.csv",
        "header\nDWRT_BAD,C1,S1\n".getBytes("UTF-8"));

    assertEquals(500, app.status);
    assertTrue(page, page.contains("Destination Upload Problem"));
  }
}
