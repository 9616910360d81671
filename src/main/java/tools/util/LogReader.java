package tools.util;

import java.io.File;

public class LogReader {

	String lfile = null;
	int mvl = 200000; // 200k in bytes

	int lastSize = 0;

	public LogReader(String f) {
		lfile = f;
	}

	public int getMaxSize() {
		return mvl;
	}

	public String getFileName() {
		return lfile;
	}

	int tsize = 0;

	public synchronized int getTotalSize() {
		return tsize;
	}

	public String getChange() throws Exception {

		File f = new File(lfile);
		// tsize holds the size seen last time; bytes from that offset on are the new part.
		int osize = tsize;
		tsize = (int) f.length();
		// a file that shrank was truncated or rotated: it is read again from its start
		if (osize > tsize) { osize = 0; }

		// the file is empty OR its size is the same as before
		if (tsize < 1 || osize == tsize) { return ""; }

		// on the first read, max value limits number of bytes returned.
		if (mvl > 0 && tsize > mvl && osize == 0) {
			osize = tsize - mvl;
		}

		synchronized (this) {
			return new String(FileUtil.getBytesFromFile(f, osize));
		}

	}

}
