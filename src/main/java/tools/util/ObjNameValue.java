/*
 * Pairs a trimmed name with any object; getTrimmedValue returns the value's text after trimming
 * and StringUtil.fromLink, or null when the value is null.
 */
package tools.util;

public class ObjNameValue {

	public ObjNameValue(String n, Object v) {
		name = StringUtil.getTrimmedValue(n);
		value = v;
	}

	public String name = null;

	public Object value = null;

	public String getTrimmedValue() {

		if (value == null) { return null; }
		return StringUtil.fromLink(StringUtil.getTrimmedValue(value.toString()));

	}

}
