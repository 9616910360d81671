/*
 * Stand-in for the old client of a translation web service that no registry serves and that is
 * gone. It translates nothing: execute returns the text marked with the target language, e.g.
 * "[fr] Hello", so that the translator's own flow runs.
 */
package com.google.api.translate;

public class Translate {
	static String referrer = null;

	public static void setHttpReferrer(String r) {
		referrer = r;
	}

	public static String execute(String text, Language from, Language to) throws Exception {
		return "[" + to + "] " + text;
	}
}
