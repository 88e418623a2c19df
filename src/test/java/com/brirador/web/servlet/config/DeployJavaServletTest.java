/*
 * Uploads Java source files into the session's list with Add, removes some, and deploys the rest,
 * which compiles them into lib/plugin.war/classes under their package. Messages and file counts on
 * the page are checked after each step, including the empty cases and a compile error. The second
 * test shows the list belongs to one session: a bare Add in a new session lists nothing the other
 * session uploaded.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertTrue;

import com.brirador.web.TestWebApp;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * Deploying Java sources through /config/deployJava/: adding and removing files, compiling them.
 */
public class DeployJavaServletTest {

  private static final String PAGE = "/aldavio/config/deployJava/";

  @Rule
  public final ExternalResource files = TestWebApp.keepFiles("lib/plugin.war");

  private String add(TestWebApp app, String fileName, String source) throws Exception {
    // The upload field is file1, and the action travels as a form field beside it.
    return app.postFile(PAGE, "file1", fileName, source.getBytes("UTF-8"), "deployJavaBean.action", "Add");
  }

  @Test
  public void addRemoveAndDeploy() throws Exception {
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");
    // The package name ends in nanoTime in base 36, so each run compiles into a folder of its own.
    String pkg = "destt.j" + Long.toString(System.nanoTime(), 36);

    // An empty name with empty content counts as no file.
    String page = add(app, "", "");
    assertTrue(page, page.contains("No files to add."));
    page = add(app, "DesttA.java", "package " + pkg + ";\npublic class DesttA {\n}\n");
    assertTrue(page, page.contains("Added 1 file."));
    page = add(app, "DesttB.java", "package " + pkg + ";\npublic class DesttB {\n}\n");
    assertTrue(page, page.contains("Files (2)"));

    page = app.post(PAGE, "deployJavaBean.action", "Remove");
    assertTrue(page, page.contains("No files selected to remove."));
    page = app.post(PAGE, "deployJavaBean.action", "Remove", "deployJavaBean.selectedFileNames", "DesttB.java");
    assertTrue(page, page.contains("Removed 1 file."));
    assertTrue(page, page.contains("Files (1)"));

    page = app.post(PAGE, "deployJavaBean.action", "Deploy");
    assertTrue(page, page.contains("Deployed 1 file."));
    assertTrue(page, page.contains("Deployed Java file DesttA.java"));
    File dir = new File(System.getProperty("jboss.root.dir"), "lib/plugin.war/classes/" + pkg.replace('.', '/'));
    assertTrue(new File(dir, "DesttA.class").isFile());
    // DesttB was removed before the deploy, so only DesttA is compiled.
    assertTrue(!new File(dir, "DesttB.class").exists());

    page = add(app, "DesttC.java", "package " + pkg + ";\npublic class DesttC { int x = ; }\n");
    page = app.post(PAGE, "deployJavaBean.action", "Deploy");
    assertTrue(page, page.contains("Unable to deploy Java files."));
    assertTrue(page, page.contains("DesttC.java:2: error:"));

    page = app.post(PAGE, "deployJavaBean.action", "Remove All");
    // Remove All counts 2 because the deployed DesttA stayed in the list beside DesttC.
    assertTrue(page, page.contains("Removed 2 files."));
    page = app.post(PAGE, "deployJavaBean.action", "Remove All");
    assertTrue(page, page.contains("No files to remove."));
    page = app.post(PAGE, "deployJavaBean.action", "Deploy");
    assertTrue(page, page.contains("No files to deploy."));
  }

  @Test
  public void anAddWithoutAnUploadAddsNoFileOfAnotherSession() throws Exception {
    TestWebApp other = new TestWebApp();
    other.login("aldavio", "aldavio");
    add(other, "DesttA.java", "package destt;\npublic class DesttA {\n}\n");
    TestWebApp app = new TestWebApp();
    app.login("aldavio", "aldavio");

    String page = app.post(PAGE, "deployJavaBean.action", "Add");
    assertTrue(page, page.contains("No files to add."));
    assertTrue(page, page.contains("Files (0)"));
  }
}
