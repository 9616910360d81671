/*
 * Adds an encryption layer to EZArrayList storage. read takes every available byte, decrypts it
 * with Crypto and gives the plain bytes to the parent parser. store lets the parent write into
 * memory, then encrypts the whole buffer before writing it out.
 */
package tools.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CryptoEZArrayList extends EZArrayList {
	public CryptoEZArrayList(String f) throws Exception {
		super(f);
	}
	public synchronized void read(InputStream in) {
		byte[] eb = null;
		byte[] cb = null;
		try {
			eb = new byte[in.available()];
			in.read(eb);

			cb = Crypto.decrypt(eb);

		} catch(Throwable e) {
			System.out.println("Error Loading CryptoNameValuePairs "+e.toString());
		}
		ByteArrayInputStream bin = new ByteArrayInputStream(cb);
		super.read(bin);
	}
	public synchronized void store(OutputStream out) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		super.store(bout);
		byte[] cb = bout.toByteArray();
		byte[] eb = Crypto.encrypt(cb);
		out.write(eb);
	}
}
