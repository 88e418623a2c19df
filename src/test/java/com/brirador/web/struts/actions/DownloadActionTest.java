/*
 * Saves one account through ConfigUtil, downloads the accounts file, and checks its content type,
 * header line and account line, then deletes the account. Lines end with the platform line
 * separator, so the expected text is built with line.separator rather than a fixed newline.
 */
package com.brirador.web.struts.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.utils.properties.ConfigUtil;
import com.brirador.web.TestWebApp;

import org.junit.Test;

/**
 * Downloading the customer accounts as customers.txt.
 */
public class DownloadActionTest {

  @Test
  public void downloadsTheAccountsWithTheirHeader() throws Exception {
    ConfigUtil db = ConfigUtil.getDefaultInstance();
    db.saveCustomerAccountInfo("strutsD1", "COMPD", "CustD", "AccD");
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");

    String file = app.get("/aldavio/config/customer/download.do");
    assertEquals(200, app.status);
    assertEquals("APPLICATION/OCTET-STREAM", app.contentType);
    assertTrue(file, file.startsWith("SubID,CompID,Customer,Account" + System.getProperty("line.separator")));
    assertTrue(file, file.contains("strutsD1,COMPD,CustD,AccD" + System.getProperty("line.separator")));
    db.deleteCustomerAccountInfo("strutsD1", "COMPD", "CustD", "AccD");
  }
}
