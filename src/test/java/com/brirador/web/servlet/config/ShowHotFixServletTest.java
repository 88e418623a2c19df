/*
 * Checks the hot-fix page end to end. It writes small jars with chosen Implementation-Version
 * values into the hotfix and plugin folders, then reads them back through the listing, a member
 * view, a plugin refresh, jar signing and JNLP generation. The keepFiles rule is given every path
 * the test writes to. The steps run in order in one session, and each later step relies on jars
 * written by earlier ones.
 */
package com.brirador.web.servlet.config;

import static com.brirador.web.servlet.config.DeployJarServletTest.entry;
import static com.brirador.web.servlet.config.DeployJarServletTest.lib;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The hot-fix page: jars with their META-INF text, plugin versions, signing and the JNLP.
 */
public class ShowHotFixServletTest {

  private static final String PAGE = "/aldavio/config/ShowHotFix/";

  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("lib/hotfix.war", "lib/client.war", "lib/plugin.war", "lib/aldavio.war/webstart/client.jnlp");

  /**
   * Writes a jar whose manifest holds Manifest-Version 1.0 and the given Implementation-Version.
   * When hotfixManifest is non-null, the jar also gets META-INF/hotfix-manifest.xml holding that
   * text as UTF-8, which the listing shows. Parent folders are made first, since subfolders such
   * as validator may not exist yet.
   */
  private static void writeJar(File file, String version, String hotfixManifest) throws Exception {
    file.getParentFile().mkdirs();
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(file), manifest);
    if (hotfixManifest != null) {
      jar.putNextEntry(new JarEntry("META-INF/hotfix-manifest.xml"));
      jar.write(hotfixManifest.getBytes(StandardCharsets.UTF_8));
    }
    jar.close();
  }

  @Test
  public void jarsMetadataPluginVersionsSigningAndJnlp() throws Exception {
    // Started first, so the start's own keeping of the hotfix folder does not keep this test's jars
    TestWebApp app = new TestWebApp();
    File hotfix = lib("hotfix.war/hotfix_envshow.jar");
    writeJar(hotfix, "1.2-envshow", "envshow hotfix notes");
    File plugin = lib("plugin.war/validator/envshow_v.jar");
    writeJar(plugin, "9.9-envshow", null);

    app.login("indigo", "indigo");
    String page = app.get(PAGE + "?selectedpage=0");
    assertTrue(page, page.contains("Database user: indigo"));
    assertTrue(page, page.contains(hotfix.getAbsolutePath()));
    assertTrue(page, page.contains("envshow hotfix notes"));
    assertTrue(page, page.contains("9.9-envshow"));

    // Selecting META-INF/MANIFEST.MF shows 1.2-envshow, so the member is read from the hot-fix
    // jar. The plugin version list appears only on page 0.
    page = app.post(PAGE, "action", "select member", "selectedpage", "1", "membername", "META-INF/MANIFEST.MF");
    assertTrue(page, page.contains("Implementation-Version: 1.2-envshow"));
    assertFalse("result page only", page.contains("Plugin versions"));

    // This translator jar does not exist at the first listing, so its version appearing after
    // plugin_refresh shows that the refresh rescans the plugin folder.
    File added = lib("plugin.war/translator/envshow_t.jar");
    writeJar(added, "3.4-envshow", null);
    page = app.post(PAGE, "action", "plugin_refresh");
    assertTrue(page, page.contains("3.4-envshow"));

    File named = lib("hotfix.war/hotfix_libshow.jar");
    writeJar(named, "1.3-libshow", null);
    // Each jar path is posted with the value sign_jar. The hotfix jars get the signature file and
    // the plugin jar does not, even though all three are named. The file name of named contains
    // "lib", and that jar is still signed.
    page = app.post(PAGE, "action", "signjar", hotfix.getAbsolutePath(), "sign_jar", plugin.getAbsolutePath(), "sign_jar",
        named.getAbsolutePath(), "sign_jar");
    assertNotNull("signed", entry(hotfix, "META-INF/ALDAVIO.SF"));
    assertNotNull("a name holding lib is signed", entry(named, "META-INF/ALDAVIO.SF"));
    assertNull("only jars of the hotfix and client folders are signed", entry(plugin, "META-INF/ALDAVIO.SF"));

    // The JNLP is deleted first, so reading it afterwards proves the jnlp action wrote it again.
    // It must list the hot-fix jar by a path relative to the webstart folder.
    File jnlp = lib("aldavio.war/webstart/client.jnlp");
    jnlp.delete();
    app.post(PAGE, "action", "jnlp");
    assertEquals(200, app.status);
    assertTrue(new String(Files.readAllBytes(jnlp.toPath()), StandardCharsets.UTF_8).contains("../../hotfix/hotfix_envshow.jar"));
  }
}
