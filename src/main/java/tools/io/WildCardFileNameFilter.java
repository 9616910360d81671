/*
 * Accepts names that begin with the given text, taken literally; FilePrintStream uses it to count
 * a file's archived copies.
 */
package tools.io;

import java.io.File;
import java.io.FilenameFilter;

public class WildCardFileNameFilter implements FilenameFilter {

private String token = "";

public WildCardFileNameFilter(String c) {

  token = c;
}

public boolean accept(File dir, String name) {

	if (name.startsWith(token)) return true;
	return false;


}
}
