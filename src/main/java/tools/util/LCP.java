/*
 * Copies a folder's contents recursively into a target by running the system cp command with force
 * and recursive flags. It reads the command's output to its end and pauses FileUtil.pause
 * milliseconds before returning.
 */
package tools.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

class LCP extends JCP {

	public LCP() {
	}

	public void copy(String fs, String t) throws IOException {

		if (!fs.endsWith("/")) fs += "/";
		// "folder/." names the folder's contents without a shell to expand a wildcard
		if (!fs.endsWith(".")) fs += ".";

		Process p = null;
		LineNumberReader lr = null;
		try {

			p = new NProcess(Runtime.getRuntime().exec(new String[] { "cp", "-f", "-R", fs, t }));

			InputStream in = p.getInputStream();

			lr = new LineNumberReader(new InputStreamReader(in));

			StringBuffer l = new StringBuffer();
			String s = null;
			// The output is drained so the process does not stall on a full pipe; the collected
			// text is not used afterwards.
			while ((s = lr.readLine()) != null) {
				l = l.append(s);
			}
			Thread.currentThread().sleep(FileUtil.pause);

		} catch (Exception ex) {
			// Any failure is rethrown as IOException prefixed with the source path.
			throw new java.io.IOException(fs + " LCP: " + ex.toString());
		} finally {
			if (lr != null) {
				lr.close();
			}
			if (p != null) {
				p.destroy();
			}
		}
	}
}
