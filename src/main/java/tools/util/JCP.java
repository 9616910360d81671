package tools.util;

import java.io.IOException;

/**
 * Copies the files of one folder to another.
 */
abstract class JCP {
	/**
	 * Package-private, so every subclass must live in tools.util.
	 */
	public abstract void copy(String from, String to) throws IOException;
}
