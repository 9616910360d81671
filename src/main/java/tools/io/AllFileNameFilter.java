/*
 * Accepts every file name in every directory, so a listing passes through unfiltered.
 */
package tools.io;

import java.io.File;
import java.io.FilenameFilter;

public class AllFileNameFilter implements FilenameFilter {

public AllFileNameFilter() {
}

public boolean accept(File dir, String name) {

	return true;


}

}
