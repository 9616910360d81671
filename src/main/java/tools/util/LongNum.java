/*
 * Holds a public long total that increment raises by a given amount.
 */
package tools.util;

public class LongNum {
	public long value = 0;

	public void increment(long l) {
		value += l;
	}
}
