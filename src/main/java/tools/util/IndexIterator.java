/*
 * Walks a Vector by position, optionally from a start index and for at most a given count; the
 * Enumeration and Hashtable constructors first copy elements into a new Vector. Call next before
 * present, because present fetches a new element only after a next.
 */
package tools.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IndexIterator {

	private Vector m_enum = null;
	private boolean m_next = false;
	private Object m_present = null;
	private int m_index;
	private int m_maxrange;
	private int m_length;

	public IndexIterator(Vector ngEnum) {
		m_enum = ngEnum;
		m_index = 0;
		m_maxrange = 0;
	}

	public IndexIterator(Enumeration ngEnum) {
		m_enum = new Vector();
		Enumeration en = ngEnum;
		while (en.hasMoreElements()) {
			m_enum.addElement(en.nextElement());
		}
		m_index = 0;
		m_maxrange = 0;
	}

	public IndexIterator(Hashtable h) {
		m_enum = new Vector();
		Enumeration en = h.keys();
		while (en.hasMoreElements()) {
			m_enum.addElement(h.get((String) en.nextElement()));
		}
		m_index = 0;
		m_maxrange = 0;
	}

	public IndexIterator(Vector ngEnum, int index, int range) {
		m_enum = ngEnum;
		m_index = index;
		m_maxrange = range;
	}

	public boolean next() {
		m_next = true;
		m_index++;
		m_length++;
		// An m_maxrange of 0 means no limit; with index 2 and range 3, the third next sees m_index
		// 5 and m_length 3, and returns true only if the size is at least 5.
		if (m_index - 1 < m_enum.size() && (m_maxrange == 0 || m_maxrange >= m_length)) {
			return true;
		} else {
			return false;
		}

	}

	public Object present() {
		if (m_next) {
			m_present = m_enum.elementAt(m_index - 1);
			m_next = false;
		}
		return m_present;
	}
}
