/*
 * Mutable int holder that can be changed in place and prints as its decimal value.
 */
package tools.util;

import java.io.Serializable;

public class IntNum implements Serializable {
	private static final long serialVersionUID = 1354319459048894111L;
	public int value = 0;

	public IntNum() {
	}

	public IntNum(String s) {
		// Null or empty text leaves value at 0, while non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		if (s == null || s.length() < 1) {
			return;
		}
		value = Integer.valueOf(s);
	}

	public void increment() {
		value++;
	}

	public void decrement() {
		value--;
	}

	public void increment(int l) {
		value += l;
	}

	public String toString() {
		return String.valueOf(value);
	}

}
