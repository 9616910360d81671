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
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * A name/value file: "name=value" lines, split at the first "=", name and value trimmed; blank
 * lines and "#" lines are skipped, and so is a line with no "=". No escape processing; the file is
 * read and written as UTF-8.
 */
public class NameValuePairs extends Hashtable implements java.io.Serializable {
	/**
	 * Keep this value, so that tables serialized earlier still read back.
	 */
	private static final long serialVersionUID = 6954319459048894810L;
	/**
	 * The file that store() writes.
	 */
	String handler = null;
	/**
	 * Left at its default, so it is already false while the Hashtable constructor copies a table.
	 */
	boolean lowerKeys;
	/**
	 * Off until autoStore() is called. While it is off, put and remove change only memory.
	 */
	boolean autostore;

	public NameValuePairs() {
	}

	/**
	 * A missing file throws.
	 */
	public NameValuePairs(String f) throws Exception {
		this(f, false);
	}

	/**
	 * With create true, a missing file is created empty.
	 */
	public NameValuePairs(String f, boolean create) throws Exception {
		if (create && !new File(f).exists())
			new FileOutputStream(f).close();
		// Keys loaded here keep their case, since lowerKeys is still false. After
		// setCaseSensitive(false), a key read as "Name" is no longer found by get.
		load(f);
		setHandler(f);
	}

	public NameValuePairs(File f) throws Exception {
		this(f.getPath());
	}

	/**
	 * A file: URL is also the file that store() writes.
	 */
	public NameValuePairs(URL u) throws Exception {
		InputStream in = u.openStream();
		try {
			load(in);
		} finally {
			in.close();
		}
		// Any other protocol leaves handler null, so store() has no file to write.
		if ("file".equalsIgnoreCase(u.getProtocol()))
			setHandler(new File(u.toURI()).getPath());
	}

	public NameValuePairs(Hashtable h) {
		// No handler is set, so store() has no file until setHandler is called.
		super(h);
	}

	public void setHandler(String f) {
		handler = f;
	}

	public void load(String f) throws Exception {
		InputStream in = new FileInputStream(f);
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	public synchronized void load(InputStream in) {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String l = null;
			while ((l = r.readLine()) != null) {
				int i = l.indexOf("=");
				// The check uses the trimmed line, so an indented "#" line is a comment too.
				if (l.trim().startsWith("#") || i < 0)
					continue;
				// Split at the first "=": " k = b=c " gives k and "b=c". A later line with the
				// same key replaces an earlier one.
				put(l.substring(0, i).trim(), l.substring(i + 1).trim());
			}
		} catch (Exception e) {
			LogMgr.err("NameValuePairs.load " + e.toString());
		}
	}

	/**
	 * Writes the pairs to the file they were read from, in key order.
	 */
	public void store() throws Exception {
		// Opening truncates the file, so it holds only what this store writes.
		OutputStream out = new FileOutputStream(handler);
		try {
			store(out, true);
		} finally {
			out.close();
		}
	}

	public synchronized void store(OutputStream out, boolean sort) throws Exception {
		Writer w = new OutputStreamWriter(out, "UTF-8");
		// Unsorted, the order is whatever the Hashtable gives.
		Enumeration en = sort ? sortedKeys() : keys();
		while (en.hasMoreElements()) {
			Object k = en.nextElement();
			w.write(k + "=" + get(k) + "\n");
		}
		w.flush();
	}

	/**
	 * With false, String keys are stored and looked up lower-cased.
	 */
	public void setCaseSensitive(boolean tf) {
		// Affects only the keys put or looked up after this call.
		lowerKeys = !tf;
	}

	/**
	 * From now on every put and remove is stored to the file.
	 */
	public void autoStore() {
		autostore = true;
	}

	Object key(Object k) {
		// Only String keys are lowered, and toLowerCase uses the default locale.
		if (lowerKeys && k instanceof String)
			return ((String) k).toLowerCase();
		return k;
	}

	public synchronized Object put(Object k, Object v) {
		Object o = super.put(key(k), v);
		// With autostore on, every single change rewrites the whole file.
		changed();
		return o;
	}

	public synchronized Object get(Object k) {
		return super.get(key(k));
	}

	public synchronized Object remove(Object k) {
		Object o = super.remove(key(k));
		changed();
		return o;
	}

	void changed() {
		if (!autostore)
			return;
		try {
			// A failed store is only logged. The change stays in memory.
			store();
		} catch (Exception e) {
			LogMgr.err("NameValuePairs.autoStore " + handler + " " + e.toString());
		}
	}

	/**
	 * The value as text, or null.
	 */
	public String getString(String n) {
		Object o = get(n);
		return o == null ? null : o.toString();
	}

	public boolean getBoolean(String n) {
		// A missing key, or anything other than "true" in any case, gives false.
		return "true".equalsIgnoreCase(getString(n));
	}

	/**
	 * The comma-separated values under n.
	 */
	public Vector getVector(String n) {
		// "x, y" gives [x, y]. Empty parts between commas are dropped, and a missing key gives an
		// empty list.
		return SharedMethods.toVector(getString(n), ",");
	}

	/**
	 * The pairs whose key o lacks.
	 */
	public NameValuePairs diff(Hashtable o) {
		// A fresh table with no handler and with autostore off.
		NameValuePairs d = new NameValuePairs();
		Enumeration en = keys();
		while (en.hasMoreElements()) {
			Object k = en.nextElement();
			if (!o.containsKey(k))
				d.put(k, get(k));
		}
		return d;
	}

	/**
	 * Puts every pair of o.
	 */
	public void merge(Hashtable o) {
		// Each pair goes through put, so with autostore on the file is rewritten once per pair.
		for (Object e : o.entrySet())
			put(((Map.Entry) e).getKey(), ((Map.Entry) e).getValue());
	}

	public Enumeration sortedKeys() {
		Vector v = new Vector(keySet());
		// Keys are compared by toString in char-code order, so "B" sorts before "a".
		Collections.sort(v, (a, b) -> a.toString().compareTo(b.toString()));
		return v.elements();
	}
}
