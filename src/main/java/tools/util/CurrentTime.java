/*
 * Returns the present moment as a new Date each time it is called.
 */
package tools.util;

import java.util.Date;

public class CurrentTime {
	public static Date getDate() {
		return new Date();
	}
}
