/*
 * Finds the entries present in one properties-style file but missing from another, translates each
 * value with the Google Translate client, and prints the results as key=value. main takes the
 * source file, the target file, a target language code and an optional pause in seconds. The
 * source language defaults to en.
 */
package tools.util;

import com.google.api.translate.Language;
import com.google.api.translate.Translate;

import java.util.Enumeration;
import java.util.Hashtable;

public class LanguageTranslator {
	static Hashtable<String, Language> langs = new Hashtable<String, Language>();

	static {
		langs.put("en", Language.ENGLISH);
		langs.put("fr", Language.FRENCH);
		langs.put("es", Language.SPANISH);
		langs.put("de", Language.GERMAN);
		langs.put("pt", Language.PORTUGUESE);
		langs.put("ru", Language.RUSSIAN);

	}

	public static void main(String[] args) throws Exception {
		int p = 0;
		if (args.length > 3) {
			// The fourth argument is in seconds, so 2 gives a 2000 ms pause after each translated
			// entry.
			p = Integer.parseInt(args[3]) * 1000;
		}
		LanguageTranslator.translate(args[0], args[1], args[2], p);
	}

	public static void translate(String src, String targ, String l2, int p) throws Exception {
		LanguageTranslator.translate(src, targ, "en", l2, p);
	}

	public static void translate(String src, String targ, String l1, String l2, int p) throws Exception {

		NameValuePairs p1 = new NameValuePairs(src, true);
		NameValuePairs p2 = new NameValuePairs(targ, true);
		NameValuePairs nvp = p1.diff(p2);

		Enumeration en = nvp.keys();
		String k = null;
		String val = null;
		Language lan1 = langs.get(l1);
		Language lan2 = langs.get(l2);

		Translate.setHttpReferrer("http://www.google.com");
		while (en.hasMoreElements()) {

			k = en.nextElement().toString();
			val = nvp.getString(k);
			if (StringUtil.isRealString(val)) {
				// A failed call is retried for the same key with no limit, after waiting twice the
				// pause; with a pause of 0 it retries at once.
				while (true) {
					try {
						val = Translate.execute(val, lan1, lan2);
					} catch (Exception e) {
						System.err.println("WILL TRY AGAIN FOR " + k);
						if (p > 0) {
							Thread.sleep(p * 2);
						}
						continue;
					}
					System.out.println(k + "=" + val);
					if (p > 0) {
						Thread.sleep(p);
					}
					break;
				}
			}
		}
	}

}
