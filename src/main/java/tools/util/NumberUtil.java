package tools.util;

public class NumberUtil {
	/**
	 * True when s is one or more digits.
	 */
	public static boolean isNumeric(String s) {
		// No sign or decimal point is allowed. "" and null give false.
		return s != null && s.matches("[0-9]+");
	}
}
