/*
 * Tracks a set of ThreadEx jobs submitted through a shared ThreadExMgr and answers questions about
 * them from their start, fin and err flags. Each query first calls tem.check() so finished jobs
 * free their slots and queued ones start before the flags are read. Listing methods return new
 * Vectors in group order.
 */
package tools.util;

import java.util.Vector;

public class ThreadGroupMgr
{
	Vector group = new Vector();
	ThreadExMgr tem = null;
	public ThreadGroupMgr(ThreadExMgr t)
	{
		tem = t;
	}
	
	/**
	 * If tem rejects the job because its queue is full, the exception skips group.add, so group
	 * holds only accepted jobs.
	 */
	public synchronized void add(ThreadEx t) throws Exception
	{
		tem.add(t);
		group.add(t);
	}
	
	/**
	 * An empty group counts as all finished.
	 */
	public boolean isAllFin() throws Exception
	{
		tem.check();
		for(int ct = 0; ct < group.size(); ct++)
			if(!((ThreadEx)group.elementAt(ct)).fin)
				return false;
		return true;
	}
	
	public boolean isAllStarted() throws Exception
	{
		tem.check();
		
		for(int ct = 0; ct < group.size(); ct++)
			if(!((ThreadEx)group.elementAt(ct)).start)
				return false;
		return true;
	}
	
	/**
	 * True as soon as any member's err flag is set, whether finished or not.
	 */
	public boolean isSomeErr() throws Exception
	{
		tem.check();

		for(int ct = 0; ct < group.size(); ct++)
			if(((ThreadEx)group.elementAt(ct)).err)
				return true;
		return false;
	}	
	
	public Vector listUnStarted() throws Exception
	{
		tem.check();
		
		Vector l = new Vector();
		for(int ct = 0; ct < group.size(); ct++)
			if(!((ThreadEx)group.elementAt(ct)).start)
				l.add(group.elementAt(ct));
		return l;
	}
	
	public Vector listStarted() throws Exception
	{
		tem.check();
		
		Vector l = new Vector();
		for(int ct = 0; ct < group.size(); ct++)
			if(((ThreadEx)group.elementAt(ct)).start)
				l.add(group.elementAt(ct));
		return l;
	}
	
	public Vector listUnfinished() throws Exception
	{
		tem.check();
		
		Vector l = new Vector();
		for(int ct = 0; ct < group.size(); ct++)
			if(!((ThreadEx)group.elementAt(ct)).fin)
				l.add(group.elementAt(ct));
		return l;
	}
	
	public Vector listFinished() throws Exception
	{
		tem.check();
		
		Vector l = new Vector();
		for(int ct = 0; ct < group.size(); ct++)
			if(((ThreadEx)group.elementAt(ct)).fin)
				l.add(group.elementAt(ct));
		return l;
	}
	
	public Vector listErr() throws Exception
	{
		tem.check();
		
		Vector l = new Vector();
		for(int ct = 0; ct < group.size(); ct++)
			if(((ThreadEx)group.elementAt(ct)).err)
				l.add(group.elementAt(ct));
		return l;
	}
	
	/**
	 * Intersects the started and unfinished lists by equals, keeping started order.
	 */
	public Vector listRunning() throws Exception
	{
		Vector l = new Vector();
		Vector l2 = this.listUnfinished();
		Vector l3 = this.listStarted();
		for(int ct = 0; ct < l3.size(); ct++)
			if(l2.contains(l3.elementAt(ct)))
				l.add(l3.elementAt(ct));
		return l;
	}
	
	/**
	 * Finished jobs whose err flag is clear.
	 */
	public Vector listSucceeded() throws Exception
	{
		tem.check();
		
		Vector v = this.listFinished();
		Vector l = new Vector();
		for(int ct = 0; ct < v.size(); ct++)
			if(!((ThreadEx)v.elementAt(ct)).err)
				l.add(v.elementAt(ct));
		return l;
	}
	
	/**
	 * Compares counts, so an empty group returns true; any error or unfinished job makes it false.
	 */
	public boolean isAllSucceeded() throws Exception
	{
		if(this.listSucceeded().size() == this.size())
			return true;
		return false;
	}
	
	public int size()
	{
		return group.size();
	}
}
