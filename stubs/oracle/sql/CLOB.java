/*
 * Stand-in for Oracle's character LOB (oracle.sql.CLOB), only the members the code uses. In
 * PostgreSQL the column is text, so the LOB is the text itself: the driver stand-in hands a
 * text column or out-parameter read with getClob as a CLOB, and binds a CLOB as text.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class CLOB implements Clob {

  public static final int MODE_READONLY = 0;

  public static final int MODE_READWRITE = 1;

  public static final int DURATION_SESSION = 10;

  private final StringBuilder text;

  public CLOB(String text) {
    this.text = new StringBuilder(text == null ? "" : text);
  }

  public static CLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
    return new CLOB("");
  }

  public void open(int mode) throws SQLException {
  }

  public void close() throws SQLException {
  }

  /** Writes str at the 1-based position pos, as Clob.setString. */
  public int putString(long pos, String str) throws SQLException {
    return setString(pos, str);
  }

  public String stringValue() {
    return text.toString();
  }

  public long length() {
    return text.length();
  }

  public String getSubString(long pos, int length) {
    int start = (int) pos - 1;
    return text.substring(start, Math.min(text.length(), start + length));
  }

  public InputStream getAsciiStream() {
    return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.US_ASCII));
  }

  public Reader getCharacterStream() {
    return new StringReader(text.toString());
  }

  public Reader getCharacterStream(long pos, long length) {
    return new StringReader(getSubString(pos, (int) length));
  }

  public long position(String searchstr, long start) {
    int i = text.indexOf(searchstr, (int) start - 1);
    return i < 0 ? -1 : i + 1;
  }

  public long position(Clob searchstr, long start) throws SQLException {
    return position(searchstr.getSubString(1, (int) searchstr.length()), start);
  }

  public int setString(long pos, String str) {
    int start = (int) pos - 1;
    if (text.length() < start) {
      text.setLength(start);
    }
    text.replace(start, Math.min(text.length(), start + str.length()), str);
    return str.length();
  }

  public int setString(long pos, String str, int offset, int len) {
    return setString(pos, str.substring(offset, offset + len));
  }

  public OutputStream setAsciiStream(long pos) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public Writer setCharacterStream(long pos) throws SQLException {
    throw new SQLFeatureNotSupportedException();
  }

  public void truncate(long len) {
    text.setLength((int) len);
  }

  public void free() {
  }
}
