/*
 * Loads configuration name/value pairs from the ws_config table, either for a domain alone or for
 * a domain and module. Each result is cached in CacheMgr under a key built from those names, so
 * the database is queried only when CacheMgr returns nothing for that key. When the specific query
 * finds no rows, the lookup falls back to rows whose domain is an empty string, and for the module
 * form finally to rows where both are empty. The single-value getters read from that cached set.
 */
package com.ws.util;

import java.util.Vector;

import tools.util.NameValuePairs;
import tools.util.SPQueryAndUpdate;

public class PropertyMgr {
	public static NameValuePairs getProperties(String dom) throws Exception {
		// The key for domain "abc" is "PropertyMgr_abc", which is separate from the
		// "PropertyMgr_abc/<module>" keys used by the module overload.
		NameValuePairs nvp = CacheMgr.getNV("PropertyMgr_" + dom);
		if (nvp != null) return nvp;
		nvp = new NameValuePairs();
		SPQueryAndUpdate spq = DBMgr.getQueryAndUpdate();
		try {
			String sql = "select config_id,config_value from ws_config where module ='default' and domain = ?";
			spq.setTemplate(sql);spq.addVariable(dom);
			nvp = spq.toHash();
			// This is the fallback to the shared default rows whose domain is the empty string.
			if (nvp == null || nvp.size() < 1) {
				sql = "select config_id,config_value from ws_config where module ='default' and domain = \"\"";
				spq.setTemplate(sql);
				nvp = spq.toHash();
			}
		} finally {
			// Closing in finally releases the connection from DBMgr even when a query throws.
			if (spq != null) spq.close();
		}	
		// An empty, non-null result is cached as well, so a domain with no rows is not queried
		// again while the entry stays cached.
		CacheMgr.put("PropertyMgr_" + dom, nvp);
		return nvp;
	}
	public static String getProperty(String dom,String n) throws Exception {
		return getProperties(dom).getString(n);
	}
	public static boolean getBoolean(String dom, String n) throws Exception {
		return getProperties(dom).getBoolean(n);
	}
	public static Vector getVector(String dom, String n) throws Exception {
		return getProperties(dom).getVector(n);
	}
	public static NameValuePairs getProperties(String dom, String module) throws Exception {
		// The key for domain "abc" and module "m" is "PropertyMgr_abc/m".
		NameValuePairs nvp = CacheMgr.getNV("PropertyMgr_" + dom + "/" + module);
		if (nvp != null) return nvp;
		nvp = new NameValuePairs();
		SPQueryAndUpdate spq = DBMgr.getQueryAndUpdate();
		try {
			String sql = "select config_id,config_value from ws_config where domain = ? and module = ?";
			spq.setTemplate(sql);spq.addVariable(dom);spq.addVariable(module);
			nvp = spq.toHash();
			// The fallbacks are domain plus module, then empty domain plus the same module, then
			// empty domain and empty module, taking the first query that returns rows.
			if (nvp.size() < 1) {
				sql = "select config_id,config_value from ws_config where domain = \"\" and module = ?";
				// The module is bound for this template's single placeholder.
				spq.setTemplate(sql);spq.addVariable(module);
				nvp = spq.toHash();
			}
			if (nvp.size() < 1) {
				sql = "select config_id,config_value from ws_config where domain = \"\" and module = \"\"";
				spq.setTemplate(sql);
				nvp = spq.toHash();
			}
		} finally {
			if (spq != null) spq.close();
		}	
		CacheMgr.put("PropertyMgr_" + dom + "/" + module, nvp);
		return nvp;
	}
	public static String getProperty(String dom,String n, String module) throws Exception {
		// Here the property name is the middle argument, unlike getProperties(dom, module).
		return getProperties(dom,module).getString(n);
	}
	public static boolean getBoolean(String dom, String n, String module) throws Exception {
		return getProperties(dom,module).getBoolean(n);
	}
	
}
