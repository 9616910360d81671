/*
 * Records named checkpoints with timestamps and reports each as an offset in milliseconds from the
 * Timer's creation. Static methods keep a registry of timers by name, creating one on first use by
 * any of them, even a read or clear, so lookups by name never return null.
 */
package tools.util;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;

public class Timer implements Serializable
{
       	java.util.Vector times = new java.util.Vector();
        /**
         * Static and shared across the JVM, so it is not part of a serialized Timer.
         */
        static java.util.Hashtable timers = new java.util.Hashtable();
		/**
		 * Reference point for every offset; clear() leaves it, so later points still count from
		 * creation.
		 */
		Date st = new java.util.Date();
        public Timer()
        {
           	                        
        }
        
        public void time(String point)
        {
        	times.add(new ObjNameValue(point, new Date()));
        }

		public static void time(String name, String p)
		{
			Timer tr = (Timer)timers.get(name);
			if(tr==null)
			{
				tr = new Timer();
				timers.put(name, tr);
			}
			tr.time(p);
		}	
        
		/**
		 * Returns the report text without printing it.
		 */
		public static String value(String name)
		{
			Timer tr = (Timer)timers.get(name);
			if(tr==null)
			{
				tr = new Timer();
				timers.put(name, tr);
			}
			return tr.toString();
		}	
		
		public static void print(String name)
		{
			Timer tr = (Timer)timers.get(name);
			if(tr==null)
			{
				tr = new Timer();
				timers.put(name, tr);
			}
			tr.printValue();
		}	
		
		public static void clear(String name)
		{
			Timer tr = (Timer)timers.get(name);
			if(tr==null)
			{
				tr = new Timer();
				timers.put(name, tr);
			}
			tr.clear();
		}				
        
        public String toString()
        {
            StringBuffer buf = new StringBuffer();
			buf.append("****************** TIMER *******************\r\n");
			buf.append("Start Time: ").append(st.toString()).append("     Present Time: ").append(new Date()).append("    Points: ").append(String.valueOf(times.size())).append("\r\n");
            Enumeration en = times.elements();
            while(en.hasMoreElements())
            {
                   ObjNameValue p = (ObjNameValue)en.nextElement();
                   // Each line is name, date and offset; e.g. a point taken 250 ms after creation
                   // ends with :250.
                   buf.append(p.name).append(": ").append(p.value.toString()).append(":").append(String.valueOf(((Date)p.value).getTime()-st.getTime())).append("\r\n");
            }
            return buf.toString();
        }

        public void printValue()
        {
                System.out.println(toString());
        }
		
		public void clear()
		{
			times.clear();
		}
}
