package tools.util;

import java.io.File;

public class NDemon {
	/**
	 * A folder of its own under java.io.tmpdir for temporary scripts, made when missing.
	 */
	public static String getScriptDir() {
		File d = new File(System.getProperty("java.io.tmpdir"), "ndemon-scripts");
		// Returns the path whether or not mkdirs created the folder.
		d.mkdirs();
		return d.getPath();
	}
}
