/*
 * Sends one message to all its recipients over a Transport the caller supplies, which must already
 * be connected. Failures are logged and then rethrown.
 */
package tools.util;

import javax.mail.Message;
import javax.mail.Transport;

public class EmailTransEx2 extends ThreadEx {
	Message msg = null;
	Transport trans = null;

	public EmailTransEx2(Message m, Transport t) {
		msg = m;
		trans = t;
	}
	protected void exec() throws Exception {
		try {
			trans.sendMessage(msg, msg.getAllRecipients());
		} catch(Exception e) {
			LogMgr.err("EmailTransEx2 "+e.toString());
			e.printStackTrace();
			throw e;
		}
	}
}
