/*
 * Keeps objects under string ids in one static HashCache that every caller shares; getNV casts the
 * stored value to NameValuePairs.
 */
package com.ws.util;

import tools.util.HashCache;
import tools.util.NameValuePairs;

public class CacheMgr {
public static NameValuePairs getNV(String id) {
	return (NameValuePairs)get(id);
}
static HashCache cache = new HashCache();
public static void put(String id, Object tc) {
	cache.put(id, tc);
}
public static Object get(String id) {
	return cache.get(id);
}
}
