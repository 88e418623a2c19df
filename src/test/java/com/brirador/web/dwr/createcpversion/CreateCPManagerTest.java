/*
 * Takes a class path version through the CreateCPManager DWR service from start to end: save,
 * list, read back, assign to users and delete. Each step checks the reply text and, where it
 * writes, the classpath tables directly. The DWR caller is made after login and closed after each
 * test.
 */
package com.brirador.web.dwr.createcpversion;

import static com.brirador.web.dwr.DwrCall.strings;
import static com.brirador.web.dwr.DwrCall.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;
import com.brirador.web.dwr.DwrCall;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CreateCPManagerTest {

  private DwrCall dwr;

  @Before
  public void login() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    dwr = new DwrCall(app);
  }

  @After
  public void cleanUp() throws Exception {
    dwr.close();
  }

  @Test
  public void savesListsReadsAssignsAndDeletesAVersion() throws Exception {
    String version = dwr.name("V");
    String user = dwr.name("U");
    String missing = dwr.name("NOUSER");
    dwr.insertUser(user, "C");

    // The class path is sent with CRLF line ends. Read back, it has LF only, a trailing newline,
    // and slashes escaped as \/ in the DWR reply.
    assertEquals("Success: " + version + " version saved.", text(dwr.call("CreateCPManager", "saveVersion",
        dwr.bean("versionId", version, "classPathData", "lib/a.jar\r\nlib/b.jar"))));
    assertTrue(strings(dwr.call("CreateCPManager", "getAllVersions")).contains(version));
    String bean = dwr.call("CreateCPManager", "getDataByVersion", dwr.string(version));
    assertTrue(bean, bean.contains("classPathData:\"lib\\/a.jar\\nlib\\/b.jar\\n\""));

    // One of the two users was never inserted, and the assignment fails for that user only. The
    // reply gives the success line first and then the failure, and classpath_user holds one row,
    // for user.
    String reply = text(dwr.call("CreateCPManager", "assignVersion", dwr.array(dwr.string(user), dwr.string(missing)), dwr.string(version)));
    assertTrue(reply, reply.startsWith("Success: " + version + " is assigned to " + user + ".\\nFail: Something Went Wrong While Assigning "
        + version + " to " + missing + " "));
    assertEquals(Arrays.asList(version), dwr.list("SELECT versionid FROM classpath_user WHERE userid = ?", user));

    assertEquals("Success: " + version + " version deleted.", text(dwr.call("CreateCPManager", "deleteVersion", dwr.string(version))));
    // After deleteVersion, no classpath_version row with that id remains.
    assertEquals(0, dwr.list("SELECT versionid FROM classpath_version WHERE versionid = ?", version).size());
  }
}
