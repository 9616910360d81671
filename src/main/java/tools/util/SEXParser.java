/*
 * Moves a Hashtable to and from the Properties XML format. parseToHash loads the file into a
 * Properties and returns it. writeToFile copies each pair as text into a new Properties and stores
 * it as UTF-8 XML.
 */
package tools.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Reads and writes the XML file of XMLValuePairs, in the JDK's XML form of Properties.
 */
public class SEXParser {
	public Hashtable parseToHash(File f) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(f);
		try {
			p.loadFromXML(in);
		} finally {
			in.close();
		}
		// A Properties is a Hashtable, so the loaded object is returned as it is.
		return p;
	}

	public void writeToFile(Hashtable h, String f) throws IOException {
		Properties p = new Properties();
		Enumeration en = h.keys();
		while (en.hasMoreElements()) {
			Object k = en.nextElement();
			// Keys and values are written as their toString text, so they come back as Strings.
			p.setProperty(k.toString(), h.get(k).toString());
		}
		OutputStream out = new FileOutputStream(f);
		try {
			p.storeToXML(out, null, "UTF-8");
		} finally {
			out.close();
		}
	}
}
