package com.brirador.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * File and platform helpers.
 */
public class Util {

  private Util() {
  }

  /** The whole content of a file. */
  public static byte[] getByteArrayFromFile(String path) throws IOException {
    return Files.readAllBytes(Paths.get(path));
  }

  /** True when this JVM runs on Windows. */
  public static boolean isWindows() {
    return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
  }

  /** Writes the rest of a stream to a file, over the file's old content, and closes the stream. */
  public static void writeToFile(String path, InputStream in) throws IOException {
    File parent = new File(path).getAbsoluteFile().getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    OutputStream out = new FileOutputStream(path);
    try {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
      }
    } finally {
      out.close();
      in.close();
    }
  }
}
