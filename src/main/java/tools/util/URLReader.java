/*
 * Fetches a URL either into memory or into a file; both paths open through openConnection, which
 * applies the follow-redirects setting, and disconnect HTTP connections in finally blocks. connect
 * fills the buffer that getHTML returns, which stays null until a read completes.
 */
package tools.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class URLReader
{
	boolean fd = false;
	/**
	 * Catches every Throwable from disconnect and logs it; null does nothing.
	 */
	public static void httpDisconnect(java.net.HttpURLConnection c) throws IOException
	{
		try
		{
			if(c==null)
				return;
			c.disconnect();
		}
		catch(Throwable e)
		{
			LogMgr.err(c + " URLReader.httpDisconnect " + e.toString());
		}
	} 
	private StringBuffer m_url = new StringBuffer();
	private StringBuffer m_html = null;

	public URLReader(String addr)
	{
		m_url = new StringBuffer(addr);
	}

	public void connect()throws Exception
	{		
		URLConnection http = this.openConnection();
		LineNumberReader lr = new LineNumberReader(new InputStreamReader(http.getInputStream()));
		String s = null;
		String s2 = "";
		try {
			// Every line, including the last, ends with \r\n, whatever terminator the server sent.
			while((s = lr.readLine())!=null)
				s2 = s2 + s + "\r\n";
			m_html = new StringBuffer(s2);
		} finally {
			lr.close();
			if(http instanceof HttpURLConnection)
				((HttpURLConnection)http).disconnect();
		}
	}

	public void download(String f)throws Exception
	{
		URLConnection http = this.openConnection();
		File tf = new File(f);
		java.io.OutputStream hout = new java.io.FileOutputStream(tf);
		try
		{
			java.io.InputStream fin = http.getInputStream();
			// This is -1 when the length is unknown, and it is passed on as is.
			long cL = http.getContentLength();
			// Addresses containing that host text past position 0 use StreamUtil.write; all others
			// use writeTimeout.
			if(m_url.toString().indexOf("downloads.example")>0)
				StreamUtil.write(fin, hout, cL);
			else
				StreamUtil.writeTimeout(fin, hout, cL);
		}
		finally
		{
			hout.close();
			if(http instanceof HttpURLConnection)
				((HttpURLConnection)http).disconnect();		
		}
	}

	public StringBuffer getHTML()
	{
		return m_html;
	}	
	
	public void setFollowRedirects(boolean d)
	{
		fd = d;
	}
	
	public URLConnection openConnection() throws Exception
	{
		String addr = m_url.toString();
		URL connect = new URL(addr);
                // With fd set, the cast requires an http or https URL; other schemes throw
                // ClassCastException.
                if(fd)
		{
			HttpURLConnection http =(HttpURLConnection) connect.openConnection();
	                http.setInstanceFollowRedirects(true);
			return http;
                }  
                else
		{
			URLConnection http = connect.openConnection();
	 	    	return http;
		}
       	}  
}
