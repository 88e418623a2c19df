/*
 * Deploys jars through deploy_jar with a logged-in client, first choosing an upload option and
 * then posting files, and checks the results on disk under lib and data/backup. jar builds a small
 * jar with one text entry and entry reads an entry back, so each check compares the text that went
 * in with the text that came out. The file META-INF/ALDAVIO.SF shows a jar was signed. The tests
 * cover the hotfix name rule, overwriting with backup, placing jars by name suffix, a two-part
 * chunked upload and regenerating the client JNLP.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * Deploying jars: upload options, the hotfix name rule, backup, signing, chunks and the JNLP.
 */
public class DeployJarServletTest {

  private static final String PAGE = "/aldavio/config/deploy_jar/";

  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("lib/hotfix.war", "lib/client.war", "lib/plugin.war", "lib/external.war", "data/backup",
      "lib/aldavio.war/webstart/client.jnlp");

  /**
   * Resolves a path below lib in the folder named by jboss.root.dir.
   */
  static File lib(String path) {
    return new File(System.getProperty("jboss.root.dir"), "lib/" + path);
  }

  /** A jar with one entry, envtest.txt, holding the text. */
  static byte[] jar(String text) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    JarOutputStream jar = new JarOutputStream(bytes);
    jar.putNextEntry(new JarEntry("envtest.txt"));
    jar.write(text.getBytes(StandardCharsets.UTF_8));
    jar.close();
    return bytes.toByteArray();
  }

  /** The text of an entry of a jar file, or null. */
  static String entry(File file, String name) throws Exception {
    JarFile jar = new JarFile(file);
    try {
      JarEntry e = jar.getJarEntry(name);
      // null tells the caller the entry is absent, as the signature checks use.
      if (e == null) return null;
      InputStream in = jar.getInputStream(e);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] b = new byte[4096];
      for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } finally {
      jar.close();
    }
  }

  private static String jnlp() throws Exception {
    return new String(Files.readAllBytes(lib("aldavio.war/webstart/client.jnlp").toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void hotfixUploadIsCheckedBackedUpSignedAndInTheJnlp() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    String page = app.get(PAGE);
    assertTrue(page, page.contains("Hotfix jars"));
    // The upload option is held by the session and decides the folder of the uploads that follow
    // in it.
    app.post(PAGE, "action", "set upload option", "uploadOption", "hotfix");

    page = app.postFile(PAGE, "jar", "envtest-plain.jar", jar("plain"));
    // envtest-plain.jar lacks the hotfix_ start of the accepted name, so it is refused and nothing
    // is written.
    assertTrue(page, page.contains("Refused") && page.contains("envtest-plain.jar"));
    assertFalse(lib("hotfix.war/envtest-plain.jar").exists());

    File jar = lib("hotfix.war/hotfix_envtest.jar");
    String first = "first " + System.nanoTime();
    app.postFile(PAGE, "jar", "hotfix_envtest.jar", jar(first));
    assertEquals(first, entry(jar, "envtest.txt"));
    assertNotNull("signed", entry(jar, "META-INF/ALDAVIO.SF"));
    assertTrue(jnlp(), jnlp().contains("<jar href=\"../../hotfix/hotfix_envtest.jar\"/>"));

    page = app.postFile(PAGE, "jar", "hotfix_envtest.jar", jar("second"));
    // A second upload under the same name overwrites the jar and reports its path; the loop then
    // looks in each folder under data/backup for the first jar's text.
    assertTrue(page, page.contains(jar.getAbsolutePath()));
    assertEquals("second", entry(jar, "envtest.txt"));
    boolean backedUp = false;
    for (File dir : new File(System.getProperty("jboss.root.dir"), "data/backup").listFiles()) {
      File old = new File(dir, "hotfix_envtest.jar");
      // |= keeps backedUp true once any backup folder holds the first text.
      backedUp |= old.isFile() && first.equals(entry(old, "envtest.txt"));
    }
    assertTrue("the first jar was backed up", backedUp);
  }

  @Test
  public void jarsLandInTheirFoldersByNameAndInChunks() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("indigo", "indigo");
    app.post(PAGE, "action", "set upload option", "uploadOption", "default");
    // Under the default option the name decides the folder: _t lands in plugin.war/translator and
    // _v in plugin.war/validator.
    app.postFile(PAGE, "jar", "envtest_t.jar", jar("translator"));
    assertEquals("translator", entry(lib("plugin.war/translator/envtest_t.jar"), "envtest.txt"));
    app.postFile(PAGE, "jar", "envtest_v.jar", jar("validator"));
    assertEquals("validator", entry(lib("plugin.war/validator/envtest_v.jar"), "envtest.txt"));

    app.post(PAGE, "action", "set upload option", "uploadOption", "client");
    String text = "chunked " + System.nanoTime();
    byte[] whole = jar(text);
    // The jar is split at its middle, so a jar of 301 bytes gives half 150 and parts of 150 and
    // 151 bytes. jupart numbers the parts and jufinal=1 marks the last. After that the whole jar
    // must be assembled and signed, and the .part files gone.
    int half = whole.length / 2;
    app.postFile(PAGE + "?jupart=1&jufinal=0", "jar", "envtest-chunk.jar", Arrays.copyOfRange(whole, 0, half));
    String page = app.postFile(PAGE + "?jupart=2&jufinal=1", "jar", "envtest-chunk.jar", Arrays.copyOfRange(whole, half, whole.length));
    File jar = lib("client.war/envtest-chunk.jar");
    assertTrue(page, page.contains(jar.getAbsolutePath()));
    assertEquals(text, entry(jar, "envtest.txt"));
    assertNotNull("signed", entry(jar, "META-INF/ALDAVIO.SF"));
    assertFalse(lib("client.war/envtest-chunk.jar.part1").exists());
    assertFalse(lib("client.war/envtest-chunk.jar.part2").exists());
  }

  @Test
  public void jnlpIsRegenerated() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    // Deleting the file first means its <resources> content can only come from the jnlp action.
    lib("aldavio.war/webstart/client.jnlp").delete();
    app.post(PAGE, "action", "jnlp");
    assertEquals(200, app.status);
    assertTrue(jnlp(), jnlp().contains("<resources>"));
  }
}
