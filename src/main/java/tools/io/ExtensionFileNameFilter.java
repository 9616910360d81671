/*
 * Accepts a file name only when it ends with the given text, compared case-sensitively; for
 * example, .txt accepts a.txt.
 */
package tools.io;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFileNameFilter implements FilenameFilter {

  private String token = "*";

public ExtensionFileNameFilter(String c) {

  token = c;
}

public boolean accept(File dir, String name) {

	if (name.endsWith(token)) return true;

	return false;


}
}
