package tools.util;

import java.util.Date;

/**
 * A time as an HTTP date.
 */
public class HttpDate {
	long time;

	public HttpDate(long t) {
		time = t;
	}

	/**
	 * Formatted anew on each call from the milliseconds given at construction.
	 */
	public String toString() {
		return DateUtil.convertWebDate(new Date(time));
	}
}
