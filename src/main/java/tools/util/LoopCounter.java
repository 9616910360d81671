/*
 * Counts calls and logs the name on every call after the 500th.
 */
package tools.util;

public class LoopCounter extends Counter {
	public void loop(String n) {
		increment();
		if (count > 500) {
			LogMgr.red("LoopCounter " + n);
		}
	}
	
	public void l(String n)
	{
		loop(n);
	}
}
