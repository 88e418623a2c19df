package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;
import com.brirador.web.servlet.utilities.AppServerConfigUtilKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/**
 * The wire endpoint runs a ConfigUtil method of a logged-in user for a remote caller.
 */
public class ConfigUtilServletTest {

  private static final String URL_OF_DB = "jdbc:oracle:thin:@localhost:5432:aldavio";

  /** Posts the serialized call and returns the answer's bytes. */
  private static byte[] call(TestWebApp app, String user, String method) throws Exception {
    String base = "http://localhost:" + TestWebApp.port();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bytes);
    oos.writeObject(new WrappedWireMethod(new AppServerConfigUtilKey(user, URL_OF_DB),
        new WrappedWireMethod.WireMethod("ConfigUtil", method, new Class[0], new Object[0])));
    oos.close();
    HttpURLConnection c = (HttpURLConnection) new URL(base + "/aldavio/config/configutil/").openConnection();
    c.setDoOutput(true);
    c.setRequestMethod("POST");
    c.setRequestProperty("Content-Type", "application/x-java-serialized-object");
    OutputStream out = c.getOutputStream();
    out.write(bytes.toByteArray());
    out.close();
    assertEquals(200, c.getResponseCode());
    InputStream in = c.getInputStream();
    ByteArrayOutputStream answer = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    for (int n; (n = in.read(b)) > 0; ) answer.write(b, 0, n);
    return answer.toByteArray();
  }

  @Test
  public void runsTheMethodOfTheLoggedInConfigUtil() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    byte[] answer = call(app, "aldavio", "getUserDBUsr");
    assertEquals("aldavio", new ObjectInputStream(new ByteArrayInputStream(answer)).readObject());
  }

  @Test
  public void unknownKeyAnswersNothing() throws Exception {
    TestWebApp app = new TestWebApp();
    byte[] answer = call(app, "envtest-nobody", "getUserDBUsr");
    try {
      new ObjectInputStream(new ByteArrayInputStream(answer)).readObject();
      assertTrue("an object came back", false);
    } catch (EOFException expected) {
    }
  }
}
