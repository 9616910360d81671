/*
 * Writes log-style output to a file and keeps that file under a size limit. Text from
 * print(String) and println(String) collects in buf and is written once it passes maxBuf
 * characters. Every other output call first writes out buf through check(), so call order is kept,
 * and then goes straight to m_mout. After each such step, check compares the file's length on disk
 * with m_maxlength. When the limit is exceeded, it closes the streams, deletes or renames the
 * file, and reopens an empty file under the same name.
 */
package tools.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import tools.util.CleanAble;
import tools.util.CleanUpObj;

/**
 * PrintStream writing to a file that is truncated (or archived when
 * {@code arch} is set) once it grows beyond the maximum length.
 */
public class FilePrintStream extends java.io.PrintStream implements CleanAble {
  /**
   * Receives all output and is replaced on each rollover; the stream the superclass opened is a
   * second handle on the same file that these overrides do not write to.
   */
  private java.io.PrintStream m_mout;
  private java.io.File m_file;
  private String m_name = "";
  /**
   * Limit in bytes, compared against the length on disk; because m_mout is buffered, the file can
   * grow past the limit by whatever is still unflushed.
   */
  private int m_maxlength = 200000;
  /**
   * These four fields are static, so all instances share them.
   */
  private static boolean append = true;
  private static boolean flush = false;
  private StringBuffer buf = new StringBuffer();
  /**
   * buf is written once it holds more than this many characters, for example 513.
   */
  private static int maxBuf = 512;
  /**
   * Setting this switches archiving on for every FilePrintStream at once.
   */
  public static boolean arch = false;

  /**
   * The limit is set only after this(f) has opened the file.
   */
  public FilePrintStream(String f,
                         int l) throws IOException {
  this(f);
    m_maxlength = l;
  }

  public FilePrintStream(String f) throws IOException {

    // Opens f in append mode; m_mout below opens the same file again.
    super(new BufferedOutputStream(new FileOutputStream(f,true)));
    m_file = new File(f);
    m_name = f;
    // A failure here is only printed, and construction still finishes with m_mout unset.
    try
    {
    m_mout = new PrintStream(new BufferedOutputStream(new FileOutputStream(m_name,
           append)), flush);

    }
    catch (java.lang.Exception e)
    {
      e.printStackTrace();
    }
    // Registers with CleanUpObj; cleanup() writes out buf and closes both streams, ignoring any
    // Throwable.
    CleanUpObj.add(this);


  }

  public void cleanup()
  {
    try
    {
      m_mout.print(buf.toString());
      m_mout.flush();
      m_mout.close();

      super.close();
    }
    catch ( java.lang.Throwable e ) {}

  }


  private void check() {
    check(true);
  }

  /**
   * Writes out the buffered text when forced or when the buffer is full,
   * then starts a new file if the current one has grown too large.
   */
  private void check(boolean fl) {
    // For example, a 300-character print(String) stays in buf when fl is false, while any forced
    // call writes it out.
    if (buf.length() > 0 &&
        (buf.length() > maxBuf || fl)) {
      m_mout.print(buf.toString());
      buf.delete(0, buf.length());
    }

    // The size check runs on every call, even when nothing was written.
    if (m_file.length() > m_maxlength) {
      try {
        m_mout.close();

        // The stream under super is closed directly: super.close() would call this class's
        // close() again and start a second file, losing the text still buffered.
        out.close();

        if(arch)
        {
          // Counts the files in the same directory whose names start with this file's name, the
          // file itself included, and renames the file to the path plus that count: with log.txt
          // alone the copy becomes log.txt1, and the next time log.txt2.
          File lst = m_file.getAbsoluteFile().getParentFile();
          String[] names = lst.list(new WildCardFileNameFilter(m_file.getName()));
          m_file.renameTo(new File(m_name+names.length));
          m_file = new File(m_name);
        }
        // Without arch this deletes the full file and its contents; after a rename, nothing is
        // left under the old name to delete.
        m_file.delete();
        m_file = new File(m_name);
        // Only m_mout is reopened; the inherited stream stays closed after a rollover.
        m_mout = new PrintStream(new BufferedOutputStream(new
            FileOutputStream(
                m_name, append)), flush);

      }
      catch (java.lang.Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Writes out buf first, then reports m_mout's error state rather than this stream's own.
   */
  public boolean checkError() {
    check();
    return m_mout.checkError();
  }

  public void close() {
    check();
    m_mout.close();
    try {
      out.close();
    }
    catch (IOException e) {}
  }

  public void flush() {
    check();
    m_mout.flush();
  }

  public void print(boolean b) {
    check();
    m_mout.print(b);

  }

  public void print(char c) {

    check();
    m_mout.print(c);

  }

  public void print(char[] s) {

    check();
    m_mout.print(s);

  }

  public void print(double d) {

    check();
    m_mout.print(d);

  }

  public void print(float f) {

    check();
    m_mout.print(f);

  }

  public void print(int i) {

    check();
    m_mout.print(i);

  }

  public void print(long l) {

    check();
    m_mout.print(l);

  }

  public void print(Object obj) {

    check();
    m_mout.print(obj);

  }

  /**
   * Only the String overloads are buffered; they are written when buf passes maxBuf or when
   * another call forces it.
   */
  public void print(String s) {

    buf.append(s);
    check(false);

  }

  public void println() {

    check();
    m_mout.println();

  }

  public void println(boolean x){ 
    check();
    m_mout.println(x);

  }

  public void println(char x){
    check();
    m_mout.println(x);

  }

  public void println(char[] x){
    check();

    m_mout.println(x);

  }

  public void println(double x){ 
    check();
    m_mout.println(x);

  }

  public void println(float x){ 
    check();
    m_mout.println(x);
  }

  public void println(int x){
    check();

    m_mout.println(x);

  }

  public void println(long x){
    check();

    m_mout.println(x);
  }

  public void println(Object x){
    check();

    m_mout.println(x);

  }

  public void println(String x){
    // The line end here is always \r\n, while println() and the other println overloads use
    // m_mout's line separator.
    buf.append(x + "\r\n");
    check(false);

  }

  /**
   * Writes out buf and leaves this stream's own error flag unset.
   */
  protected void setError() {

    check();

  }

  /**
   * Bytes bypass buf, but buf is written first, so text and bytes reach the file in call order.
   */
  public void write(byte[] buf,
                    int off,
                    int len) {
    check();
    m_mout.write(buf, off, len);

  }
  public void write(int b) {
    check();
    m_mout.write(b);

  }
}
