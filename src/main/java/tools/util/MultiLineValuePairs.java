/*
 * Loads name-value pairs from a file, then turns each literal \r\n sequence in the values into a
 * real carriage return and line feed.
 */
package tools.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class MultiLineValuePairs extends NameValuePairs implements java.io.Serializable {
	public MultiLineValuePairs(String f) throws Exception {
		super(f);
		// The rewritten values are first collected in a side table, so the map is not changed
		// while its keys are being enumerated; the map is then cleared and refilled.
		Hashtable h = new Hashtable();
		Enumeration k = keys();
		while (k.hasMoreElements()) {
			String kv = (String) k.nextElement();
			String v = (String) get(kv);
			h.put(kv, StringUtil.replaceSubstring(v, "\\r\\n", "\r\n"));
		}
		k = h.keys();
		clear();
		while (k.hasMoreElements()) {
			String kv = (String) k.nextElement();
			String v = (String) h.get(kv);
			put(kv, v);
		}
	}
}
