/*
 * Adds the byte sizes of all files under a directory tree into a LongNum, recursing into
 * subdirectories. The three-argument form also keeps the newest file modification time in a second
 * LongNum. Any file named core that is larger than 1000000 bytes is deleted and left out of the
 * total.
 */
package tools.util;

import java.io.File;

class JDU {
	static JDU du = null;
	static {
		du = new JDU();
	}

	void dirSize(String fs, LongNum c) throws java.io.IOException {

		File f = new File(fs);

		java.lang.String[] flist = f.list();

		// A path that is not a listable directory, or an empty one, adds nothing.
		if (flist == null || flist.length < 1) { return; }

		for (int i = 0; i < flist.length; i++) {

			String p = f.getAbsolutePath();
			if (!p.endsWith(String.valueOf(File.separatorChar))) {
				p += File.separatorChar;
			}
			File nf = new File(p + flist[i]);

			if (nf.isDirectory()) {
				dirSize(p + flist[i], c);
			} else {
				if (flist[i].equals("core") && nf.length() > 1000000) {
					nf.delete();
					LogMgr.debug("******* Deleted existing core from context dir: " + nf.toString());
				} else {
					c.increment(nf.length());
				}

			}
		}

	}

	void dirSize(String fs, LongNum c, final LongNum lm) throws java.io.IOException {

		File f = new File(fs);

		java.lang.String[] flist = f.list();

		if (flist == null || flist.length < 1) { return; }

		long lmod = 0L;

		for (int i = 0; i < flist.length; i++) {

			String p = f.getAbsolutePath();
			if (!p.endsWith(String.valueOf(File.separatorChar))) {
				p += File.separatorChar;
			}

			File nf = new File(p + flist[i]);

			if (nf.isDirectory()) {
				dirSize(p + flist[i], c, lm);
			} else {
				if (flist[i].equals("core") && nf.length() > 1000000) {
					nf.delete();
					LogMgr.debug("******* DELETED existing core from context dir: " + nf.toString());
				} else {
					c.increment(nf.length());
					lmod = nf.lastModified();
					// lm is only ever raised, never reset, so its value before the call acts as a
					// floor for the whole tree.
					if (lmod > lm.value) {
						lm.value = lmod;
					}
				}
			}
		}

	}

}
