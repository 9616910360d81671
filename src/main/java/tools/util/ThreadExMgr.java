/*
 * Throttles ThreadEx execution: add queues jobs into cache up to maxQ, and check prunes finished
 * jobs and starts queued ones up to maxR at once.
 */
package tools.util;

import java.util.Vector;

public class ThreadExMgr
{
	Vector cache = new Vector();
	Vector running = new Vector();
	int maxR = 20;
	int maxQ = 20;
	
	public ThreadExMgr()
	{
			
	}
	
	public ThreadExMgr(int r, int q)
	{
		maxR = r;
		maxQ = q;
	}
	
    public synchronized void remove(ThreadEx t) throws Exception
    {
        this.cache.remove(t);
        this.running.remove(t);
    }
	
	public boolean isFull()
	{
		if(cache.size() >= maxQ)
			return true;
		return false;
	}
	
	public synchronized void add(ThreadEx t) throws Exception
	{
		this.check();
		
		if(this.isFull())
			throw new Exception("ThreadEX Queue FULL");
			
		cache.add(t);
		this.check();
	}
    
    public int size()
    {
        return running.size();
    }
	
	/**
	 * Slots free only when this runs; e.g. maxR 20 with 18 running and 5 queued starts 2 and
	 * leaves 3 queued.
	 */
	public synchronized void check() throws Exception
	{
		ThreadEx tx = null;
		for(int ct = 0; ct < running.size(); ct++)
		{
			tx = (ThreadEx)running.elementAt(ct);			
			if(tx.fin)
			{
				running.remove(tx);
				ct--;
			}			
		}
		
		for(int ct = 0; ct < cache.size() && running.size() < maxR; ct++)
		{    
			tx = (ThreadEx)cache.elementAt(ct);
			cache.remove(tx);
			// Stepping back keeps ct at 0, so the queue drains from its head in order.
			ct--;
			running.add(tx);
			tx.start(); 
		}
	}
}
