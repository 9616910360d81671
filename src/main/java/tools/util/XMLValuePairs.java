/*
 * Name-value pairs loaded from an XML file by SEXParser, remembering the path so store() can write
 * the current pairs back to it.
 */
package tools.util;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class XMLValuePairs extends NameValuePairs implements Serializable
{
	private static final long serialVersionUID = 6954313159048894843L;
	private String xmlSource;
	/**
	 * Static, so it is not serialized and a deserialized instance has it too.
	 */
	private static final Object obj = new Object();

	public XMLValuePairs()
	{
	}

	public XMLValuePairs( String s ) throws Exception
	{
		this( new File( s ) );
	}
	
	public XMLValuePairs( File s) throws Exception{
		super( new SEXParser().parseToHash(s));
		xmlSource = s.toString();
	}
		
	/**
	 * One lock for all instances serializes writes; IOException is printed, not thrown, and the
	 * no-arg constructor leaves xmlSource null.
	 */
	public void store(){
		synchronized(obj){
		    try{
		    	new SEXParser().writeToFile(this, xmlSource);
		    } catch(IOException ioe) { ioe.printStackTrace(); }
		}
	}
}
