package tools.util;

import java.util.Vector;

/**
 * Runs the cleanup of each registered object once, when the JVM shuts down.
 */
public class CleanUpObj {
	static Vector list = new Vector();

	static {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				// Cleanups run in the order they were added. A failure is logged and the loop goes
				// on.
				for (int ct = 0; ct < list.size(); ct++) {
					try {
						((CleanAble) list.elementAt(ct)).cleanup();
					} catch (Throwable e) {
						LogMgr.err("CleanUpObj " + e.toString());
					}
				}
			}
		});
	}

	public static void add(CleanAble c) {
		list.add(c);
	}
}
