/*
 * Runs HttpChecker against a local TestWebServer, taking the port from the end of its base URL.
 * err is set when the status differs from the expected one or when the body lacks the token.
 */
package tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

public class HttpCheckerTest {
	TestWebServer web;
	int port;

	public HttpCheckerTest() throws Exception {
		web = new TestWebServer();
		port = Integer.parseInt(web.base.substring(web.base.lastIndexOf(":") + 1));
	}

	@After
	public void stop() {
		web.stop();
	}

	@Test
	public void codeAndBodyToken() throws Exception {
		HttpChecker ok = new HttpChecker("127.0.0.1", port, null, "/echo", 200, "GET /echo");
		ok.run();
		assertFalse(ok.err);
		HttpChecker wrongCode = new HttpChecker("127.0.0.1", port, null, "/code/404", 200, null);
		wrongCode.run();
		assertTrue(wrongCode.err);
		assertEquals("404", wrongCode.ph.get("received_code"));
		HttpChecker noToken = new HttpChecker("127.0.0.1", port, null, "/echo", 200, "missing-token");
		noToken.run();
		assertTrue(noToken.err);

		Hashtable ph = new Hashtable();
		ph.put("url", web.base + "/echo");
		ph.put("response_body_token", "host: vhost.test");
		// doMonitor sends the given host, so the echo contains host: vhost.test; without it the
		// token is missing. With response_code set to 500 the host check fails, while
		// received_code records the actual 200.
		assertTrue(HttpChecker.doMonitor(ph, "unused", "vhost.test"));
		assertFalse(HttpChecker.doMonitor(ph, "unused", null));
		ph.put("response_code", "500");
		assertFalse(HttpChecker.doHostMonitor(ph, "unused", "vhost.test"));
		assertEquals("200", ph.get("received_code"));
	}
}
