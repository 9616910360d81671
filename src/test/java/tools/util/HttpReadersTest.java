/*
 * Tests the socket-level HttpConnection, its main method against port 80, and URLReader, all
 * against TestWebServer's echo of the request. Text read through the connection or the reader ends
 * lines with \r\n, while the downloaded files hold \n, as the expected prefixes show.
 */
package tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class HttpReadersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	TestWebServer web = new TestWebServer();
	String echo = web.base + "/echo";

	public HttpReadersTest() throws Exception {
	}

	@After
	public void stop() {
		web.stop();
	}

	/**
	 * The 20 s timeout stops a read that waits on an open socket.
	 */
	@Test(timeout = 20000)
	public void httpConnection() throws Exception {
		HttpConnection c = new HttpConnection(echo + "?x=1");
		assertEquals(200, c.getResponseCode());
		// Header lookup ignores case: CONNECTION finds Connection.
		assertEquals("close", c.getHeaderField("CONNECTION"));
		String body = c.readStringContent();
		assertTrue(body, body.startsWith("GET /echo?x=1\r\n"));
		assertTrue(body, body.contains("host: 127.0.0.1\r\n"));
		c.disconnect();
		c = new HttpConnection(web.base + "/keep");
		c.connect();
		// On /keep the request line follows a line break instead of starting the content.
		assertTrue(c.readStringContent().contains("\r\nGET /keep\r\n"));
		assertEquals(299, new HttpConnection(web.base + "/code/299").getResponseCode());

		c = new HttpConnection(echo);
		c.connect();
		c.getInputStream();
		Thread.sleep(200); // the whole reply, headers and body, has come in by now
		long cl = c.getContentLength();
		byte[] b = c.readByteContent();
		// The content length, read once the reply is in, must match the number of bytes returned.
		assertEquals(cl, b.length);
		assertEquals('\n', b[b.length - 1]);
		c.disconnect();

		File f = new File(tmp.getRoot(), "got");
		new HttpConnection(echo).download(f.getPath());
		assertTrue(new String(Files.readAllBytes(f.toPath())).startsWith("GET /echo\n"));
		try {
			new HttpConnection(web.base + "/code/404").download(f.getPath());
			fail("a 404 must throw");
		} catch (Exception e) {
			// download accepts only 200, and the error names that code.
			assertTrue(e.getMessage().contains("200"));
		}
	}

	@Test
	public void mainTracesPort80() throws Exception {
		TestWebServer on80 = null;
		try {
			// Port 80 may be taken or need privileges; the test is skipped if binding fails.
			on80 = new TestWebServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), "http");
		} catch (Exception e) {
			Assume.assumeNoException("port 80 is not free here", e);
		}
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			HttpConnection.main(new String[0]);
			assertTrue(HttpClientUtil.trustGet("http://127.0.0.1/auth", "joe", "pw").contains("authorization: Basic am9lOnB3\n"));
		} finally {
			System.setOut(old);
			on80.stop();
		}
		// main's output is captured from System.out and must show the reply status line and a
		// TRACE request.
		assertTrue(out.toString(), out.toString().contains("[][]HTTP/1.1 200 OK\r\n"));
		assertTrue(out.toString(), out.toString().contains("TRACE /admin/admin/w.cgi?fff"));
	}

	@Test
	public void urlReader() throws Exception {
		URLReader r = new URLReader(echo + "?y=2");
		r.connect();
		assertTrue(r.getHTML().toString().startsWith("GET /echo?y=2\r\n"));
		File f = new File(tmp.getRoot(), "page");
		r.download(f.getPath());
		assertTrue(new String(Files.readAllBytes(f.toPath())).startsWith("GET /echo?y=2\n"));
		URLReader moved = new URLReader(web.base + "/to/echo");
		// With redirects followed, /to/echo reads the echo page.
		moved.setFollowRedirects(true);
		moved.connect();
		assertTrue(moved.getHTML().toString().startsWith("GET /echo\r\n"));
	}
}
