package com.brirador.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

/**
 * Starts the web app (its copy in the install root, webappDir, else src/main/webapp) once in an
 * embedded Jetty and talks HTTP to it with a cookie jar, as a browser would.
 */
public class TestWebApp {

  private static Server server;
  private static int port;

  private final CookieManager cookies = new CookieManager();

  /** The status, headers and body of the last response. */
  public int status;
  public String location;
  public String contentType;
  public String contentDisposition;
  public byte[] body;

  public static synchronized void start() throws Exception {
    if (server != null) return;
    server = new Server(0);
    WebAppContext webapp = new WebAppContext(System.getProperty("webappDir", "src/main/webapp"), "/aldavio");
    webapp.setExtraClasspath(System.getProperty("classesDir", "target/classes"));
    webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/[^/]*jstl.*\\.jar$|.*/[^/]*taglibs.*\\.jar$");
    Configuration.ClassList classes = Configuration.ClassList.setServerDefault(server);
    classes.addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
    // A system property "webapp.<name>" replaces the context parameter <name> of web.xml
    // before the app's own listeners read it.
    webapp.addEventListener(new ServletContextListener() {
      public void contextInitialized(ServletContextEvent e) {
        for (String name : System.getProperties().stringPropertyNames()) {
          if (name.startsWith("webapp.")) webapp.getInitParams().put(name.substring(7), System.getProperty(name));
        }
      }

      public void contextDestroyed(ServletContextEvent e) {
      }
    });
    server.setHandler(webapp);
    // The app's start-up generates the JNLPs once and records that in a PermGenStatus row: both
    // are put back when the tests end.
    final KeptFiles files = keepFiles("lib/aldavio.war/webstart", "lib/hotfix.war", "lib/client.war");
    files.before();
    final TestRows rows = new TestRows("start");
    rows.keep("config", "user_id = 'GLOBAL' AND type = 'PermGenStatus'");
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        files.after();
        try {
          rows.close();
        } catch (SQLException e) {
          throw new IllegalStateException(e);
        }
      }
    });
    server.start();
    port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  public TestWebApp() throws Exception {
    start();
  }

  /** The port the app listens on, for a test that talks to it other than by form. */
  public static int port() {
    return port;
  }

  /** GETs a path under the host, such as /aldavio/config/login?x=1; redirects are not followed. */
  public String get(String path) throws IOException {
    return send("GET", path, null, null);
  }

  /** POSTs form fields given as name, value, name, value... */
  public String post(String path, String... fields) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < fields.length; i += 2) {
      sb.append(i > 0 ? "&" : "").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
          .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
    }
    return send("POST", path, "application/x-www-form-urlencoded", sb.toString().getBytes("UTF-8"));
  }

  /** POSTs one file and form fields as multipart/form-data. */
  public String postFile(String path, String fileField, String fileName, byte[] content, String... fields) throws IOException {
    String boundary = "----TestBoundary" + System.nanoTime();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < fields.length; i += 2) {
      out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
    }
    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
    out.write(content);
    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
    return send("POST", path, "multipart/form-data; boundary=" + boundary, out.toByteArray());
  }

  private String send(String method, String path, String type, byte[] data) throws IOException {
    URL url = new URL("http://localhost:" + port + path);
    HttpURLConnection c = (HttpURLConnection) url.openConnection();
    c.setInstanceFollowRedirects(false);
    c.setRequestMethod(method);
    try {
      for (Map.Entry<String, List<String>> e : cookies.get(url.toURI(), c.getRequestProperties()).entrySet()) {
        for (String v : e.getValue()) c.addRequestProperty(e.getKey(), v);
      }
    } catch (java.net.URISyntaxException e) {
      throw new IOException(e);
    }
    if (data != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", type);
      OutputStream os = c.getOutputStream();
      os.write(data);
      os.close();
    }
    status = c.getResponseCode();
    try {
      cookies.put(url.toURI(), c.getHeaderFields());
    } catch (java.net.URISyntaxException e) {
      throw new IOException(e);
    }
    location = c.getHeaderField("Location");
    contentType = c.getContentType();
    contentDisposition = c.getHeaderField("Content-Disposition");
    InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    if (in != null) {
      byte[] b = new byte[8192];
      for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
      in.close();
    }
    body = buf.toByteArray();
    return new String(body, "UTF-8");
  }

  /** The value of a cookie that the app has set, or null (DWR calls send the session's). */
  public String cookie(String name) {
    for (java.net.HttpCookie c : cookies.getCookieStore().getCookies()) {
      if (c.getName().equals(name)) return c.getValue();
    }
    return null;
  }

  /** The web app's class loader, for a test that must reach the app's static state. */
  public static ClassLoader webAppClassLoader() {
    return ((WebAppContext) server.getHandler()).getClassLoader();
  }

  public static KeptFiles keepFiles(String... paths) {
    return new KeptFiles(paths);
  }

  /**
   * A rule that keeps files and folders of the install root (paths relative to it, "../name" for
   * one beside it) as they are before each test and puts them back after it: files get back their
   * contents and what the test made is deleted. start() applies one to the whole run.
   */
  public static class KeptFiles extends ExternalResource {
    private final String[] paths;

    /** The files' contents, null for a folder. */
    private final Map<File, byte[]> kept = new TreeMap<File, byte[]>();

    KeptFiles(String... paths) {
      this.paths = paths;
    }

    @Override
    public void before() throws IOException {
      for (String path : paths) keep(new File(System.getProperty("jboss.root.dir"), path));
    }

    private void keep(File file) throws IOException {
      if (file.isDirectory()) {
        kept.put(file, null);
        for (File f : file.listFiles()) keep(f);
      } else if (file.isFile()) {
        kept.put(file, Files.readAllBytes(file.toPath()));
      }
    }

    @Override
    public void after() {
      try {
        for (String path : paths) deleteNew(new File(System.getProperty("jboss.root.dir"), path));
        for (Map.Entry<File, byte[]> e : kept.entrySet()) {
          if (e.getValue() == null) {
            e.getKey().mkdirs();
          } else if (!e.getKey().isFile() || !Arrays.equals(e.getValue(), Files.readAllBytes(e.getKey().toPath()))) {
            Files.write(e.getKey().toPath(), e.getValue());
          }
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }

    private void deleteNew(File file) {
      if (file.isDirectory()) {
        for (File f : file.listFiles()) deleteNew(f);
      }
      if (!kept.containsKey(file)) file.delete();
    }
  }

  /** Logs in through the login form and checks that the menu is reached. */
  public void login(String user, String password) throws IOException {
    post("/aldavio/config/login", "action", "login", "db_host", "localhost", "db_port", "5432",
        "db_name", "aldavio", "db_user_name", user, "db_password", password);
    if (location == null || !location.endsWith("/aldavio/config/")) {
      throw new IllegalStateException("login as " + user + " failed: " + new String(body, "UTF-8"));
    }
  }
}
