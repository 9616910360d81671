package tools.nvp;

import java.io.Serializable;

import tools.util.LogMgr;
import tools.util.NameValuePairs;

public class RefreshValuePairs extends NameValuePairs implements Serializable
{
	private static final long serialVersionUID = 6954319459048894842L;
	private long interval=60000;
	private String file;
	private long lastRead = System.currentTimeMillis();

	public RefreshValuePairs(String s) throws Exception
	{
		super(s);
		file = s;
	}

	/**
	 * Reads the file again once the interval has passed since the last read.
	 */
	private synchronized void checkInterval()
	{
		// Only get() triggers a reload. lastRead is updated first, so a failed load is retried one
		// interval later.
		if (System.currentTimeMillis() - lastRead < interval) return;
		lastRead = System.currentTimeMillis();
		try {
			clear();
			load(file);
		} catch (Exception e) {
			LogMgr.err("RefreshValuePairs " + file + " " + e.toString());
		}
	}

	public Object get(Object k)
	{
		checkInterval();
		return super.get(k);
	}

	/**
	 * Sets the refresh interval in minutes.
	 */
	public void setInterval(int m)
	{
		// Example: m = 5 gives 300000 ms.
		this.interval=60000*m;
	}

}
