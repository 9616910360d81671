/*
 * A Hashtable whose keys() walks the public sort vector, so enumeration follows that vector's
 * order.
 */
package tools.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SortedHash extends Hashtable
{
	public Vector sort = null;
	public SortedHash(int s)
	{
		super(s);
		sort = new Vector(s);
	}
	
	public Enumeration keys()
	{
		return sort.elements();
	}
}
