package tools.util;

/**
 * NameValuePair files that will update themselves when ever the underlying Hashtable
 * changes
 */
public class PersistantValuePairs extends NameValuePairs implements java.io.Serializable
{	
	public PersistantValuePairs(String s) throws Exception
    {
		super(s);
		// From here on, changes to the table are written back to the source file.
		autoStore();
	}
	public PersistantValuePairs(java.net.URL s) throws Exception
	{
	    super(s);
	    autoStore();
	}	
}
