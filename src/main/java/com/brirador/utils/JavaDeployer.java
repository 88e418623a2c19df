package com.brirador.utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles uploaded Java source files with the JDK's compiler and deploys the
 * classes where the servers load their plugins:
 * <code>${jboss.root.dir}/lib/plugin.war/classes/</code>. The output of a
 * deploy is HTML, one line per <code>&lt;p&gt;</code>.
 */
public class JavaDeployer {

  private static final String CLASSNAME = "JavaDeployer";

  /** The folder of the install root that the plugin classes go to. */
  public static final String PLUGIN_CLASSES_DIR = "lib" + File.separator + "plugin.war" + File.separator + "classes";

  private static final Pattern COMMENTS = Pattern.compile("/\\*.*?\\*/|//[^\\n]*", Pattern.DOTALL);

  private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);

  /** File name to source bytes. */
  private Map sourceFiles;

  private String fixIP;

  private String fixPassword;

  private StringBuffer deployOutput;

  public JavaDeployer() {
    reset();
  }

  /** Forgets the source files, the FIX box and the output. */
  public void reset() {
    sourceFiles = new TreeMap();
    fixIP = null;
    fixPassword = null;
    deployOutput = new StringBuffer();
  }

  /** Adds source files: file name (as uploaded) to the bytes of the file. */
  public void addSourceFiles(Map files) {
    sourceFiles.putAll(files);
  }

  public void setFixIP(String fixIP) {
    this.fixIP = fixIP;
  }

  public void setFixPassword(String fixPassword) {
    this.fixPassword = fixPassword;
  }

  /** The compiler's report of the last deploy, lines separated by <code>&lt;p&gt;</code>. */
  public String getDeployOutput() {
    return deployOutput.toString();
  }

  /**
   * Compiles every source file into the plugin classes folder.
   *
   * @return true when all compiled
   */
  public boolean deploy() {
    final String method = "deploy";
    deployOutput = new StringBuffer();
    if (sourceFiles.isEmpty()) {
      output("No Java source files to deploy.");
      return false;
    }
    String rootDir = System.getProperty("jboss.root.dir");
    if (rootDir == null) {
      output("The install root (jboss.root.dir) is not set.");
      return false;
    }
    File classesDir = new File(rootDir, PLUGIN_CLASSES_DIR);
    if (!classesDir.isDirectory() && !classesDir.mkdirs()) {
      output("Unable to create " + classesDir + ".");
      return false;
    }
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    if (compiler == null) {
      output("No Java compiler is available in this runtime.");
      return false;
    }

    try {
      List units = new ArrayList();
      for (Iterator i = sourceFiles.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry e = (Map.Entry) i.next();
        units.add(new SourceFile((String) e.getKey(), (byte[]) e.getValue()));
      }

      DiagnosticCollector diagnostics = new DiagnosticCollector();
      StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null);
      List options = Arrays.asList(new String[] {"-d", classesDir.getPath(), "-classpath", getClassPath(classesDir)});
      boolean compiled;
      try {
        compiled = compiler.getTask(null, fileManager, diagnostics, options, null, units).call().booleanValue();
      } finally {
        fileManager.close();
      }

      for (Iterator i = diagnostics.getDiagnostics().iterator(); i.hasNext(); ) {
        Diagnostic d = (Diagnostic) i.next();
        String source = d.getSource() == null ? "" : ((SourceFile) d.getSource()).fileName + ":" + d.getLineNumber() + ": ";
        output(source + d.getKind().toString().toLowerCase() + ": " + d.getMessage(null));
      }
      if (!compiled) {
        output("Unable to deploy Java files.");
        return false;
      }
      for (Iterator i = units.iterator(); i.hasNext(); ) {
        output("Deployed Java file " + ((SourceFile) i.next()).fileName + " to " + classesDir + ".");
      }
      if (fixIP != null) {
        output("The classes were not copied to the FIX box at " + fixIP + ": no remote FIX box can be reached from this host.");
      }
      return true;
    } catch (Exception e) {
      Log.error(CLASSNAME, method, e);
      output(e.toString());
      return false;
    }
  }

  private void output(String line) {
    if (deployOutput.length() > 0) {
      deployOutput.append("<p>");
    }
    deployOutput.append(line);
  }

  /** The class path of this program, then the classes deployed before. */
  private static String getClassPath(File classesDir) {
    StringBuffer path = new StringBuffer(System.getProperty("java.class.path", ""));
    for (ClassLoader l = JavaDeployer.class.getClassLoader(); l != null; l = l.getParent()) {
      if (l instanceof URLClassLoader) {
        URL[] urls = ((URLClassLoader) l).getURLs();
        for (int i = 0; i < urls.length; i++) {
          if ("file".equals(urls[i].getProtocol())) {
            path.append(File.pathSeparator).append(new File(URI.create(urls[i].toString())).getPath());
          }
        }
      }
    }
    return path.append(File.pathSeparator).append(classesDir.getPath()).toString();
  }

  /**
   * The package that a Java source declares, or "" when it declares none.
   */
  public static String getPackageName(byte[] javaSource) throws UnsupportedEncodingException {
    String text = COMMENTS.matcher(new String(javaSource, "UTF-8")).replaceAll(" ");
    Matcher m = PACKAGE.matcher(text);
    return m.find() ? m.group(1) : "";
  }

  /**
   * The class name of a source file: its name without folders and without
   * <code>.java</code>. Both '/' and '\' separate folders, as browsers send
   * either.
   */
  public static String getClassName(String filePath) {
    String name = filePath.substring(Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\')) + 1);
    return name.endsWith(".java") ? name.substring(0, name.length() - ".java".length()) : name;
  }

  /** One uploaded source, compiled from memory. */
  private static class SourceFile extends SimpleJavaFileObject {
    private final String fileName;
    private final String text;

    SourceFile(String fileName, byte[] data) throws UnsupportedEncodingException, URISyntaxException {
      super(new URI("string", "", "/" + (getPackageName(data) + "." + getClassName(fileName)).replaceFirst("^\\.", "").replace('.', '/')
          + Kind.SOURCE.extension, null), Kind.SOURCE);
      this.fileName = fileName;
      this.text = new String(data, "UTF-8");
    }

    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
      return text;
    }
  }
}
