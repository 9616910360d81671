/*
 * Looks up display text by key in a per-language properties file, reading the file again on every
 * get. Literal \n and \r sequences in values become real line breaks.
 */
package tools.util;

import java.io.File;
import java.util.Hashtable;

public class MsgMgr {

	public static String deflang = "english";
	public static String home = "./";

	public static String getLanguage() {
		return deflang;
	}

	public static void setLanguage(String l) {
		deflang = l;
	}

	public static void setHome(String l) {
		home = l;
	}

	public static String getHome() {
		return home;
	}

	public static String get(String blurb) {
		Hashtable h = getList(getLanguage());
		String s = ((String) h.get(blurb));
		s = StringUtil.replaceSubstring(s, "\\n", "\n");
		s = StringUtil.replaceSubstring(s, "\\r", "\r");
		return s;
	}

	public static Hashtable getList(String lang) {
		try {
			// With the defaults the path is ./languagemgr/english.properties; a missing file or a
			// load error gives an empty table.
			File f = new File(home + "languagemgr/" + lang + ".properties");
			if (!f.exists()) {
				return new Hashtable();
			}

			return new NameValuePairs(f);

		} catch (Throwable e) {
			e.printStackTrace();
			LogMgr.err("LanguageMgr.getList " + e.toString());
		}

		return new Hashtable();
	}
}
