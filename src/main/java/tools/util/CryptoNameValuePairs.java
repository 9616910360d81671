/*
 * Keeps NameValuePairs data encrypted at rest. With no password, load and store run the whole
 * buffer through Crypto.decrypt and Crypto.encrypt. With a password, both directions stream
 * through a Blowfish cipher that Crypto builds from it. The parent only ever reads or writes plain
 * bytes in memory.
 */
package tools.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.crypto.CipherOutputStream;

public class CryptoNameValuePairs extends NameValuePairs implements Serializable {
	private static final long serialVersionUID = 6954310059048894843L;
	String sPassword = null;

	public CryptoNameValuePairs(String f) throws Exception {
		super(f);
	}
	/**
	 * sPassword is assigned before loading because load(InputStream) picks its branch from that
	 * field. The one-argument constructor leaves it null, so it takes the Crypto path.
	 */
	public CryptoNameValuePairs(String f, String c) throws Exception {
		sPassword = c;
		load(f);
		setHandler(f);
	}
	public synchronized void load(InputStream in) {
		byte[] eb = null;
		byte[] cb = null;
		try {
			if(sPassword == null) {
				eb = new byte[in.available()];
				in.read(eb);
				cb = Crypto.decrypt(eb);
			} else {
				ByteArrayOutputStream aout = new ByteArrayOutputStream();
				OutputStream cout = new CipherOutputStream(aout, Crypto.getBlowfishCipher(true, sPassword, false));
				StreamUtil.write(in, cout);
				// Closing cout flushes the final cipher block, so aout is complete only after
				// this.
				cout.close();
				cb = aout.toByteArray();
			}
		} catch(Throwable e) {
			e.printStackTrace();
			System.out.println("Error LOADING CryptoNameValuePairs "+e.toString());
		}
		ByteArrayInputStream bin = new ByteArrayInputStream(cb);
		super.load(bin);
	}
	public synchronized void store(OutputStream out, boolean sort) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// The parent writes the pairs into memory first, sorted if asked, so the content is
		// encrypted as one unit.
		super.store(bout, sort);
		byte[] cb = bout.toByteArray();
		if(sPassword == null) {
			byte[] eb = Crypto.encrypt(cb);
			out.write(eb);
		} else {
			OutputStream cout = new CipherOutputStream(out, Crypto.getBlowfishCipher(true, sPassword, true));
			ByteArrayInputStream fin = new ByteArrayInputStream(cb);
			StreamUtil.write(fin, cout);
			fin.close();
			cout.close();
		}
	}
}
