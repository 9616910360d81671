/*
 * Serves as both the base class for pluggable lifecycle handlers and the static registry of their
 * instances. init takes class names from /WEB-INF/ws/wswebmgr.list through EZArrayList,
 * instantiates each one by reflection, calls commence and keeps it in wslist. destroyAll clears
 * the NDemon script directory and calls destroy on each registered handler. On Windows, with
 * catalina.home set, it also wipes and recreates the server's work and logs directories. Failures
 * for one class or handler are logged and skipped, so the remaining entries still run.
 */
package com.ws.util;

import java.io.File;
import java.util.Vector;

import tools.util.EZArrayList;
import tools.util.FileUtil;
import tools.util.LogMgr;
import tools.util.NDemon;
import tools.util.SharedMethods;
import tools.util.StringUtil;

public class WSWebMgr {
	public static void init() {
		try {
			// If WSWebController has not stored its instance yet, this throws; the outer catch
			// logs it and no handler is registered.
			String fn =  WSWebController.getCurrent().getServletContext().getRealPath("/WEB-INF/ws/wswebmgr.list");
			System.out.println("INIT ******* WSWebMgr " + fn);
			EZArrayList v = new EZArrayList(fn, true);
			for (int ct=0; ct<v.size(); ct++) {
				LogMgr.log("INIT WSWebMgr Implementations " + v.elementAt(ct));
				try {
					// Each listed class needs a public no-argument constructor and must extend
					// WSWebMgr, otherwise the failure is logged and the entry is skipped.
					WSWebMgr c = (WSWebMgr)Class.forName(v.elementAt(ct).toString()).newInstance();
					c.commence();
					// A handler is registered only after commence returns, so one whose commence
					// throws never receives destroy.
					wslist.add(c);
				} catch (Throwable ex) {
					LogMgr.err("WSWebMgr init 1 " + ex.toString());
				}
			}
		} catch (Throwable e) {
			LogMgr.err("$$$$$$$$$$$$$$ WSWebMgr init " + e.toString());
		}
	}
	/**
	 * This is a no-op hook that subclasses override; destroyAll calls it once per registered
	 * instance.
	 */
	public void destroy() {}
	static Vector wslist = new Vector();
	public static void destroyAll() {
		try {
			// The script directory is emptied and recreated both before and after the handlers are
			// destroyed.
			String sd = NDemon.getScriptDir();
			if (StringUtil.isRealString(sd)) {
				FileUtil.deleteAll(sd, false);
				new File(sd).mkdirs();
			}
			Vector v = wslist;
			for (int ct=0; ct<v.size(); ct++) {
				LogMgr.log("destroy WSWebMgr Implementations " + v.elementAt(ct));
				try {
					WSWebMgr c = (WSWebMgr)v.elementAt(ct);
					c.destroy();
				} catch (Throwable ex) {
					LogMgr.err("WSWebMgr destroyAll 1 " + ex.toString());
				}
			}
			
			String ch = System.getProperty("catalina.home");
			if (ch != null && SharedMethods.windows()) {
				System.out.println("Deleting work cache directory ");
				// mkdirs returns false while the directory still exists, so the loop retries the
				// delete up to 5 times, one second apart, and stops once the directory is freshly
				// recreated.
				for (int ct=0; ct<5;ct++) {
					FileUtil.deleteAll(ch + File.separator + "work" + File.separator);
					if (new File(ch + File.separator + "work" + File.separator).mkdirs()) break;
					System.out.println("Waiting to clear work cache " + ct);
					Thread.currentThread().sleep(1000);
				}
				
	
				System.out.println("Deleting log directory ");
				for (int ct=0; ct<5;ct++) {
					FileUtil.deleteAll(ch + File.separator + "logs" + File.separator);
					if (new File(ch + File.separator + "logs" + File.separator).mkdirs()) break;
					System.out.println("Waiting to clear logs " + ct);
					Thread.currentThread().sleep(1000);
				}
			}
			if (StringUtil.isRealString(sd)) {
				FileUtil.deleteAll(sd, false);
				new File(sd).mkdirs();
			}
		} catch (Throwable e) {
			LogMgr.err("$$$$$$$$$$$$$$ WSWebMgr destroyAll " + e.toString());
		}
	}
	/**
	 * This is a no-op hook that subclasses override; init calls it before registering the
	 * instance.
	 */
	public void commence() {}
	String context = null;
	public String getContext() {return context;}
	public void setContext(String c) {context =c;}
}
