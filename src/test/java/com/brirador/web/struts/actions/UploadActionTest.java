/*
 * Posts customers files to the upload action and checks its messages. The first line is the
 * header, and each other line holds SubID, CompID, Customer and Account, separated by commas.
 * Saved rows are checked on the customer list page and then deleted through ConfigUtil.
 */
package com.brirador.web.struts.actions;

import static org.junit.Assert.assertTrue;

import com.brirador.utils.properties.ConfigUtil;
import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * Uploading a customers file: its lines are saved; no file and a bad line give their errors.
 */
public class UploadActionTest {

  private static final String UPLOAD = "/aldavio/config/customer/upload.do";

  @Test
  public void savesEveryLineAfterTheHeader() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.postFile(UPLOAD, "theFile", "customers.txt",
        "SubID,CompID,Customer,Account\nstrutsU1,COMPU,CustU1,AccU1\nstrutsU2,COMPU,CustU2,AccU2\n".getBytes("UTF-8"));
    assertTrue(page, page.contains("The customer accounts were uploaded."));

    page = app.get("/aldavio/config/customer/customerMain.do");
    assertTrue(page, page.contains("<td>strutsU1</td>") && page.contains("<td>AccU2</td>"));
    ConfigUtil db = ConfigUtil.getDefaultInstance();
    db.deleteCustomerAccountInfo("strutsU1", "COMPU", "CustU1", "AccU1");
    db.deleteCustomerAccountInfo("strutsU2", "COMPU", "CustU2", "AccU2");
  }

  @Test
  public void aBlankLineIsSkipped() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.postFile(UPLOAD, "theFile", "customers.txt",
        "SubID,CompID,Customer,Account\nstrutsU3,COMPU,CustU3,AccU3\n\n".getBytes("UTF-8"));
    // The row is deleted before the assertion, so it is removed even when the assertion fails.
    ConfigUtil.getDefaultInstance().deleteCustomerAccountInfo("strutsU3", "COMPU", "CustU3", "AccU3");
    assertTrue(page, page.contains("The customer accounts were uploaded."));
  }

  @Test
  public void noFileAndABadLineShowTheirErrors() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    // An empty file name with no bytes counts as no file chosen. Below, a line with only two of
    // the four fields makes the whole upload fail.
    String page = app.postFile(UPLOAD, "theFile", "", new byte[0]);
    assertTrue(page, page.contains("Choose a file to upload."));

    page = app.postFile(UPLOAD, "theFile", "customers.txt", "SubID,CompID,Customer,Account\nstrutsBad,COMPU\n".getBytes("UTF-8"));
    assertTrue(page, page.contains("The customer accounts could not be uploaded:"));
  }
}
