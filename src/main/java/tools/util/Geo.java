/*
 * Reads country properties files. The static block picks the first location if it exists, else the
 * second. get reloads that file on every call to look up a lower-cased code. getCountryNames lists
 * the values from the current web app's copy. Errors give null or an empty Vector.
 */
package tools.util;

import com.ws.util.WSWebController;

import java.io.File;
import java.util.Vector;

public class Geo {
	static String url = null;
	static {
		if(new File("/usr/ngasi/sharedlib/countries.properties").exists()) {
			url = "/usr/ngasi/sharedlib/countries.properties";
		} else {
			url = "/ngasi/sharedlib/countries.properties";
		}
	}
	public static Vector getCountryNames() {
		try {
			String w = WSWebController.getCurrent().getServletContext().getRealPath("/WEB-INF/classes/countries.properties");
			return new EZArrayList(new NameValuePairs(w).elements());
		} catch(Exception e) {
			LogMgr.err("GEO.listCountryNames "+e.toString());
			return new Vector();
		}
	}

	public static String get(String c) {
		try {
			return (new NameValuePairs(url)).getString(c.toLowerCase());
		} catch(Throwable e) {	
			LogMgr.err("Geo.get "+e.toString());
			return null;
		}
	}
}
