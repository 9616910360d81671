/*
 * Holds a public int tally, starting at zero, that increment raises by one.
 */
package tools.util;

public class Counter {
	public int count = 0;

	public void increment() {
		count++;
	}
}
