/*
 * Stand-in for the old client of a translation web service that no registry serves and that is
 * gone: only the languages that tools.util.LanguageTranslator names.
 */
package com.google.api.translate;

public enum Language {
	ENGLISH("en"), FRENCH("fr"), SPANISH("es"), GERMAN("de"), PORTUGUESE("pt"), RUSSIAN("ru");

	private final String code;

	Language(String c) {
		code = c;
	}

	public String toString() {
		return code;
	}
}
