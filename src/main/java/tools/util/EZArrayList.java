/*
 * Loads a Vector from UTF-8 text, one element per line, and writes it back the same way. The file
 * constructors open the file, hand the stream to read and close it in finally; store writes each
 * element's text and a newline, then flushes.
 */
package tools.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A list file, one element a line; blank lines are skipped and elements trimmed.
 */
public class EZArrayList extends Vector {
	public EZArrayList() {
	}

	public EZArrayList(Enumeration en) {
		while (en.hasMoreElements())
			add(en.nextElement());
	}

	public EZArrayList(String f) throws Exception {
		this(f, false);
	}

	/**
	 * With create true, a missing file is created empty.
	 */
	public EZArrayList(String f, boolean create) throws Exception {
		// Making the empty file first lets the FileInputStream below open it instead of throwing.
		if (create && !new File(f).exists())
			new FileOutputStream(f).close();
		InputStream in = new FileInputStream(f);
		try {
			read(in);
		} finally {
			in.close();
		}
	}

	public synchronized void read(InputStream in) {
		try {
			// Errors are logged, not thrown, so a failing stream keeps the lines read before the
			// failure; a line of only spaces is skipped, and "  ab " is added as "ab".
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String l = null;
			while ((l = r.readLine()) != null) {
				if (StringUtil.isRealString(l))
					add(l.trim());
			}
		} catch (Exception e) {
			LogMgr.err("EZArrayList.read " + e.toString());
		}
	}

	/**
	 * Flushes but does not close, so out stays open for the caller.
	 */
	public synchronized void store(OutputStream out) throws Exception {
		Writer w = new OutputStreamWriter(out, "UTF-8");
		for (int ct = 0; ct < size(); ct++)
			w.write(elementAt(ct) + "\n");
		w.flush();
	}
}
