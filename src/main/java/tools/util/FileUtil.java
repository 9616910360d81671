package tools.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/**
 * Static file helpers.
 */
public class FileUtil {
	/**
	 * Milliseconds to wait after a copy made by an outside program.
	 */
	public static long pause = 1000;

	public static String getStringFromFile(String f) throws IOException {
		// Decoded with the platform's default charset.
		return new String(Files.readAllBytes(new File(f).toPath()));
	}

	/**
	 * The bytes from offset to the end of the file.
	 */
	public static byte[] getBytesFromFile(File f, int offset) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			// An offset past the end gives an empty array rather than a negative size.
			byte[] b = new byte[(int) Math.max(0, raf.length() - offset)];
			raf.seek(offset);
			raf.readFully(b);
			return b;
		} finally {
			raf.close();
		}
	}

	/**
	 * Deletes path and all under it.
	 */
	public static void deleteAll(String path) {
		deleteAll(path, true);
	}

	/**
	 * Deletes all under path, and path itself when self is true.
	 */
	public static void deleteAll(String path, boolean self) {
		File f = new File(path);
		// listFiles is null for a plain file or a missing path, so the recursion stops there.
		File[] l = f.listFiles();
		if (l != null) {
			for (int ct = 0; ct < l.length; ct++)
				deleteAll(l[ct].getPath(), true);
		}
		// Children go first, because a folder that still holds entries cannot be deleted.
		if (self)
			f.delete();
	}
}
