/*
 * A Hashtable facade that stores everything in the order table and reads values back as strings.
 */
package tools.util;

import java.util.Enumeration;

public class StringHash extends java.util.Hashtable
{
	java.util.Hashtable order = null;
  	String nullValue = "";

  	public StringHash()
  	{
    	order = new java.util.Hashtable();
  	}

	/**
	 * The given table is kept, not copied, so outside changes to it are visible here.
	 */
	public StringHash(java.util.Hashtable h)
	{		
    	order = h;
  	}

  	/**
  	 * Missing keys, and values whose trimmed string is "null", both yield nullValue.
  	 */
  	public String get(String k)
	{
    	Object o = order.get(k);
		String v = null;
		if(o!=null)
			v = o.toString();
    	if(v!=null && !v.trim().equals("null"))
      		return v;
		else
    		return nullValue;
  	}
  
	public Object get(Object k)
	{
		return get((String)k);
	}
  
	public Object put(Object k, Object v)
	{
		return order.put(k, v);
	}
  
	public Enumeration keys()
	{
		return order.keys();
	}
  
	public Enumeration elements()
	{	
		return order.elements();
	}  
  
	public int size()
	{
		return order.size();
	}  
  
	public String toString()
  	{
	    StringBuffer buf = new StringBuffer();
				
    	buf.append("StringHash.toString ").append(order);
    	return buf.toString();
  	}


}
