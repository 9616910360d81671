/*
 * Keeps a bounded list: before each add, a list holding more than 20 entries drops its oldest
 * entries until 15 remain.
 */
package tools.util;

public class ListCache extends EZArrayList {
	int maxSize = 20;
	int reduceSize = 5;

	void check() {
		if (size() > maxSize) {
			synchronized (this) {
				while (size() > (maxSize - reduceSize)) {
					removeElementAt(0);
				}
			}
		}
	}

	public boolean add(Object o) {
		check();
		return super.add(o);
	}
}
