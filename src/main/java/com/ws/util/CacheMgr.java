package com.ws.util;

import tools.util.NameValuePairs;

public class CacheMgr {
/**
 * The cast assumes anything stored under this id is a NameValuePairs; any other stored type raises
 * ClassCastException.
 */
public static NameValuePairs getNV(String id) {
	return (NameValuePairs)get(id);
}
public static void put(String id, Object tc) {}
public static Object get(String id) {
	return null;
}
}
