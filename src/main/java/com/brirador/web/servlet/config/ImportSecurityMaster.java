/*
 * Reads a UTF-8 CSV stream and takes its first line as column names to build one parameterised
 * INSERT into SMFTABLE. It then binds and executes that insert for each later non-blank line and
 * returns the sum of the update counts. The connection belongs to the caller; only the statement
 * is closed here.
 */
package com.brirador.web.servlet.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a security master CSV file, as the export writes it (a header line of column
 * names, then one line a security), into SMFTABLE.
 */
public class ImportSecurityMaster {

  private final Connection con;

  public ImportSecurityMaster(Connection con) {
    this.con = con;
  }

  /**
   * Inserts every line of the file.
   * @return the number of rows inserted
   */
  public int updateSecurityMaster(InputStream in) throws IOException, SQLException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    String header = reader.readLine();
    // An empty stream returns 0 before any statement is prepared.
    if (header == null) {
      return 0;
    }
    List<String> columns = split(header);
    StringBuilder sql = new StringBuilder("INSERT INTO SMFTABLE (");
    StringBuilder marks = new StringBuilder();
    for (int i = 0; i < columns.size(); i++) {
      // Column names go into the SQL text rather than being bound as parameters, so each must be a
      // plain identifier. A bad name fails the whole import before any insert runs.
      if (!columns.get(i).matches("[A-Za-z_][A-Za-z0-9_]*")) {
        throw new IOException("Not a column name: " + columns.get(i));
      }
      sql.append(i > 0 ? "," : "").append(columns.get(i));
      marks.append(i > 0 ? ",?" : "?");
    }
    // For the header SYMBOL,CUSIP this builds INSERT INTO SMFTABLE (SYMBOL,CUSIP) VALUES (?,?).
    sql.append(") VALUES (").append(marks).append(")");
    int count = 0;
    PreparedStatement ps = con.prepareStatement(sql.toString());
    try {
      String line;
      while ((line = reader.readLine()) != null) {
        // Lines that are empty or hold only whitespace are skipped.
        if (line.trim().length() == 0) continue;
        List<String> values = split(line);
        for (int i = 0; i < columns.size(); i++) {
          // A short line leaves its missing trailing columns null; values beyond the header's
          // count are ignored.
          String v = i < values.size() ? values.get(i) : null;
          // Empty fields are bound as SQL NULL, matching CSVSQLResult.quote, which writes null as
          // an empty field.
          ps.setObject(i + 1, v == null || v.length() == 0 ? null : v, java.sql.Types.OTHER);
        }
        // Adds each row count, so the result is the number of rows inserted.
        count += ps.executeUpdate();
      }
    } finally {
      ps.close();
    }
    return count;
  }

  /** Splits one CSV line, honouring double quotes. */
  private static List<String> split(String line) {
    List<String> values = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (quoted) {
        // Inside quotes a doubled quote is one literal quote, so "a""b" yields a"b.
        if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
          sb.append('"');
          i++;
        } else if (c == '"') {
          quoted = false;
        } else {
          sb.append(c);
        }
      } else if (c == '"') {
        // A quote starts quoting wherever it appears, not only at the start of a field.
        quoted = true;
      } else if (c == ',') {
        values.add(sb.toString());
        sb.setLength(0);
      } else {
        sb.append(c);
      }
    }
    // The last field is always added, so "a,,b" gives a, "" and b, and a trailing comma gives a
    // final empty value.
    values.add(sb.toString());
    return values;
  }
}
