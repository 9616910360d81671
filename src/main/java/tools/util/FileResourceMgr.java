/*
 * Caches the length, HTTP date and ETag of each file path. An entry is rebuilt when the file
 * changes, and null is returned for a missing file.
 */
package tools.util;

import java.io.File;
import java.util.Hashtable;

public class FileResourceMgr {
	public static Hashtable cache = new Hashtable();
	static int cacheMax = 20;
	private static String dformat = "Dwk, DD Mmm YYYY hh24:mi:ss TMZ";

	public static ResourceObj getResource(String file) throws Exception {
		File tf = new File(file);
		if(!tf.exists())
			return null;

		long lm = tf.lastModified();
		ResourceObj res = (ResourceObj)cache.get(file);
		if(res == null || res.lastModified < lm) {
			res = new ResourceObj();
		}

		if(res.lastModified < lm) {
			// The whole cache is dropped when a rebuilt entry arrives while it holds 21 or more.
			if(cache.size() > cacheMax) {
				cache.clear();
			}
			res.length = tf.length();
			res.url = file;
			cache.put(file, res);
			res.lastModified = lm;

			res.date = new HttpDate(lm).toString();

			// The ETag comes from the new object's hashCode, so it changes on every rebuild.
			res.etag = new StringBuilder("\"").append(res.hashCode()).append("\"").toString();
		}

		return res;
	}
}
