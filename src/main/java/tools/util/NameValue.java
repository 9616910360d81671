/*
 * Pairs a name with a value in two public fields, both starting null.
 */
package tools.util;

public class NameValue {
	public String name = null;
	public String value = null;
}
