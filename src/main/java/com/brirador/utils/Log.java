/*
 * Maps five integer levels onto java.util.logging levels and writes each message through the
 * Logger named after its source, with that name and the method as the record's source class and
 * method. Every public method goes through the private log method, which picks the logger, clamps
 * the level and checks it is loggable before writing.
 */
package com.brirador.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging facade: every call names its source and method, and is
 * written through java.util.logging under the source's name.
 */
public class Log {

  /** Levels in rising order, as passed to <code>logException</code>. */
  public static final int DEBUG = 1;
  public static final int INFO = 2;
  public static final int NOTICE = 3;
  public static final int WARNING = 4;
  public static final int ERROR = 5;

  /**
   * Indexed by level number, so DEBUG maps to FINE, INFO and NOTICE both to INFO, WARNING to
   * WARNING and ERROR to SEVERE; index 0 only serves clamped values below DEBUG.
   */
  private static final Level[] LEVELS = {Level.FINE, Level.FINE, Level.INFO, Level.INFO, Level.WARNING, Level.SEVERE};

  private Log() {
  }

  private static void log(int level, Object source, String method, String message, Throwable t) {
    // A String source is used as the logger name as given; any other object gives its class name,
    // and a null source gives the name "null".
    String name = source instanceof String ? (String) source : String.valueOf(source == null ? null : source.getClass().getName());
    Logger logger = Logger.getLogger(name);
    // Levels out of range are clamped rather than failing: 9 becomes 5 (SEVERE), -3 becomes 0
    // (FINE).
    Level l = LEVELS[Math.max(0, Math.min(level, ERROR))];
    if (logger.isLoggable(l)) {
      logger.logp(l, name, method, message, t);
    }
  }

  public static void debug(Object source, String method, String message) {
    log(DEBUG, source, method, message, null);
  }

  public static void info(String source, String method, String message) {
    log(INFO, source, method, message, null);
  }

  public static void notice(String source, String method, String message) {
    log(NOTICE, source, method, message, null);
  }

  public static void notice(String source, String method, String message, Object[] args) {
    // Only the first element of args is formatted in after a space: "Saved" with {"x", "y"} logs
    // "Saved x".
    log(NOTICE, source, method, args == null ? message : message + " " + MessageFormat.format("{0}", args), null);
  }

  public static void warning(String source, String method, String message) {
    log(WARNING, source, method, message, null);
  }

  public static void error(String source, String method, String message) {
    log(ERROR, source, method, message, null);
  }

  public static void error(String source, String method, Throwable t) {
    log(ERROR, source, method, String.valueOf(t), t);
  }

  public static void error(String source, String method, String message, Throwable t) {
    log(ERROR, source, method, message, t);
  }

  public static void error(String source, String context, String method, String message, Throwable t) {
    log(ERROR, source, method, context + message, t);
  }

  public static void logException(int level, Throwable t) {
    // The trace goes in as message text, with no Throwable attached, under the logger "Log"; a
    // null t throws NullPointerException here.
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    log(level, "Log", "logException", sw.toString(), null);
  }
}
