package tools.util;

/**
 * Checks file names for path traversal and shell or wildcard characters.
 */
public class FileName {
	static String fl[] = {
		".\\",
		"./",
		"..",
		"?",
		"*",
		"!",
		"#",
		"%",
		"^",
		"&",
		"(",
		")",
		"|",
		"{",
		"}",
		"[",
		"]",
		";",
		"\"",
		"~"
	};
	static int maxLength = 1024;
	public static boolean isValid(String f) {
		if(f == null || f.length() < 1 || f.length() > maxLength)
			return false;

		// Lower-casing has no effect on these symbol checks.
		f = f.toLowerCase();
		for(int ct = 0; ct < fl.length; ct++) {
			if(f.indexOf(fl[ct]) > -1)
				return false;
			
		}
		// Rejects hidden files and any leading dot.
		if(f.startsWith("."))
			return false;
		return true;
	}
	public static String makeValid(String f) {
		if(f == null || f.length() < 1 || f.length() > maxLength)
			return "";
		for(int ct = 0; ct < fl.length; ct++) {
			if(f.indexOf(fl[ct]) > -1) {
				f = StringUtil.replaceSubstring(f, fl[ct], "");	
			}
		}
		// Removes one leading dot; stripping can join what is left into a listed substring or a
		// leading dot, so the name is cleaned again until it passes.
		if(f.startsWith(".")) {
			f = f.substring(1, f.length());
		}
		return isValid(f) ? f : makeValid(f);
	}
}
