/*
 * Drives the LiveUpdate config page as the aldavio user through TestWebApp, covering three cases:
 * a setup jar uploaded in the form, a setup jar fetched from an HTTP server started inside the
 * test, and a download that cannot connect. setupJar builds a small jar with a shell script and a
 * marker file, and the marker text changes on each run. marker() reads the unpacked marker back
 * from baseDir(), which proves the jar just sent is the one that was unpacked beside the install
 * root. The jar's script writes the posted version number to envtest-ran.txt, so the last test can
 * tell that the script really ran.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * LiveUpdate: a setup.jar uploaded or fetched from the update server is written and unpacked
 * beside the install root, and the liveupdate script is named or launched.
 */
public class LiveUpdateServletTest {

  private static final String PAGE = "/aldavio/config/liveupdate";

  /**
   * Given the three names the tests write in baseDir(): the stored setup.jar, the unpacked
   * liveupdate folder and the unpacked envtest folder.
   */
  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("../setup.jar", "../liveupdate", "../envtest");

  /** The folder that holds the install root. */
  private static File baseDir() {
    // getAbsoluteFile comes first because a relative root such as "server" has no parent of its
    // own, and getParentFile would then return null. If jboss.root.dir is unset, new File(null)
    // throws.
    return new File(System.getProperty("jboss.root.dir")).getAbsoluteFile().getParentFile();
  }

  /**
   * Builds the jar in memory with two entries. liveupdate/liveupdate.sh is the script the page
   * names or launches. envtest/marker.txt holds the given marker text.
   */
  private static byte[] setupJar(String marker) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    JarOutputStream jar = new JarOutputStream(bytes);
    jar.putNextEntry(new JarEntry("liveupdate/liveupdate.sh"));
    // The script writes the VERSION_NUMBER environment value to a relative path. The launch test
    // waits for that file in the liveupdate folder and expects it to hold the version posted, 8.2.
    jar.write("echo \"$VERSION_NUMBER\" > envtest-ran.txt\n".getBytes(StandardCharsets.UTF_8));
    jar.putNextEntry(new JarEntry("envtest/marker.txt"));
    jar.write(marker.getBytes(StandardCharsets.UTF_8));
    // Closing the stream writes the zip central directory; the bytes taken before that would not
    // read as a jar.
    jar.close();
    return bytes.toByteArray();
  }

  /**
   * Reads the unpacked marker as UTF-8. It throws if nothing was unpacked yet.
   */
  private static String marker() throws Exception {
    return new String(Files.readAllBytes(new File(baseDir(), "envtest/marker.txt").toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void uploadedSetupJarIsUnpackedAndTheScriptNamed() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.get(PAGE);
    // The form must offer the file field that the upload below posts to.
    assertTrue(page, page.contains("name=\"jar_path\""));

    // nanoTime makes the marker unique, so a marker.txt left behind by an earlier run cannot
    // satisfy the check further down.
    String marker = "upload " + System.nanoTime();
    // postFile takes the field name, the file name and the bytes, then name and value pairs. The
    // password and its confirmation agree here.
    page = app.postFile(PAGE, "jar_path", "setup.jar", setupJar(marker), "action", "uploadSetup",
        "version_number", "7.1", "database_password", "pw", "confirm_database_password", "pw");
    assertTrue(page, page.contains("Go to command window to continue LiveUpdate."));
    String script = new File(baseDir(), "liveupdate/liveupdate.sh").getPath();
    // The page gives the full path of the unpacked script for the user to run by hand.
    assertTrue(page, page.contains(script));
    assertTrue(new File(script).isFile());
    assertEquals(marker, marker());
    assertArrayEquals(setupJar(marker), Files.readAllBytes(new File(baseDir(), "setup.jar").toPath()));

    // A second upload carries a different marker and a mismatched confirmation ("pw" against
    // "px"). The check below shows that it is refused before anything is unpacked, because the
    // first marker is still there.
    page = app.postFile(PAGE, "jar_path", "setup.jar", setupJar("other"), "action", "uploadSetup",
        "version_number", "7.1", "database_password", "pw", "confirm_database_password", "px");
    assertTrue(page, page.contains("Database box passwords do not match."));
    assertEquals(marker, marker());
  }

  @Test
  public void aFailedDownloadShowsItsURLAsText() throws Exception {
    // Binding port 0 picks a free port, and closing the socket at once leaves that port with
    // nothing listening, so the download cannot connect.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    // comp_id "R&D" holds an ampersand. The error therefore shows it escaped as R&amp;D in the URL
    // the servlet builds from notes_ip, comp_id and sub_id.
    String page = app.post(PAGE, "action", "liveupdate", "sub_id", "envsub", "comp_id", "R&D", "notes_ip",
        "localhost:" + closed.getLocalPort(), "version_number", "8.2", "database_password", "pw", "confirm_database_password", "pw");
    assertTrue(page, page.contains("LiveUpdate failed."));
    assertTrue(page, page.contains("Error performing download-file: http://localhost:" + closed.getLocalPort()
        + "/liveupdate.nsf/LiveUpdate/R&amp;D.envsub/$FILE/setup.jar?OpenElement"));
  }

  @Test
  public void setupJarFromTheUpdateServerIsUnpackedAndLaunched() throws Exception {
    final String marker = "server " + System.nanoTime();
    final byte[] jar = setupJar(marker);
    // The server's handler thread adds to this list, so each add is done while holding the list's
    // lock.
    final List<String> requests = new ArrayList<String>();
    // Port 0 takes any free port, and a backlog of 0 leaves the queue length to the system.
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", (HttpExchange ex) -> {
      String uri = ex.getRequestURI().toString();
      synchronized (requests) {
        requests.add(uri);
      }
      // Any URI naming setup.jar gets the jar, and every other request gets "ok". For example, the
      // OpenAgent call checked below takes the "ok" reply.
      byte[] body = uri.contains("setup.jar") ? jar : "ok".getBytes(StandardCharsets.UTF_8);
      // The length sent is the exact body size, so the client reads a fixed-length body.
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    try {
      TestWebApp app = new TestWebApp();
      app.login("aldavio", "aldavio");
      String host = "localhost:" + server.getAddress().getPort();
      File ran = new File(baseDir(), "liveupdate/envtest-ran.txt");
      // The result file is removed first, so the wait below can only be ended by a run of this
      // test.
      ran.delete();

      String page = app.post(PAGE, "action", "liveupdate", "sub_id", "envsub", "comp_id", "envcomp", "notes_ip", host,
          "version_number", "8.2", "database_password", "pw", "confirm_database_password", "px");
      assertTrue(page, page.contains("Database box passwords do not match."));
      // Because the server saw no request, the password check must come before any download.
      assertTrue(requests.toString(), requests.isEmpty());

      page = app.post(PAGE, "action", "liveupdate", "sub_id", "envsub", "comp_id", "envcomp", "notes_ip", host,
          "version_number", "8.2", "database_password", "pw", "confirm_database_password", "pw");
      assertTrue(page, page.contains("Go to command window to continue LiveUpdate."));
      // The jar is fetched from
      // /liveupdate.nsf/LiveUpdate/<comp_id>.<sub_id>/$FILE/setup.jar?OpenElement, here
      // envcomp.envsub.
      assertTrue(requests.toString(), requests.contains("/liveupdate.nsf/LiveUpdate/envcomp.envsub/$FILE/setup.jar?OpenElement"));
      assertTrue(requests.toString(), requests.contains("/liveupdate.nsf/LiveUpdate?OpenAgent&envcomp.envsub"));
      assertEquals(marker, marker());
      // The script is expected to run on its own after the page returns. The loop polls up to 100
      // times at 100 ms, about ten seconds, and stops as soon as the file appears.
      for (int i = 0; i < 100 && !ran.isFile(); i++) {
        Thread.sleep(100);
      }
      assertEquals("8.2", new String(Files.readAllBytes(ran.toPath()), StandardCharsets.UTF_8).trim());
      assertFalse(page, page.contains("LiveUpdate failed."));
    } finally {
      // stop(0) closes the server at once. It runs even when an assertion fails, so the port is
      // not held afterwards.
      server.stop(0);
    }
  }
}
