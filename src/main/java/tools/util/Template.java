/*
 * Reads a whole template from a file path or URL into a string that toString returns.
 */
package tools.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Holds the text of a template file or address.
 */
public class Template {
	String text = null;

	public Template(String file) throws Exception {
		text = FileUtil.getStringFromFile(file);
	}

	public Template(URL u) throws Exception {
		InputStream in = u.openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtil.copy(in, out);
			// ByteArrayOutputStream.toString decodes with the platform's default charset.
			text = out.toString();
		} finally {
			in.close();
		}
	}

	public String toString() {
		return text;
	}
}
