/*
 * Looks up JDBC DataSources through JNDI and hands out connections from them, optionally wrapped
 * in SPQueryAndUpdate. The no-argument methods take the name from the MY_DB_CONNECTION system
 * property or a default. The others build it from the given suffix.
 */
package tools.util;

import java.io.Serializable;
import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DBConMgr implements Serializable
{
	public static DataSource getDS() throws Exception {
		InitialContext ctx = new InitialContext();
		String dsn = System.getProperty("MY_DB_CONNECTION");
		if(dsn == null)
			dsn = "java:comp/env/jdbc/MY_DB_CONNECTION";
		System.out.println("Load DS Name "+dsn);
		DataSource ds = (DataSource)ctx.lookup(dsn);
		return ds;
	}
	public static DataSource getDS(String dss) throws Exception {
		InitialContext ctx = new InitialContext();
		// Tries the java:comp/env/jdbc/ prefix first and falls back to plain jdbc/. An error from
		// that second lookup is thrown to the caller.
		String dsn = "java:comp/env/jdbc/"+dss;
		DataSource ds = null;
		try {
			ds = (DataSource)ctx.lookup(dsn);
		} catch(Throwable e) {
			LogMgr.err("DBConMgr "+e.toString());
			ds = (DataSource)ctx.lookup("jdbc/"+dss);
		}
		return ds;
	}
	public static Connection getConnection(String dss) throws Exception {
		DataSource ds = getDS(dss);
		// Asks for up to 10 connections and returns the first one that is not closed, or null if
		// all 10 were.
		for(int ct = 0; ct < 10; ct++) {
			Connection c = ds.getConnection();
			if(!c.isClosed()) {
				return c;
			}
		}
		return null;
	}
	public static SPQueryAndUpdate getQueryAndUpdate(String dss) throws Exception {
		return new SPQueryAndUpdate(getConnection(dss));
	}
	public static Connection getConnection() throws Exception {
		DataSource ds = getDS();
		for(int ct = 0; ct < 10; ct++) {
			Connection c = ds.getConnection();
			if(!c.isClosed()) {
				return c;
			}
		}
		return null;
	}
	public static SPQueryAndUpdate getQueryAndUpdate() throws Exception {
		return new SPQueryAndUpdate(getConnection());
	}
}
