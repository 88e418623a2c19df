/*
 * Calls the configutil endpoint the way a serialized-object client would. post writes a
 * WrappedWireMethod holding an AppServerConfigUtilKey and the ConfigUtil method to run, and sends
 * the app's JSESSIONID cookie when there is one. call reads the whole answer, which holds one
 * serialized object when the call ran and no bytes in the cases tested otherwise. The tests check
 * a call under the matching login, a key naming a user logged in only in another session, an
 * argument of a class no call takes, and a key with no session.
 */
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
import java.util.Date;

import org.junit.Test;

/**
 * The wire endpoint runs a ConfigUtil method of a logged-in user for a remote caller.
 */
public class ConfigUtilServletTest {

  private static final String URL_OF_DB = "jdbc:oracle:thin:@localhost:5432:aldavio";

  /** Posts the serialized call, with the app's session as a browser's applet would. */
  private static HttpURLConnection post(TestWebApp app, String user, String method, Class[] types, Object[] args) throws Exception {
    String base = "http://localhost:" + TestWebApp.port();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bytes);
    oos.writeObject(new WrappedWireMethod(new AppServerConfigUtilKey(user, URL_OF_DB),
        new WrappedWireMethod.WireMethod("ConfigUtil", method, types, args)));
    oos.close();
    HttpURLConnection c = (HttpURLConnection) new URL(base + "/aldavio/config/configutil/").openConnection();
    c.setDoOutput(true);
    c.setRequestMethod("POST");
    c.setRequestProperty("Content-Type", "application/x-java-serialized-object");
    // Without a session cookie the request is anonymous, as in unknownKeyAnswersNothing.
    if (app.cookie("JSESSIONID") != null) c.setRequestProperty("Cookie", "JSESSIONID=" + app.cookie("JSESSIONID"));
    OutputStream out = c.getOutputStream();
    out.write(bytes.toByteArray());
    out.close();
    return c;
  }

  /** Posts the call of a method without arguments and returns the answer's bytes. */
  private static byte[] call(TestWebApp app, String user, String method) throws Exception {
    HttpURLConnection c = post(app, user, method, new Class[0], new Object[0]);
    assertEquals(200, c.getResponseCode());
    InputStream in = c.getInputStream();
    ByteArrayOutputStream answer = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    // Reads until read returns -1 at the end of the stream; an empty answer leaves the array
    // empty.
    for (int n; (n = in.read(b)) > 0; ) answer.write(b, 0, n);
    return answer.toByteArray();
  }

  @Test
  public void runsTheMethodOfTheLoggedInConfigUtil() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    byte[] answer = call(app, "aldavio", "getUserDBUsr");
    // The answer deserializes to the database user name of the logged-in ConfigUtil.
    assertEquals("aldavio", new ObjectInputStream(new ByteArrayInputStream(answer)).readObject());
  }

  @Test
  public void theLoginOfAnotherSessionAnswersNothing() throws Exception {
    // aldavio is logged in in a separate session; the caller is logged in as indigo yet names
    // aldavio in the key.
    new TestWebApp().login("aldavio", "aldavio");
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    byte[] answer = call(app, "aldavio", "getUserDBUsr");
    try {
      // An empty answer makes the ObjectInputStream constructor throw EOFException while reading
      // the stream header, which is the expected outcome.
      new ObjectInputStream(new ByteArrayInputStream(answer)).readObject();
      assertTrue("an object came back", false);
    } catch (EOFException expected) {
    }
  }

  @Test
  public void anArgumentOfAClassNoCallTakesIsNotRead() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    // A Date argument to equals is answered with 500 rather than with a result.
    assertEquals(500, post(app, "aldavio", "equals", new Class[] {Object.class}, new Object[] {new Date(0)}).getResponseCode());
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
