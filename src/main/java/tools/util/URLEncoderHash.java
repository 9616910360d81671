/*
 * Like StringHash, a facade over the order table whose get returns values encoded by
 * StringUtil.webEncode, or nullValue for missing keys.
 */
package tools.util;

import java.util.Hashtable;

public class URLEncoderHash extends Hashtable
{
java.util.Hashtable order = null;
  	String nullValue = "";

  	public URLEncoderHash()
  	{
    	order = new java.util.Hashtable();
  	}

	public URLEncoderHash(java.util.Hashtable h)
	{
    	order = h;
  	}

  	public String get(String k)
	{
    	// Non-String values throw ClassCastException here.
    	String v = (String)order.get(k);
    	if(v==null)
      		return nullValue;
		else
			return StringUtil.webEncode(v);
  	}

	public Object get(Object k)
	{
		return get((String)k);
	}

	public Object put(Object k, Object v)
	{
		return order.put(k, v);

	}

}
