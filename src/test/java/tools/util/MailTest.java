/*
 * Sends through EmailTransEx1 and EmailTransEx2 to an in-process GreenMail SMTP server on a free
 * port and counts what arrives. Each message has two recipients, so two sends deliver four copies.
 */
package tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailTest {
	/**
	 * Each message gets its own session pointing at the given port.
	 */
	Message message(int port, String subject) throws Exception {
		Properties p = new Properties();
		p.put("mail.smtp.host", "127.0.0.1");
		p.put("mail.smtp.port", String.valueOf(port));
		MimeMessage m = new MimeMessage(Session.getInstance(p));
		m.setFrom(new InternetAddress("from@example.org"));
		m.setRecipients(Message.RecipientType.TO, "a@one.org, b@two.org");
		m.setSubject(subject);
		m.setText("body");
		return m;
	}

	@Test
	public void bothSendersReachTheServer() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		mail.start();
		int port = mail.getSmtp().getPort();
		try {
			EmailTransEx1 one = new EmailTransEx1(message(port, "one"));
			one.run();
			assertFalse(one.err);
			Message m = message(port, "two");
			// EmailTransEx2 takes a transport the caller has already connected, and the caller
			// closes it afterwards.
			Transport t = m.getSession().getTransport("smtp");
			t.connect();
			EmailTransEx2 two = new EmailTransEx2(m, t);
			two.run();
			t.close();
			assertFalse(two.err);
			assertTrue(mail.waitForIncomingEmail(5000, 4));
			java.util.Vector<String> got = new java.util.Vector<String>();
			for (MimeMessage r : mail.getReceivedMessages())
				got.add(r.getSubject());
			java.util.Collections.sort(got);
			assertEquals(java.util.Arrays.asList("one", "one", "two", "two"), got);
		} finally {
			mail.stop();
		}
		// Once the server has stopped, run sets err instead of throwing.
		EmailTransEx1 down = new EmailTransEx1(message(port, "down"));
		down.run();
		assertTrue(down.err);
	}
}
