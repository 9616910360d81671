/*
 * Keeps per-name password hashes in a NameValuePairs file. putPasswd stores Crypto.encryptString
 * of the password. isValid rehashes a candidate with the stored salt and compares the result.
 * Changes reach disk only through store.
 */
package tools.util;

import java.util.Enumeration;

public class DesPHNameValuePairs {
	NameValuePairs nvp = null;

	public DesPHNameValuePairs(String f) throws Exception {
		nvp = new NameValuePairs(f);
	}

	public void putPasswd(String name, String p) {
		try {
			nvp.put(name, Crypto.encryptString(p));
		} catch(Throwable e) {
			e.printStackTrace();
			LogMgr.err("DesPHNameValuePairs.passwd "+e.toString());
		}
	}

	public boolean isValid(String name, String p) {
		try {
			String encr = (String)nvp.get(name);
			if(!StringUtil.isRealString(encr))
				return false;
			// stored value: 3-char prefix, then salt$hash
			String etmp = encr.substring(3, encr.length());  
			// For abcS1$H1 this gives salt S1 and hash H1. Without a $, substring(0, -1) throws
			// and the method returns false.
			int i = etmp.indexOf("$");
			encr = etmp.substring(i+1, etmp.length());
			etmp = etmp.substring(0, i);
			String nec = Crypto.encryptString(p, etmp);
			if(!nec.equals(encr))
				return false;
		} catch(Throwable e) {
			LogMgr.err("DesPHNameValuePairs.isValid "+e.toString());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void store() throws Exception {
		nvp.store();
	}
	public Enumeration keys() {
		return nvp.keys();
	}
	public int size() {
		return nvp.size();
	}
	public boolean exists(String n) {
		if(nvp.get(n) != null) {
			return true;
		} else {
			return false;
		}
	}


	public Object remove(String n) {
		return nvp.remove(n);
	}
}
