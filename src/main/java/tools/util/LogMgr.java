package tools.util;

/**
 * One line a message on the console, with its level; errors and alarms go to System.err.
 */
public class LogMgr {
	public static void err(String s) {
		System.err.println("ERROR " + s);
	}

	/**
	 * An alarm.
	 */
	public static void red(String s) {
		System.err.println("RED " + s);
	}

	public static void warn(String s) {
		// Warnings, logs and debug lines go to System.out. Only err and red go to System.err.
		System.out.println("WARN " + s);
	}

	public static void log(String s) {
		System.out.println("LOG " + s);
	}

	public static void debug(String s) {
		System.out.println("DEBUG " + s);
	}
}
