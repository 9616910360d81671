/*
 * Drives HttpClientUtil's trust* methods against TestWebServer. Its /echo path answers with the
 * request line, the headers in lower case and the body, so each assertion looks for part of the
 * request as the server saw it. Other paths return a chosen code, redirect, accept only POST or
 * loop. A server is started with each test instance and stopped after the test.
 */
package tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpClientUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	TestWebServer web = new TestWebServer();
	String echo = web.base + "/echo";

	public HttpClientUtilTest() throws Exception {
	}

	@After
	public void stop() {
		web.stop();
	}

	/**
	 * Pairs alternate arguments as key and value; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	static Hashtable table(String... kv) {
		Hashtable h = new Hashtable();
		for (int ct = 0; ct < kv.length; ct += 2)
			h.put(kv[ct], kv[ct + 1]);
		return h;
	}

	/**
	 * On failure, reports the missing part together with the whole text.
	 */
	static void has(String text, String... parts) {
		for (String p : parts)
			assertTrue(p + " not in " + text, text.contains(p));
	}

	@Test
	public void gets() throws Exception {
		// Parameters are URL-encoded into the query: the space becomes + and the ampersand becomes
		// %26.
		has(HttpClientUtil.trustGet(echo, table("q", "a b&c")), "GET /echo?q=a+b%26c\n");
		// A query already in the URL is kept, and the new pair is appended after &.
		assertEquals(web.base + "/echo?x=1&q=%3D", HttpClientUtil.addQueryString(web.base + "/echo?x=1", table("q", "=")));
		Hashtable<String, String> headers = table("X-Test", "yes");
		has(HttpClientUtil.trustGet(headers, echo), "x-test: yes\n");
		// The caller's header table gains Connection: close.
		assertEquals("close", headers.get("Connection"));
		// User and password become a Basic authorization header.
		has(HttpClientUtil.trustGet(web.base + "/auth", "joe", "pw"), "authorization: Basic am9lOnB3\n");
		// The last argument sets the Host header.
		has(HttpClientUtil.trustGet(echo, null, null, null, "vhost.test"), "host: vhost.test\n");
		NameValue nv = HttpClientUtil.trustNVGet(null, echo, null, null, null, null);
		assertEquals("200", nv.name);
		has(nv.value, "GET /echo");
		// A 204 reply gives its code in name and a null body.
		nv = HttpClientUtil.trustNVGet(null, web.base + "/code/204", null, null, null, null);
		assertEquals("204", nv.name);
		assertNull(nv.value);
		try {
			// A 500 reply throws, with the code in the message.
			HttpClientUtil.trustGet(web.base + "/code/500");
			fail("a 500 must throw");
		} catch (Exception e) {
			has(e.getMessage(), "500");
		}
		Hashtable<String, String> rh = new Hashtable<String, String>();
		// trustHead returns the status and fills the table with the reply headers.
		assertEquals(404, HttpClientUtil.trustHead(rh, web.base + "/code/404"));
		assertEquals("close", rh.get("Connection"));
	}

	@Test
	public void postsPutsAndDeletes() throws Exception {
		// Form fields go in the body, encoded the same way as query values.
		has(HttpClientUtil.trustPost(echo, table("a", "1 2")), "POST /echo\n", "\na=1+2");
		has(HttpClientUtil.trustPost1(echo.replace("127.0.0.1", "localhost"), table("a", "1"), "joe", "pw"), "POST /echo\n", "\na=1");
		has(HttpClientUtil.trustPost(echo, "raw body".getBytes(), null, null), "POST /echo\n", "\nraw body");
		has(HttpClientUtil.trustPost(null, echo, new ByteArrayInputStream("stream".getBytes())), "POST /echo\n", "\nstream");
		has(HttpClientUtil.trustPut(echo, table("a", "1"), null, null), "PUT /echo\n", "\na=1");
		has(HttpClientUtil.trustPut(echo, "put body".getBytes(), null, null), "PUT /echo\n", "\nput body");
		has(HttpClientUtil.trustDelete(echo), "DELETE /echo\n");
		has(HttpClientUtil.trustDelete(echo, table("id", "7")), "DELETE /echo?id=7\n");
		// trustPost2 reaches /echo as a GET, but reaches /postonly as a POST carrying the form
		// body.
		has(HttpClientUtil.trustPost2(echo, table("a", "1")), "GET /echo\n");
		has(HttpClientUtil.trustPost2(web.base + "/postonly", table("a", "1")), "POST /postonly\n", "\na=1");
	}

	@Test
	public void postOverHttps() throws Exception {
		// A TLS server set up under the temporary folder; one POST counts as one recorded request.
		TestWebServer ssl = TestWebServer.https(tmp.getRoot());
		try {
			has(HttpClientUtil.trustPost1(ssl.base + "/echo", table("a", "1"), "joe", "pw"), "POST /echo\n", "\na=1");
			assertEquals(1, ssl.requests.size());
			has(HttpClientUtil.trustGet(ssl.base + "/echo"), "GET /echo\n");
		} finally {
			ssl.stop();
		}
	}

	@Test
	public void redirects() throws Exception {
		// Both /to/echo and /405 end in a GET of /echo.
		has(HttpClientUtil.trustPost(web.base + "/to/echo", table("a", "1")), "GET /echo\n");
		has(HttpClientUtil.trustPost(web.base + "/405", table("a", "1")), "GET /echo\n");
		// /same keeps the method and body and carries the JSESSIONID cookie set along the way;
		// DELETE and PUT do the same.
		has(HttpClientUtil.trustPost(web.base + "/same", table("a", "1")), "POST /same\n", "cookie: JSESSIONID=s1", "\na=1");
		has(HttpClientUtil.trustDelete(web.base + "/same"), "DELETE /same\n", "cookie: JSESSIONID=s1");
		has(HttpClientUtil.trustPut(echo.replace("echo", "same"), "b".getBytes(), null, null), "PUT /same\n", "cookie: JSESSIONID=s1");
		web.requests.clear();
		HttpClientUtil.trustPost(web.base + "/loop", table("a", "1"));
		// A redirect loop makes 1 + maxR + 1 requests; with maxR = 3, for example, that is 5.
		assertEquals(1 + HttpClientUtil.maxR + 1, web.requests.size());
	}

	@Test
	public void bodiesToAFile() throws Exception {
		File f = new File(tmp.getRoot(), "out");
		// All three calls write to the same file, and the order of the three bodies in it shows
		// that later calls append.
		HttpClientUtil.trustGetToFile(echo, f.getPath());
		HttpClientUtil.trustPostToFile(echo, table("a", "1"), f.getPath());
		MultiValuePair mvp = new MultiValuePair();
		mvp.put("k", "1");
		// MultiValuePair keeps both values for k, which are sent as k=1&k=2.
		mvp.put("k", "2");
		HttpClientUtil.trustMultiValuePostToFile(echo, mvp, f.getPath());
		String text = new String(Files.readAllBytes(f.toPath()));
		has(text, "GET /echo\n", "\na=1", "\nk=1&k=2");
		assertTrue(text.indexOf("GET /echo") < text.indexOf("a=1"));
		assertTrue(text.indexOf("a=1") < text.indexOf("k=1&k=2"));
	}

	@Test
	public void multiValueAndMultipart() throws Exception {
		MultiValuePair mvp = new MultiValuePair();
		mvp.put("k", "1");
		mvp.put("k", "2");
		has(HttpClientUtil.trustMultiValuePost(echo, mvp), "POST /echo\n", "\nk=1&k=2");
		Hashtable<String, Vector> mv = new Hashtable<String, Vector>();
		mv.put("m", new Vector(Arrays.asList("x", "y")));
		// Like trustPost2, this is a GET on /echo and a POST on /postonly, repeating m for each
		// Vector entry.
		has(HttpClientUtil.trustMultiParamPost(echo, mv), "GET /echo\n");
		has(HttpClientUtil.trustMultiParamPost(web.base + "/postonly", mv), "POST /postonly\n", "\nm=x&m=y");
		File up = tmp.newFile("up.txt");
		Files.write(up.toPath(), "file content\nline two".getBytes());
		Hashtable<String, String> fields = table("field", "value");
		Hashtable<String, String> files = table("upload", up.getPath());
		// Each of the three multipart senders must produce a form-data body with the field, the
		// file name and the file's text.
		for (String r : new String[] { HttpClientUtil.trustMultiPartPost(web.base + "/postonly", fields, files),
				HttpClientUtil.trustSSLMultipartPost1(echo, fields, files), HttpClientUtil.multipartPost(echo, fields, files) })
			has(r, "content-type: multipart/form-data", "name=\"field\"", "value", "filename=\"up.txt\"", "file content\nline two");
	}
}
