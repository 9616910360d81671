/*
 * Sends one message with Transport.send as a ThreadEx step, logging and then rethrowing any
 * failure.
 */
package tools.util;

import javax.mail.Message;
import javax.mail.Transport;

public class EmailTransEx1 extends ThreadEx {
	Message msg = null;
	public EmailTransEx1(Message m) {
		msg = m;
	}
	protected void exec() throws Exception {
		try {
			Transport.send(msg);
		} catch(Exception e) {
			LogMgr.err("EmailTransEx1 "+e.toString());
			e.printStackTrace();
			throw e;
		}
	}
}
