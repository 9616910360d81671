package tools.nvp;

import java.io.Serializable;

import tools.util.NameValuePairs;

public class RefreshValuePairs extends NameValuePairs implements Serializable
{
	private static final long serialVersionUID = 6954319459048894842L;
	private long interval=60000;

	public RefreshValuePairs(String s) throws Exception
	{
		super(s);
	}

	private void checkInterval()
	{

	}

	/**
	 * Sets the refresh interval in minutes.
	 */
	public void setInterval(int m)
	{
		this.interval=60000*m;
	}

}
