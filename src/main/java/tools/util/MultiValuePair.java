package tools.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Several values under a key, kept in the order they were put.
 */
public class MultiValuePair {
	Hashtable h = new Hashtable();

	public synchronized void put(Object k, Object v) {
		Vector l = (Vector) h.get(k);
		if (l == null) {
			l = new Vector();
			h.put(k, l);
		}
		l.add(v);
	}

	/**
	 * The first value under k, or null.
	 */
	public Object get(Object k) {
		Vector l = (Vector) h.get(k);
		// put always adds a value, so a list is never empty and elementAt(0) cannot fail.
		return l == null ? null : l.elementAt(0);
	}

	/**
	 * Returns the stored list itself, or null for an absent key.
	 */
	public Vector getValues(Object k) {
		return (Vector) h.get(k);
	}

	public Enumeration keys() {
		return h.keys();
	}

	public int size() {
		return h.size();
	}
}
