/*
 * A file input stream that deletes its file when closed, so the file lasts only as long as the
 * stream is open.
 */
package tools.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LTDFileInputStream extends java.io.FileInputStream {
	File tfile = null;

	LTDFileInputStream(File file) throws FileNotFoundException {
		super(file);
		tfile = file;
	}

	public void close() throws IOException {
		super.close();
		tfile.delete();
	}
}
