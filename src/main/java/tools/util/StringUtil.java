package tools.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Static string helpers.
 */
public class StringUtil {
	/**
	 * True when s is not null and holds more than white space.
	 */
	public static boolean isRealString(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Replaces every occurrence of from; a null s gives null.
	 */
	public static String replaceSubstring(String s, String from, String to) {
		if (s == null)
			return null;
		return s.replace(from, to);
	}

	/**
	 * Replaces only the last occurrence: ("a.b.c", ".", "-") gives "a.b-c".
	 */
	public static String replaceLastSubstring(String s, String from, String to) {
		if (s == null)
			return null;
		int i = s.lastIndexOf(from);
		if (i < 0)
			return s;
		return s.substring(0, i) + to + s.substring(i + from.length());
	}

	/**
	 * The trimmed text; null gives "".
	 */
	public static String getTrimmedValue(String s) {
		if (s == null)
			return "";
		return s.trim();
	}

	public static int charCount(String s, String c) {
		int ct = 0;
		// Counts matches that do not overlap: ("aaaa", "aa") gives 2.
		for (int i = s.indexOf(c); i > -1; i = s.indexOf(c, i + c.length()))
			ct++;
		return ct;
	}

	/**
	 * URL-encodes a query value as UTF-8.
	 */
	public static String toLink(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			LogMgr.err("StringUtil.toLink " + e.toString());
			// On any failure, including a null s, s is returned unchanged.
			return s;
		}
	}

	public static String fromLink(String s) {
		try {
			// A "+" decodes to a space.
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			LogMgr.err("StringUtil.fromLink " + e.toString());
			return s;
		}
	}

	public static String webEncode(String s) {
		return toLink(s);
	}
}
