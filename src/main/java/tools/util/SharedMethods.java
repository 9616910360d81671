package tools.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static helpers shared by the other classes.
 */
public class SharedMethods {
	/**
	 * The trimmed parts of s between separators; null gives an empty list.
	 */
	public static EZArrayList toVector(String s, String sep) {
		EZArrayList v = new EZArrayList();
		if (s == null)
			return v;
		// Each character of sep is a separator, and empty parts are dropped. For example, "a,,b"
		// gives [a, b].
		StringTokenizer tok = new StringTokenizer(s, sep);
		while (tok.hasMoreTokens())
			v.add(tok.nextToken().trim());
		return v;
	}

	/**
	 * The values of one comma-separated row, empty ones kept in their place.
	 */
	public static Vector convertToVector(String row) {
		Vector v = new Vector();
		// Limit -1 keeps trailing empty values: "a,," gives three values, "a", "" and "".
		String[] p = row.split(",", -1);
		for (int ct = 0; ct < p.length; ct++)
			v.add(p[ct]);
		return v;
	}

	public static boolean windows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
}
