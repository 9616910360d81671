/*
 * Keeps a Vector ordered newest-first by Date, recording each object's Date in a shared Hashtable
 * that later insertions read to compare against.
 */
package tools.util;

import java.util.Date;

public class Sort
{
	public static void sort(java.util.Vector v, java.util.Date d, Object obj, java.util.Hashtable ref)
	{
	  	// Every element already in v needs a Date in ref, as the lookups below dereference it.
	  	ref.put(obj, d);
	  	if(v.size()<2)
	  	{
	  		if(v.size()<1)
	  			v.add(obj);
	  		else
	  		{  Date d1 = (Date)ref.get(v.elementAt(0));
    	  	  	if(d1.getTime()<=d.getTime())
					v.insertElementAt(obj, 0);
				else 
					v.add(obj);
			}
		    return;
	  	}   
  
		for(int ct = 0; ct < v.size(); ct++)
		{
			Date d1 = (Date)ref.get(v.elementAt(0));
		    if(d1.getTime()<=d.getTime())
			{
				v.insertElementAt(obj, 0);
				return;
			}
	  
			Date d2 = (Date)ref.get(v.elementAt(v.size()-1));
			if(d2.getTime()>=d.getTime())
			{
				v.add(obj);
				return;
			}  
	  
			d1 = (Date)ref.get(v.elementAt(ct));
	  		if(ct<(v.size()-1))
	  		{
	  			d2 = (Date)ref.get(v.elementAt(ct+1));
	  			// Inserts between neighbours that bracket d; e.g. dates [30,20,10] with d=15 lands
	  			// at index 2.
	  			if(d.getTime()<=d1.getTime() && d.getTime()>=d2.getTime())
	  			{
					v.insertElementAt(obj, ct+1);
		        	return;
				}
			}  
	 	}

		v.add(obj);
	}
}
