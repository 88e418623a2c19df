/*
 * Seeds flatfiletbl with three temporary files, fully read, partly read and never created, and
 * checks the status the page shows for each as indigo, once with the
 * LOAD_CONFIGDESCRIPTION_PROPERTIES system property true and once false. The finally block clears
 * the property, the rows and the files.
 */
package com.brirador.web.servlet.config;

import static org.junit.Assert.assertTrue;

import com.brirador.web.TestRows;
import com.brirador.web.TestWebApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The status of each flat file of the trade database, which the server user's properties name,
 * read both ways.
 */
public class FlatFileStatusServletTest {

  private static final String PAGE = "/aldavio/config/flat_filestatus/";

  private static final String FLAG = "LOAD_CONFIGDESCRIPTION_PROPERTIES";

  /**
   * Regex for a table row: the name cell, then lazily any text up to the status cell.
   */
  private static String row(String name, String status) {
    return "<td>" + name + "</td>.*?<td>" + status + "</td>";
  }

  @Test
  public void eachFileIsComparedWithItsPointer() throws Exception {
    File dir = Files.createTempDirectory("flatfile").toFile();
    File done = new File(dir, "done.dat");
    File pending = new File(dir, "pending.dat");
    File missing = new File(dir, "missing.dat");
    Files.write(done.toPath(), new byte[10]);
    Files.write(pending.toPath(), new byte[20]);
    TestRows db = new TestRows("flat");
    // File size against pointer: done has 10 bytes and pointer 10, giving Completed; pending has
    // 20 bytes and pointer 5, giving Transactions Pending; missing was never written, giving File
    // Not Found.
    Object[][] rows = {{done, 10L}, {pending, 5L}, {missing, 0L}};
    try {
      for (Object[] r : rows) {
        db.update("INSERT INTO flatfiletbl (filename, filepointer, cacheid, filedate) VALUES (?, ?, 'flatcache', DATE '2024-05-01')",
            ((File) r[0]).getPath(), r[1]);
      }
      TestWebApp app = new TestWebApp();
      app.login("indigo", "indigo");
      for (String flag : new String[] {"true", "false"}) {
        System.setProperty(FLAG, flag);
        // Newlines become spaces because . in matches does not cross line breaks.
        String page = app.get(PAGE).replace("\n", " ");
        assertTrue(flag + page, page.matches(".*" + row(done.getPath(), "Completed") + ".*"));
        assertTrue(flag + page, page.matches(".*" + row(pending.getPath(), "Transactions Pending") + ".*"));
        assertTrue(flag + page, page.matches(".*" + row(missing.getPath(), "File Not Found") + ".*"));
        assertTrue(page, page.contains("<td>2024-05-01</td>"));
      }
    } finally {
      System.clearProperty(FLAG);
      db.update("DELETE FROM flatfiletbl WHERE cacheid = 'flatcache'");
      db.close();
      done.delete();
      pending.delete();
      dir.delete();
    }
  }
}
