/*
 * A Template with no behaviour of its own; both constructors pass straight through.
 */
package tools.util;

import java.net.URL;

public class DynamicTemplate extends Template {
	public DynamicTemplate(String file) throws Exception {
		super(file);
	}
	public DynamicTemplate(URL file) throws Exception {
		super(file);
	}
}
