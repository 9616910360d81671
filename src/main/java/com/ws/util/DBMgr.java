package com.ws.util;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import tools.util.LogMgr;
import tools.util.SPQueryAndUpdate;

public class DBMgr {
	public static DataSource getDS() throws Exception
	{
		InitialContext ctx = new InitialContext(); 
		// The WS_DATASOURCE system property overrides the default JNDI name, so one build can
		// point at different data sources.
		String dsn = System.getProperty("WS_DATASOURCE");
		if (dsn == null) {
			dsn = "java:comp/env/jdbc/ws";
		}
		DataSource ds = null;
		
		
		try {
		 	// The full java:comp/env name is tried first; any failure is logged and the bare
		 	// "jdbc/ws" name is tried instead.
		 	ds = (DataSource) ctx.lookup(dsn); 
		} catch (Throwable e) {
			LogMgr.err("WS_ERROR_DBMgr " + e.toString());
			// A failure here is not caught, so the exception reaches the caller.
			ds = (DataSource) ctx.lookup("jdbc/ws"); 
		}
		return ds;
	}
	public static Connection getConnection() throws Exception 
	{
		DataSource ds = getDS();
		// At most 10 attempts; a connection that reports itself closed is dropped and another is
		// requested.
		for (int ct=0; ct<10; ct++) {
				Connection c = ds.getConnection();
				if (c.isClosed() == false) return c;
		}
		// Callers get null, not an exception, when all 10 connections came back closed.
		return null;
	}	
	/**
	 * Get a SPQueryandUpdate instance - you MUST close this when you are done
	 * You MUST use "?" in your queries and addVariable
	 */
	public static SPQueryAndUpdate getQueryAndUpdate() throws Exception	
	{
		
		return new SPQueryAndUpdate(getConnection());
	}
	public static DataSource getDS(String dss) throws Exception
	{
		InitialContext ctx = new InitialContext(); 
		// For example, dss "reports" gives java:comp/env/jdbc/reports, with jdbc/reports as the
		// fallback.
		String dsn = "java:comp/env/jdbc/" + dss;

		DataSource ds = null;
		
		
		try {
		 	ds = (DataSource) ctx.lookup(dsn); 
		} catch (Throwable e) {
			LogMgr.err("WS_ERROR_DBMgr " + e.toString());
			ds = (DataSource) ctx.lookup("jdbc/" + dss); 
		}
		return ds;
	}
	public static Connection getConnection(String dss) throws Exception 
	{
		DataSource ds = getDS(dss);
		for (int ct=0; ct<10; ct++) {
				Connection c = ds.getConnection();
				if (c.isClosed() == false) return c;
		}
		return null;
	}	
	/**
	 * Get a SPQueryandUpdate instance - you MUST close this when you are done
	 * You MUST use "?" in your queries and addVariable
	 */
	public static SPQueryAndUpdate getQueryAndUpdate(String ds) throws Exception	
	{
		
		return new SPQueryAndUpdate(getConnection(ds));
	}
}
