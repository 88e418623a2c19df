package com.brirador.utils.ant;

import com.brirador.utils.Log;
import com.brirador.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.ComponentHelper;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs a target of an Ant build file, such as the install root's bin/scripts/liveUpdate.xml,
 * with Apache Ant. The given properties are the build's user properties.
 */
public class AntCall {

  private static final String CLASS_NAME = AntCall.class.getName();

  private AntCall() {
  }

  /**
   * Runs a target and writes the build's output to log.
   * @return true when the target succeeded
   */
  public static boolean runTask(PrintWriter log, String target, Properties props, String buildFile) {
    try {
      execute(log, target, props, buildFile);
      return true;
    } catch (BuildException e) {
      log.println(e.getMessage());
      log.flush();
      Log.error(CLASS_NAME, "runTask", "Target " + target + " of " + buildFile + " failed: " + e.getMessage());
      return false;
    }
  }

  /**
   * Runs a target; a failed target throws a BuildException that holds the build's output.
   */
  public static void runTask(String target, Properties props, String buildFile) {
    StringWriter sw = new StringWriter();
    try {
      execute(new PrintWriter(sw), target, props, buildFile);
    } catch (BuildException e) {
      Log.error(CLASS_NAME, "runTask", "Target " + target + " of " + buildFile + " failed: " + sw + e.getMessage());
      throw new BuildException(sw + e.getMessage(), e);
    }
  }

  /** Writes the rest of a stream to a file and closes the stream. */
  public static void writeToFile(String path, InputStream in) throws IOException {
    Util.writeToFile(path, in);
  }

  private static void execute(PrintWriter log, String target, Properties props, String buildFile) {
    PrintStream out = new PrintStream(new WriterOutputStream(log), true);
    Project project = new Project();
    DefaultLogger logger = new DefaultLogger();
    logger.setOutputPrintStream(out);
    logger.setErrorPrintStream(out);
    logger.setMessageOutputLevel(Project.MSG_INFO);
    project.addBuildListener(logger);
    try {
      project.fireBuildStarted();
      ComponentHelper.getComponentHelper(project).initDefaultDefinitions();
      // The system properties, as the Ant launcher gives them, but not a "basedir" of the host
      // process (Maven sets one), which would stand over the build file's own basedir.
      for (String name : System.getProperties().stringPropertyNames()) {
        if (!"basedir".equals(name)) {
          project.setProperty(name, System.getProperty(name));
        }
      }
      if (props != null) {
        for (String key : props.stringPropertyNames()) {
          project.setUserProperty(key, props.getProperty(key));
        }
      }
      File file = new File(buildFile);
      project.setUserProperty("ant.file", file.getAbsolutePath());
      ProjectHelper.configureProject(project, file);
      project.executeTarget(target);
      project.fireBuildFinished(null);
    } catch (BuildException e) {
      project.fireBuildFinished(e);
      throw e;
    } finally {
      out.flush();
      log.flush();
    }
  }

  /** Hands the bytes of the Ant logger on to a writer. */
  private static class WriterOutputStream extends java.io.OutputStream {
    private final Writer writer;

    WriterOutputStream(Writer writer) {
      this.writer = writer;
    }

    public void write(int b) throws IOException {
      writer.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
      writer.write(new String(b, off, len));
    }

    public void flush() throws IOException {
      writer.flush();
    }
  }
}
