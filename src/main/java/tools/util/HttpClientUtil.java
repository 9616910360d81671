/*
 * Wraps Apache HttpClient 4 to send GET, HEAD, POST, PUT and DELETE requests and hand back the
 * response body as a string, append it to a file, or return the status code. A static block builds
 * one TLS scheme registry, a set of HTTP parameters and a shared connection manager. Addresses
 * starting with "https" get a client on these, and any other address gets a plain
 * DefaultHttpClient. Most request methods share one loop: while the answer is 302 or 405 they
 * follow Location on a fresh client, and when the new path matches the original they re-send the
 * original request with the last JSESSIONID cookie. The loop runs for at most maxR + 1 follow-ups,
 * after which the status is checked and the body read. The many overloads fill missing arguments
 * with null and pass them down to a few full versions.
 */
package tools.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * All members are static, and the only state shared between calls is the registry, parameters and
 * manager built once when the class loads.
 */
public class HttpClientUtil {
	/**
	 * One single-connection manager built at class load and shared by trustPost1 and
	 * trustSSLMultipartPost1, neither of which shuts it down; every other method builds its own
	 * through getManager.
	 */
	static SingleClientConnManager manager = null;
	/**
	 * Parameters given to every https client built here; the plain clients used for other schemes
	 * are created without them and keep the library defaults.
	 */
	static HttpParams rparams = null;
	/**
	 * Registers only the https scheme on port 443, which is why every method switches to a plain
	 * DefaultHttpClient when the lower-cased address does not start with "https".
	 */
	static SchemeRegistry sr = null;
	/**
	 * Cap for each redirect loop: tries counts follow-up requests and the loop breaks once it
	 * exceeds 8, so at most 9 follow-ups go out after the first request.
	 */
	static int maxR = 8;

	static {
		// Any failure in this block is printed, logged through LogMgr.err and swallowed, so the
		// class still loads; fields not assigned before the failure stay null.
		try {

			// Hostname verifier that checks the host against the certificate.
			X509HostnameVerifier ver = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

			SSLContext sslcontext = null;

			// getInstance throws if the platform has no "TLS" context, and that exception lands in
			// the catch below.
			sslcontext = SSLContext.getInstance("TLS");

			// Use the platform's default trust managers.
			sslcontext.init(null, null, null);

			// With null key managers passed to init, this factory presents no client certificate,
			// and the null random source leaves the choice of randomness to the JDK.
			SSLSocketFactory sf = new SSLSocketFactory(sslcontext);

			// Setting the verifier explicitly ties host-name checks on every https connection to
			// the browser-compatible verifier chosen above.
			sf.setHostnameVerifier(ver);

			// the scheme registry is needed to register new protocols for the
			// connection manager
			Scheme thttps = new Scheme("https", sf, 443);

			sr = new SchemeRegistry();

			sr.register(thttps);

			rparams = new BasicHttpParams();

			// HTTP/1.1 lets the EntityTemplate bodies used by the stream and byte uploads go out
			// chunked, since they report no length.
			HttpProtocolParams.setVersion(rparams, HttpVersion.HTTP_1_1);

			// With Expect: 100-continue off, request bodies are sent straight after the headers
			// instead of waiting for an interim answer.
			HttpProtocolParams.setUseExpectContinue(rparams, false);
		
			// Both timeouts are in milliseconds: 1,900,000 ms is about 31.7 minutes, used for
			// connecting and for each wait on socket data.
			HttpConnectionParams.setConnectionTimeout(rparams, 1900000);
			HttpConnectionParams.setSoTimeout(rparams, 1900000);
			
			
			// Built from the finished registry and parameters, so it has to stay the last step of
			// the block.
			manager = new SingleClientConnManager(rparams, sr);

		} catch (Exception e) {
			e.printStackTrace();
			LogMgr.err("Tusted HttpClient SSL Factory init " + e.toString());

		}

	}

	/**
	 * Gives each call its own single-connection manager over the shared registry and parameters;
	 * the calling method owns it and shuts it down through
	 * client.getConnectionManager().shutdown().
	 */
	static ClientConnectionManager getManager() {
		return new SingleClientConnManager(rparams, sr);
	}

	/**
	 * Builds a pooling, thread-safe manager over the same registry and parameters; every call
	 * returns a new instance owned by the caller.
	 */
	static ClientConnectionManager getPManager() {
		ThreadSafeClientConnManager tsm = new ThreadSafeClientConnManager(
				rparams, sr);

		return tsm;
	}

	/**
	 * Posts params as a URL-encoded form, with user and pass registered for the host and port
	 * parsed from addr, and returns the body as a string. For https it runs on the shared manager.
	 * There is no redirect loop here: the only retry is the single repeat described below, and a
	 * final status other than 200 or 302 throws.
	 */
	public static String trustPost1(String addr, Hashtable<String, Object> params,
			String user, String pass) throws Exception {

		String res = null;
		// Spaces are escaped to %20 before the address is split into scheme, host and port, so the
		// parsing below never sees a raw space.
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(manager, rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			// Plain http is not in sr, so this default client is used instead, and the timeouts
			// and protocol settings in rparams do not reach it.
			client = new DefaultHttpClient();
		}

		// The scheme is kept as given; without a port, http is on 80 and https on 443.
		int port = addr.toLowerCase().startsWith("https") ? 443 : 80;
		String scheme = addr.substring(0, addr.indexOf("//") + 2);
		addr = addr.substring(scheme.length(), addr.length());

		// Any ':' left in addr is taken as the port separator, so the address must have none in
		// its path or query: "h:8443/a" yields 8443, while "h/a:b" hands "b" to parseInt, which
		// throws NumberFormatException.
		int i = addr.indexOf(":");
		if (i > 0) {
			String ps = addr.substring(i + 1, addr.length());
			i = ps.indexOf("/");

			if (i > 0) {
				ps = ps.substring(0, i);
			}
			port = Integer.parseInt(ps);
		}

		// The host is addr cut at the first ':' and then at the first '/', so "h:8443/a/b" gives
		// "h"; each cut needs the index to be above 0.
		String host = addr;
		i = host.indexOf(":");
		if (i > 0) {
			host = host.substring(0, i);
		}
		i = host.indexOf("/");
		if (i > 0) {
			host = host.substring(0, i);
		}

		// The scope holds host and port but no realm, so these credentials answer any
		// authentication challenge from that host and port.
		client.getCredentialsProvider().setCredentials(
				new AuthScope(host, port),
				new UsernamePasswordCredentials(user, pass));

		// The request goes to the scheme joined with the rest of the address, which is the
		// space-escaped address as given.
		HttpPost method = new HttpPost(scheme + addr);

		String ne = null;

		Enumeration<String> en = null;

		ArrayList<BasicNameValuePair> pl = new ArrayList<BasicNameValuePair>();

		Object v = null;

		// Hashtable enumeration order is unspecified, so form fields may go out in any order; a
		// Hashtable holds no null values, so v.toString() always has an object to call.
		if (params != null && params.size() > 0) {
			en = params.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				v = params.get(ne);

				pl.add(new BasicNameValuePair(ne, v.toString()));

			}

		}

		// With no charset argument the form is encoded with the library default, ISO-8859-1 in
		// HttpClient 4.
		UrlEncodedFormEntity ue = new UrlEncodedFormEntity(pl);

		method.setEntity(ue);

		HttpResponse response = null;

		response = client.execute(method);

		// When the first answer is neither 200 nor 302, the same request is sent a second time, and
		// only that second response is checked and returned. The first answer is read to its end,
		// so the single connection is free again.
		if(HttpStatus.SC_MOVED_TEMPORARILY!=response.getStatusLine().getStatusCode()
				&& 200 != response.getStatusLine().getStatusCode())
		{
			EntityUtils.consume(response.getEntity());
			// The form entity is string-backed and can be written a second time, so the same
			// request object can be executed again.
			response = client.execute(method);
		}
		
		// A 302 passes as success here, and whatever body it carries is what the caller gets back.
		if (200 != response.getStatusLine().getStatusCode()
				&& HttpStatus.SC_MOVED_TEMPORARILY != response.getStatusLine()
						.getStatusCode()) {
			
			throw new Exception("post Method failed: "
							+ response.getStatusLine());
		}

		HttpEntity he = response.getEntity();

		InputStream inp = he.getContent();

		ByteArrayOutputStream outp = new ByteArrayOutputStream();

		// The whole body is copied into memory before any decoding, so a large response is held in
		// full.
		StreamUtil.copy(inp, outp);

		inp.close();

		outp.close();

		// new String(byte[]) decodes with the platform default charset, whatever charset the
		// response declares.
		res = new String(outp.toByteArray());

		return res;
	}

	/**
	 * Returns the URI of the request the client recorded under the "http.request" attribute of the
	 * given context, as text; the URI is returned as stored, relative or absolute.
	 */
	private static String getLocation(HttpContext context)
			throws MalformedURLException {

		HttpUriRequest finalRequest = (HttpUriRequest) context
				.getAttribute("http.request");

		return finalRequest.getURI().toString();

	}

	/**
	 * Opens with a GET to addr and posts the form only when a 302 or 405 answer leads back to the
	 * same path; a GET answered with 200 at once returns that page and the form is never sent.
	 * Example: a 405 with no Location resets addr to the address as passed in, the reduced paths
	 * match, and the form is posted with any JSESSIONID seen so far.
	 */
	public static String trustPost2(String addr, Hashtable<String, Object> params)
			throws Exception {

		String res = null;
		// oddr keeps the address as passed in, before spaces are escaped; a redirect without
		// Location falls back to it, and every path comparison in the loop is made against it.
		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		// A fresh manager for this call; the finally block shuts down whichever client is current
		// when the method ends, on success or on an exception.
		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		HttpPost method = null;

		HttpGet getme = new HttpGet(addr);

		String ne = null;

		Enumeration<String> en = null;

		ArrayList<BasicNameValuePair> pl = new ArrayList<BasicNameValuePair>();

		Object v = null;

		if (params != null && params.size() > 0) {
			en = params.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				v = params.get(ne);

				pl.add(new BasicNameValuePair(ne, v.toString()));

			}

		}

		// Built once and reused for every repeat POST in the loop, which works because a
		// string-backed form can be written more than once.
		UrlEncodedFormEntity ue = new UrlEncodedFormEntity(pl);

		try {

			HttpResponse response = null;

			response = client.execute(getme);
			int tries = 0;
			String js = null;
			Cookie jsc = null;

			// A 405 is handled like a redirect, so a server that rejects the current method causes
			// another request on the next pass, usually the POST once the path matches.
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {
					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				// The cookies are read from the client that got this answer, before its manager is
				// closed and the replacement built; only the JSESSIONID values copied below go on.
				List<Cookie> cookies = client.getCookieStore().getCookies();
				// Shutting down closes this client's connection; the next request goes out on a
				// new client and a new manager.
				client.getConnectionManager().shutdown();

				// The replacement client's cookie store is swapped below for one this method
				// fills, so only the cookies put there reach the next request.
				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}

				// Only a cookie named JSESSIONID is picked up, and the last match wins.
				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				// Default next request: a bare GET to the new address, kept only when its path
				// differs from the original.
				getme = new HttpGet(addr);

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				// A new store on every pass: when the paths differ it stays empty, so a GET to
				// another address carries no cookies at all.
				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					// Same target: re-send the POST with the form, and drop the GET prepared
					// above.
					method = new HttpPost(addr);

					method.setEntity(ue);
					if (js != null) {

						// The copy takes path, secure flag and domain from the last JSESSIONID
						// cookie found; js and jsc live outside the loop, so a session cookie from
						// an earlier hop is still sent on a later pass.
						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);

				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				// The count rises after each request, so when the cap ends the loop the last
				// response may still be a 302 or a 405.
				tries++;
				if (tries > maxR) {
					break;
				}
			}

			// A 302 left over when the cap is reached counts as success and its body is returned;
			// a leftover 405 throws.
			if (200 != response.getStatusLine().getStatusCode()
					&& 302 != response.getStatusLine().getStatusCode()) {
				throw new Exception("post Method failed: "
						+ response.getStatusLine());
			}

			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			ByteArrayOutputStream outp = new ByteArrayOutputStream();

			StreamUtil.copy(inp, outp);

			inp.close();

			outp.close();

			res = new String(outp.toByteArray());

			return res;
		} finally {
			// Runs on success and on any exception, closing the connection of whichever client is
			// in use at that moment.
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Posts params as a URL-encoded form, follows the shared redirect loop, and appends the final
	 * body to file f. Unlike trustPost2, the first request is already the POST, so a direct 200
	 * writes its body without any redirect.
	 */
	public static void trustPostToFile(String addr, Hashtable params,
			String f) throws Exception {

		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		HttpPost method = new HttpPost(addr);

		HttpGet getme = null;

		String ne = null;

		Enumeration en = null;

		ArrayList<BasicNameValuePair> pl = new ArrayList<BasicNameValuePair>();

		if (params != null && params.size() > 0) {
			en = params.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				Object v = params.get(ne);
				pl.add(new BasicNameValuePair(ne, v.toString()));
			}

		}

		UrlEncodedFormEntity ue = new UrlEncodedFormEntity(pl);
		
		method.setEntity(ue);

		try {
			HttpResponse response = null;

			// The first answer decides whether the loop runs at all; a 200 here goes straight to
			// the file.
			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {
					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();
					
				}

				// The session cookie is taken from the client that received this answer, before
				// that client is shut down and replaced.
				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				getme = new HttpGet(addr);

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				// A matching path re-posts the same form with the session cookie; any other target
				// is fetched with a GET and no cookies.
				if (addr1.equals(addr2)) {
					method = new HttpPost(addr);

					method.setEntity(ue);
					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);

				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}

			if (200 != response.getStatusLine().getStatusCode()
					&& 302 != response.getStatusLine().getStatusCode()) {
				throw new Exception("post Method failed: "
						+ response.getStatusLine());
			}

			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			// The true argument opens f for appending, so earlier content stays and a missing file
			// is created; if opening fails, the unread response is dropped when the outer finally
			// shuts the client.
			FileOutputStream outp = new FileOutputStream(new File(f), true);

			try {
				StreamUtil.copy(inp, outp);

				// outp is closed in the finally even when the copy throws; inp is closed only
				// after a complete copy, and otherwise the client shutdown releases the
				// connection.
				inp.close();
			} finally {
				outp.close();
			}

		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Joins key=value pairs with '&', passing only the value through StringUtil.toLink while keys
	 * go in unchanged. A null table returns at once; pair order follows the Hashtable enumeration,
	 * which is unspecified.
	 */
	public static String toQueryString(Hashtable params) {
		String qs = "";

		if (params == null) {
			return qs;
		}

		String n = null;

		Object v = null;

		Enumeration en = params.keys();
		while (en.hasMoreElements()) {
			// The value is looked up by the key's string form, so a key that is not a String is
			// found only if it equals its own toString; otherwise v is null and the pair is left
			// out.
			n = en.nextElement().toString();
			v = params.get(n);
			if (v != null) {

				// A '&' goes before every pair but the first. Example: a table holding a and b
				// gives "a=" with a's converted value, then "&b=" with b's, in whatever order the
				// enumeration yields them.
				if (qs.length() > 0) {
					qs += "&";
				}

				qs += n;

				qs += "=";
				qs += StringUtil.toLink(v.toString());
			}
		}

		return qs;

	}

	/**
	 * Appends the query built from params to addr, joining with '&' when addr already has a '?'
	 * after its first character and with '?' otherwise. When StringUtil.isRealString does not
	 * accept the built query, addr comes back unchanged.
	 */
	public static String addQueryString(String addr, Hashtable params) {
		String qs = toQueryString(params);

		if (!StringUtil.isRealString(qs)) {
			return addr;
		}
		if (addr.indexOf("?") > 0) {
			addr += ("&" + qs);
		} else {
			addr += ("?" + qs);
		}

		return addr;

	}

	/**
	 * Each trustGet overload fills whatever headers, params, user, pass or vhost it lacks with
	 * null and ends in trustNVGet, returning only the body from its result.
	 */
	public static String trustGet(String addr) throws Exception {
		return trustGet(null, addr);
	}

	public static String trustGet(Hashtable<String, String> headers, String addr)
			throws Exception {
		return trustGet(headers, addr, null);
	}

	/**
	 * Credentials given here reach setAuth inside trustNVGet, which registers them only when both
	 * u and p are non-null.
	 */
	public static String trustGet(String addr, String u, String p)
			throws Exception {
		return trustGet(null, addr, u, p);
	}

	public static String trustGet(Hashtable<String, String> headers,
			String addr, String u, String p) throws Exception {
		return trustGet(headers, addr, null, u, p);
	}

	/**
	 * The trustDelete overloads pass null for whatever is not given, and each one ends in the
	 * five-argument version below.
	 */
	public static String trustDelete(String addr) throws Exception {
		return trustDelete(null, addr);
	}

	public static String trustDelete(Hashtable<String, String> headers,
			String addr) throws Exception {

		return trustDelete(headers, addr, null, null, null);
	}

	public static String trustDelete(String addr, String user, String pass)
			throws Exception {
		return trustDelete(null, addr, null, user, pass);
	}

	public static String trustDelete(String addr, Hashtable params)
			throws Exception {
		return trustDelete(null, addr, params, null, null);
	}

	public static String trustDelete(String addr, Hashtable params, String user,
			String pass) throws Exception {
		return trustDelete(null, addr, params, user, pass);
	}

	/**
	 * Sends DELETE with params in the query string, optional credentials and extra headers,
	 * following the shared redirect loop with DELETE for every follow-up. Any status from 200 to
	 * 209, or 302, counts as success: response headers are copied into headers, 204 returns null
	 * and other codes return the body as a string; anything else throws.
	 */
	public static String trustDelete(Hashtable<String, String> headers,
			String addr, Hashtable params, String user, String pass)
			throws Exception {
		// Params go into the query string since this DELETE has no body; oddr is taken after this
		// step, so a redirect without Location falls back to an address that keeps the query.
		addr = addQueryString(addr, params);

		String res = null;
		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		// Credentials are scoped from the escaped address; setAuth shows how host and port are
		// read from it.
		setAuth(addr, user, pass, client);

		HttpDelete method = new HttpDelete(addr);

		// The caller's headers are added to the first request and again to each follow-up, since
		// every pass builds new request objects.
		addHeaders(method, headers);

		HttpDelete getme = null;

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {
					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();
				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				// Follow-ups to another path stay DELETEs rather than GETs, and carry the caller's
				// headers.
				getme = new HttpDelete(addr);

				addHeaders(getme, headers);

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpDelete(addr);

					addHeaders(method, headers);

					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);
				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}
			
			int rsc=response.getStatusLine().getStatusCode();

			// Codes 200 to 209 and 302 pass; the separate 200 test is already inside that range.
			// Example: 204 passes and returns null, while 301 or 404 throws.
			if ((rsc > 199 && rsc < 210)||200==response.getStatusLine().getStatusCode() || 302 == response.getStatusLine().getStatusCode()) {

				if (headers != null) {
					Header[] rh = response.getAllHeaders();
					for (int ct = 0; ct < rh.length; ct++) {

						// put overwrites, so a header the server sends more than once keeps only
						// its last value, and a request header of the same name in the table is
						// replaced by the response one.
						headers.put(rh[ct].getName(), rh[ct].getValue());
					}
				}

				if(rsc==HttpStatus.SC_NO_CONTENT)
					return null;
				
				HttpEntity he = response.getEntity();

				InputStream inp = he.getContent();

				ByteArrayOutputStream outp = new ByteArrayOutputStream();

				StreamUtil.copy(inp, outp);

				inp.close();

				outp.close();
				res = new String(outp.toByteArray());
				return res;
			}
			throw new Exception(
					"Get Method failed: " + response.getStatusLine());

		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	public static String trustGet(String addr, Hashtable params)
			throws Exception {
		return trustGet(null, addr, params);
	}

	public static String trustGet(Hashtable<String, String> headers,
			String addr, Hashtable params) throws Exception {
		return trustGet(headers, addr, params, null, null);
	}

	static void setAuth(String addr, String user, String pass,
			DefaultHttpClient client) {
		if (user != null && pass != null) {
			int prt = addr.toLowerCase().startsWith("https") ? 443 : 80;
			// Used only when addr has no "://", since the host parse below needs that marker to
			// find the host.
			String ho = "localhost";

			// Without an explicit port, the last ":" is the scheme's, and "//h/x" is not numeric,
			// so the scheme's default port is kept.
			int i = addr.lastIndexOf(":");
			if (i > 0) {
				// Only the text after the last ':' up to the next '/' is tried as a port, and
				// parseInt runs only when NumberUtil.isNumeric accepts it.
				String ps = addr.substring(i + 1, addr.length());
				i = ps.indexOf("/");

				if (i > 0) {
					ps = ps.substring(0, i);
				}
				if (NumberUtil.isNumeric(ps)) {
					prt = Integer.parseInt(ps);
				}
			}

			i = addr.lastIndexOf("://");
			if (i > 0) {
				String ps = addr.substring(i + 3, addr.length());
				i = ps.indexOf("/");

				if (i > 0) {
					ps = ps.substring(0, i);
				}
				// The port was read above; the scope's host is the name alone.
				i = ps.indexOf(":");
				if (i > 0) {
					ps = ps.substring(0, i);
				}
				ho = ps;
			}

			client.getCredentialsProvider().setCredentials(
					new AuthScope(ho, prt),
					new UsernamePasswordCredentials(user, pass));
		}
	}

	public static String trustGet(String addr, Hashtable params, String user,
			String pass) throws Exception {
		return trustGet(null, addr, params, user, pass);
	}

	public static String trustGet(Hashtable<String, String> headers,
			String addr, Hashtable params, String user, String pass)
			throws Exception {
		return trustGet(headers, addr, params, user, pass, null);
	}

	public static String trustGet(String addr, Hashtable params, String user,
			String pass, String vhost) throws Exception {
		return trustGet(null, addr, params, user, pass, vhost);
	}

	public static String trustGet(Hashtable<String, String> headers,
			String addr, Hashtable params, String user, String pass,
			String vhost) throws Exception {
		return trustNVGet(headers, addr, params, user, pass, vhost).value;
	}

	/**
	 * Sends HEAD with the caller's headers, follows the shared redirect loop with HEAD for every
	 * follow-up, and returns the final status code whatever it is; no error code throws. No
	 * credentials are set and no body is read.
	 */
	public static int trustHead(Hashtable<String, String> headers, String addr)
			throws Exception {

		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		HttpHead method = new HttpHead(addr);

		addHeaders(method, headers);

		HttpHead getme = null;

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {
					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();
				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				// Follow-ups to another path stay HEAD requests with the caller's headers.
				getme = new HttpHead(addr);

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpHead(addr);

					addHeaders(method, headers);

					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);
				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}

			int rsc=response.getStatusLine().getStatusCode();

			// The same table supplies the request headers and then receives the response headers,
			// so after the call it holds both, and passing it to another call sends all of them.
			if (headers != null) {
				Header[] rh = response.getAllHeaders();
				for (int ct = 0; ct < rh.length; ct++) {

					headers.put(rh[ct].getName(), rh[ct].getValue());
				}
			}

			return rsc;

		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * The full GET behind every trustGet: params go into the query string, credentials through
	 * setAuth, vhost as a Host header, then the shared redirect loop with GET for every follow-up.
	 * The result carries the final status code as text in name and the body in value.
	 */
	public static NameValue trustNVGet(Hashtable<String, String> headers,
			String addr, Hashtable params, String user, String pass,
			String vhost) throws Exception {
		NameValue nv = new NameValue();

		addr = addQueryString(addr, params);

		String res = null;
		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		setAuth(addr, user, pass, client);

		HttpGet method = new HttpGet(addr);

		// The Host override is added on top of any headers in the table, and it has to be added
		// again to each new request object, as the loop does.
		if (vhost != null) {
			method.addHeader("Host", vhost);
		}

		addHeaders(method, headers);

		HttpGet getme = null;

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {
					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();
				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				// getme carries only the Host override; the same-path GET built below also gets
				// the caller's headers.
				getme = new HttpGet(addr);

				if (vhost != null) {
					getme.addHeader("Host", vhost);
				}

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpGet(addr);

					if (vhost != null) {
						method.addHeader("Host", vhost);
					}

					addHeaders(method, headers);

					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);
				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}

			int rsc=response.getStatusLine().getStatusCode();

			// The same acceptance as trustDelete written the other way round: the method throws
			// unless the code is 200 to 209 or 302.
			if ((rsc <= 199 || rsc >= 210) && 200 != rsc && 302 != rsc) {
				throw new Exception(
						"Get Method failed: " + response.getStatusLine());
			}

			// name is set before the 204 check, so a response without a body still reports its
			// code.
			nv.name = String.valueOf(response.getStatusLine().getStatusCode());

			if (headers != null) {
				Header[] rh = response.getAllHeaders();
				for (int ct = 0; ct < rh.length; ct++) {

					headers.put(rh[ct].getName(), rh[ct].getValue());
				}
			}

			// On 204 the method returns before value is assigned, so value keeps whatever a new
			// NameValue starts with.
			if(rsc==HttpStatus.SC_NO_CONTENT)
				return nv;

			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			ByteArrayOutputStream outp = new ByteArrayOutputStream();

			StreamUtil.copy(inp, outp);

			inp.close();

			outp.close();
			res = new String(outp.toByteArray());

		} finally {
			client.getConnectionManager().shutdown();
		}

		// Assigned after the finally has shut the client, which is fine because the body is
		// already in memory.
		nv.value = res;
		return nv;
	}

	/**
	 * Adds each entry of headers to the message, in Hashtable enumeration order; addHeader
	 * appends, so a name already on the message gets a second header rather than a replacement. A
	 * null table adds nothing.
	 */
	static void addHeaders(AbstractHttpMessage method,
			Hashtable<String, String> headers) {
		if (headers != null) {
			Enumeration<String> names = headers.keys();
			String name = null;

			while (names.hasMoreElements()) {
				name = names.nextElement();
				method.addHeader(name, headers.get(name));
			}
		}
	}

	/**
	 * The trustGetToFile overloads pass null headers and params down to the four-argument version.
	 */
	public static void trustGetToFile(String addr,
			String f) throws Exception {
		trustGetToFile(null,addr,null, f);

	}

	public static void trustGetToFile(Hashtable<String,String> headers,String addr,
			String f) throws Exception {
		trustGetToFile(headers,addr,null,f);

	}
	/**
	 * GETs addr with params in the query string and the caller's headers, follows the shared
	 * redirect loop, and appends the final body to f. Only 200 and 302 pass; no credentials are
	 * set and response headers are not copied back.
	 */
	public static void trustGetToFile(Hashtable<String,String> headers,String addr, Hashtable params,
			String f) throws Exception {

		addr = addQueryString(addr, params);

		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		HttpGet method = new HttpGet(addr);
		
		addHeaders(method, headers);

		HttpGet getme = null;

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {
					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				getme = new HttpGet(addr);

				addHeaders(getme, headers);

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpGet(addr);

					addHeaders(method, headers);

					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);
				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}

			if (200 != response.getStatusLine().getStatusCode()
					&& 302 != response.getStatusLine().getStatusCode()) {
				throw new Exception("Get Method failed: "
						+ response.getStatusLine());
			}

			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			// Opened in append mode, as in trustPostToFile, so repeated calls keep adding to the
			// same file.
			FileOutputStream outp = new FileOutputStream(new File(f), true);

			try {
				StreamUtil.copy(inp, outp);

				inp.close();
			} finally {
				outp.close();
			}

		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Streams cont as a POST body with the caller's headers and follows the shared redirect loop.
	 * Codes 200 to 209 and 302 return the body, or null for 204, and with a headers table they
	 * copy response headers in and add "HttpStatus". Any other code returns null when headers
	 * holds a "report.status" key and throws with the body otherwise.
	 */
	public static String trustPost(Hashtable<String, String> headers, String addr,
			final InputStream cont) throws Exception {

		String res = null;
		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client =null;
		
			client = new DefaultHttpClient(getManager(), rparams);

		
		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		HttpPost method = new HttpPost(addr);

		addHeaders(method, headers);

		HttpPost getme = null;

		// The producer copies cont into the request output each time the entity is written; cont
		// stays the caller's to close, as nothing here closes it.
		ContentProducer cp = new ContentProducer() {
			public void writeTo(OutputStream outstream) throws IOException {
				StreamUtil.copy(cont, outstream);
				outstream.flush();
			}
		};

		// EntityTemplate reports a length of -1, so the body goes out chunked rather than with a
		// Content-Length header.
		HttpEntity ue = new EntityTemplate(cp);

		method.setEntity(ue);

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {

					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				// A follow-up to a different path is a POST with the caller's headers and no body.
				getme = new HttpPost(addr);
				
				addHeaders(getme, headers);

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpPost(addr);
					addHeaders(method, headers);
					
					method.setEntity(ue);
					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);
				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}
			
			
			int rsc=response.getStatusLine().getStatusCode();

			if ((rsc > 199 && rsc < 210)||200==response.getStatusLine().getStatusCode() || 302 == response.getStatusLine().getStatusCode()) {

				if (headers != null) {
					Header[] rh = response.getAllHeaders();
					for (int ct = 0; ct < rh.length; ct++) {

						headers.put(rh[ct].getName(), rh[ct].getValue());
					}
					// Lets callers read the final status from the same table that carries the
					// response headers.
					headers.put("HttpStatus",String.valueOf(rsc));
				}

				if(rsc==HttpStatus.SC_NO_CONTENT)
					return null;
				
				HttpEntity he = response.getEntity();

				InputStream inp = he.getContent();

				ByteArrayOutputStream outp = new ByteArrayOutputStream();

				StreamUtil.copy(inp, outp);

				inp.close();

				outp.close();
				res = new String(outp.toByteArray());
				return res;
			}

			// The error body is read before the decision below so that it can go into the
			// exception message.
			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			ByteArrayOutputStream outp = new ByteArrayOutputStream();

			StreamUtil.copy(inp, outp);

			inp.close();

			outp.close();
			
			res = new String(outp.toByteArray());
			// A "report.status" key with any value turns the failure into a null return, with the
			// code stored under "HttpStatus"; without a headers table a failure always throws.
			if(headers!=null && headers.get("report.status")!=null)
			{
				headers.put("HttpStatus",String.valueOf(rsc));
				return null;
			}
			throw new Exception(response.getStatusLine() + " post Method failed: "
					+ res);

		} finally {
			client.getConnectionManager().shutdown();
		}

	}
	/**
	 * Posts the bytes of cont with optional credentials through the shared redirect loop. Only 200
	 * and 302 count as success and return the body; any other status throws with the status line
	 * and the body. No caller headers are sent.
	 */
	public static String trustPost(String addr,final byte[] cont,String user,String pass) throws Exception {

		String res = null;
		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client =null;
		
			client = new DefaultHttpClient(getManager(), rparams);

		
		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}
		
		setAuth(addr, user, pass, client);

		HttpPost method = new HttpPost(addr);

		HttpPost getme = null;

		// Writing the array afresh on every send lets the same entity go out again on the repeat
		// POST in the loop.
		ContentProducer cp = new ContentProducer() {
			public void writeTo(OutputStream outstream) throws IOException {
				outstream.write(cont);
				outstream.flush();
			}
		};

		HttpEntity ue = new EntityTemplate(cp);

		method.setEntity(ue);

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {

					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				// A follow-up to another path is a POST with no body.
				getme = new HttpPost(addr);
			

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpPost(addr);
				
					method.setEntity(ue);
					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);
				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}
			
			
		

			if ((200 == response.getStatusLine().getStatusCode()
					|| 302 == response.getStatusLine().getStatusCode())) {


				
				HttpEntity he = response.getEntity();

				InputStream inp = he.getContent();

				ByteArrayOutputStream outp = new ByteArrayOutputStream();

				StreamUtil.copy(inp, outp);

				inp.close();

				outp.close();
				res = new String(outp.toByteArray());
				return res;
			}

			// The failure body is read in full so that it appears in the exception message.
			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			ByteArrayOutputStream outp = new ByteArrayOutputStream();

			StreamUtil.copy(inp, outp);

			inp.close();

			outp.close();
			
			res = new String(outp.toByteArray());

			throw new Exception(response.getStatusLine() + " post Method failed: "
					+ res);

		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	
	/**
	 * The PUT counterpart of the stream trustPost: codes 200 to 209 and 302 return the body, or
	 * null for 204, and copy response headers plus "HttpStatus" into headers; other codes return
	 * null when "report.status" is present and throw otherwise.
	 */
	public static String trustPut(Hashtable<String, String> headers, String addr,
			final InputStream cont) throws Exception {

		String res = null;
		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client =null;
		
			client = new DefaultHttpClient(getManager(), rparams);

		
		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		HttpPut method = new HttpPut(addr);

		addHeaders(method, headers);

		HttpPut getme = null;

		// As in the stream POST, cont is copied into the request output on each write and is never
		// closed here.
		ContentProducer cp = new ContentProducer() {
			public void writeTo(OutputStream outstream) throws IOException {
				StreamUtil.copy(cont, outstream);
				outstream.flush();
			}
		};

		HttpEntity ue = new EntityTemplate(cp);

		method.setEntity(ue);

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {

					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				// Follow-ups to another path are PUTs with the caller's headers and no body.
				getme = new HttpPut(addr);

				addHeaders(getme,headers);
				
				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpPut(addr);
					addHeaders(method, headers);

					method.setEntity(ue);
					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);
				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}
			
			
			// The acceptance range is the same as in the stream POST: 200 to 209, or 302.
			int rsc=response.getStatusLine().getStatusCode();

			if ((rsc > 199 && rsc < 210)||200==response.getStatusLine().getStatusCode() || 302 == response.getStatusLine().getStatusCode()) {

				if (headers != null) {
					Header[] rh = response.getAllHeaders();
					for (int ct = 0; ct < rh.length; ct++) {

						headers.put(rh[ct].getName(), rh[ct].getValue());
					}
					headers.put("HttpStatus",String.valueOf(rsc));
				}

				if(rsc==HttpStatus.SC_NO_CONTENT)
					return null;
				
				HttpEntity he = response.getEntity();

				InputStream inp = he.getContent();

				ByteArrayOutputStream outp = new ByteArrayOutputStream();

				StreamUtil.copy(inp, outp);

				inp.close();

				outp.close();
				res = new String(outp.toByteArray());
				return res;
			}

			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			ByteArrayOutputStream outp = new ByteArrayOutputStream();

			StreamUtil.copy(inp, outp);

			inp.close();

			outp.close();
			
			res = new String(outp.toByteArray());
			if(headers!=null && headers.get("report.status")!=null)
			{
				headers.put("HttpStatus",String.valueOf(rsc));
				return null;
			}
			throw new Exception(response.getStatusLine() + " post Method failed: "
					+ res);

		} finally {
			client.getConnectionManager().shutdown();
		}

	}
	/**
	 * The PUT counterpart of the byte-array trustPost: optional credentials, no caller headers,
	 * success on 200 or 302 only, and any other status throws with the body.
	 */
	public static String trustPut(String addr,final byte[] cont,String user,String pass) throws Exception {

		String res = null;
		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}
		setAuth(addr, user, pass, client);
		
		
		HttpPut method = new HttpPut(addr);

		HttpPut getme = null;

		// Each write sends the whole array again, so the same entity can go out on the repeat PUT
		// in the loop.
		ContentProducer cp = new ContentProducer() {
			public void writeTo(OutputStream outstream) throws IOException {
				outstream.write(cont);
				outstream.flush();
			}
		};

		HttpEntity ue = new EntityTemplate(cp);

		method.setEntity(ue);

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {

					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				// A follow-up to another path is a PUT with no body.
				getme = new HttpPut(addr);
			

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpPut(addr);
				
					method.setEntity(ue);
					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);
				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}
			
			
		

			if ((200 == response.getStatusLine().getStatusCode()
					|| 302 == response.getStatusLine().getStatusCode())) {


				
				HttpEntity he = response.getEntity();

				InputStream inp = he.getContent();

				ByteArrayOutputStream outp = new ByteArrayOutputStream();

				StreamUtil.copy(inp, outp);

				inp.close();

				outp.close();
				res = new String(outp.toByteArray());
				return res;
			}

			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			ByteArrayOutputStream outp = new ByteArrayOutputStream();

			StreamUtil.copy(inp, outp);

			inp.close();

			outp.close();
			
			res = new String(outp.toByteArray());

			throw new Exception(response.getStatusLine() + " post Method failed: "
					+ res);

		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	
	
	/**
	 * Forwards to the five-argument trustPut with no params and no credentials, so the request
	 * body is an empty form.
	 */
	public static String trustPut(Hashtable<String, String> headers, String addr)
			throws Exception {
		return trustPut(headers, addr, null, null, null);
	}

	/**
	 * Forwards with no headers; params become the form body of the PUT.
	 */
	public static String trustPut(String addr, Hashtable params, String user,
			String pass) throws Exception {
		return trustPut(null, addr, params, user, pass);

	}
	/**
	 * Sends params as a URL-encoded form in a PUT with optional credentials and headers, through
	 * the shared redirect loop. Codes 200 to 209 and 302 copy response headers into headers and
	 * return the body, or null for 204; other codes throw.
	 */
	public static String trustPut(Hashtable<String, String> headers, String addr, Hashtable params,
			String user, String pass) throws Exception {

		String res = null;
		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}
		setAuth(addr, user, pass, client);

		HttpPut method = new HttpPut(addr);

		addHeaders(method, headers);

		HttpPut getme = null;

		String ne = null;

		Enumeration en = null;

		ArrayList<BasicNameValuePair> pl = new ArrayList<BasicNameValuePair>();

		if (params != null && params.size() > 0) {
			en = params.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				Object v = params.get(ne);
				pl.add(new BasicNameValuePair(ne, v.toString()));
			}

		}

		// A null or empty params table gives an empty form, which is still attached as the body.
		UrlEncodedFormEntity ue = new UrlEncodedFormEntity(pl);

		method.setEntity(ue);

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {

					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				getme = new HttpPut(addr);

				addHeaders(getme,headers);
				
				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpPut(addr);

					method.setEntity(ue);
					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);
				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}

			int rsc=response.getStatusLine().getStatusCode();

			if ((rsc > 199 && rsc < 210)||200==response.getStatusLine().getStatusCode() || 302 == response.getStatusLine().getStatusCode()) {

				if (headers != null) {
					Header[] rh = response.getAllHeaders();
					for (int ct = 0; ct < rh.length; ct++) {

						headers.put(rh[ct].getName(), rh[ct].getValue());
					}
				}

				if(rsc==HttpStatus.SC_NO_CONTENT)
					return null;
				
				HttpEntity he = response.getEntity();

				InputStream inp = he.getContent();

				ByteArrayOutputStream outp = new ByteArrayOutputStream();

				StreamUtil.copy(inp, outp);

				inp.close();

				outp.close();
				res = new String(outp.toByteArray());
				return res;
			}

			throw new Exception("put Method failed: "
					+ response.getStatusLine());

		} finally {
			client.getConnectionManager().shutdown();
		}

	}
	
	
	/**
	 * Forwards with no credentials; the chain ends in the eight-argument trustPost with no landing
	 * page, no separate landing params, setentity false and no cookie table.
	 */
	public static String trustPost(String addr, Hashtable params)
			throws Exception {
		return trustPost(addr, params, null, null);

	}

	public static String trustPost(String addr, Hashtable params, String user,
			String pass) throws Exception {
		return trustPost(addr, params, user, pass, null, null, false);

	}

	public static String trustPost(String addr, Hashtable params, String user,
			String pass, String landing, Hashtable lp, boolean setentity)
			throws Exception {
		return trustPost(addr, params, user, pass, landing, lp, setentity, null);
	}

	/**
	 * Posts first to a landing address (addr when landing is null), using lp as the form or params
	 * when lp is null, then follows the redirect loop. Follow-ups to the original path re-post
	 * params, Set-Cookie values from each redirect are carried into the next request and recorded
	 * in gc, and with setentity true a single POST of params to the original address ends the
	 * loop. Only 200 and 302 pass.
	 */
	public static String trustPost(String addr, Hashtable params, String user,
			String pass, String landing, Hashtable lp, boolean setentity,
			Hashtable gc) throws Exception {

		String res = null;
		String oddr = addr;
		// With no landing, the first POST goes to addr itself and the credentials are scoped from
		// it.
		if (landing == null) {
			landing = addr;
		}
		landing = StringUtil.replaceSubstring(landing, " ", "%20");

		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		// Credentials are scoped from landing, the address of the first request, not from addr.
		setAuth(landing, user, pass, client);

		HttpPost method = new HttpPost(landing);

		HttpGet getme = null;

		String ne = null;

		Enumeration en = null;

		ArrayList<BasicNameValuePair> pl = new ArrayList<BasicNameValuePair>();

		if (params != null && params.size() > 0) {
			en = params.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				Object v = params.get(ne);
				pl.add(new BasicNameValuePair(ne, v.toString()));
			}

		}

		UrlEncodedFormEntity ue = new UrlEncodedFormEntity(pl);

		// The landing request may carry its own parameter set.
		UrlEncodedFormEntity lpue = null;

		// When lp is given, its pairs alone form the first request's body; an empty lp gives an
		// empty form rather than falling back to params.
		if (lp != null) {
			ArrayList<BasicNameValuePair> plm = new ArrayList<BasicNameValuePair>();

			if (lp != null && lp.size() > 0) {
				en = lp.keys();

				while (en.hasMoreElements()) {
					ne = (String) en.nextElement();
					Object v = lp.get(ne);
					plm.add(new BasicNameValuePair(ne, v.toString()));
				}

			}
			lpue = new UrlEncodedFormEntity(plm);

		} else {
			lpue = ue;
		}

		method.setEntity(lpue);

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;

			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {
					// A relative Location is resolved against addr, the target address, not
					// against landing.
					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				getme = new HttpGet(addr);
				// If the resolved address does not start with "http", the GET goes to the original
				// address instead.
				if (!addr.startsWith("http")) {
					getme = new HttpGet(oddr);
				}

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpPost(addr);

					method.setEntity(ue);
					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				// Carry the redirect's Set-Cookie values over to the next request.
				Header[] hed = response.getAllHeaders();

				for (int hc = 0; hc < hed.length; hc++) {
					if (hed[hc].getName().equals("Set-Cookie")) {

						// Only the part before the first ';' is kept, dropping the cookie
						// attributes, and then name and value are split at the first '='. Example:
						// "sid=abc; Path=/" gives name "sid" and value "abc"; each value must
						// contain '=' or substring throws.
						String cv = hed[hc].getValue();
						int ic = cv.indexOf(";");
						if (ic > 0) {
							cv = cv.substring(0, ic);
						}

						ic = cv.indexOf("=");
						String cn = cv.substring(0, ic);
						cv = cv.substring(ic + 1, cv.length());

						// JSESSIONID is left to the copy made above, which is added only when the
						// paths match.
						if (!cn.equals("JSESSIONID")) {

							BasicClientCookie cook = new BasicClientCookie(cn,
									cv);

							// gc collects every non-JSESSIONID cookie seen on any redirect, a
							// later value replacing an earlier one of the same name.
							if (gc != null) {
								gc.put(cn, cv);
							}

							// Each carried cookie is forced to path "/", the secure flag and the
							// host of the original address, whatever attributes the server sent.
							cook.setPath("/");

							cook.setSecure(true);

							int di = oddr.indexOf("//");

							String dn = oddr.substring(di + 2, oddr.length());

							di = dn.indexOf(":");
							if (di < 0) {
								di = dn.indexOf("/");
							}

							if (di > 0) {
								dn = dn.substring(0, di);
							}

							cook.setDomain(dn);

							cookieStore.addCookie(cook);
						}
					}

				}

				client.setCookieStore(cookieStore);

				// setentity replaces whichever request was chosen with a POST of params to the
				// original address, and the break below ends the loop right after it.
				if (setentity) {
					method = new HttpPost(oddr);
					method.setEntity(ue);

				}

				if (method != null) {
					response = client.execute(method);

					if (setentity) {

						break;
					}

				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}

			if (200 != response.getStatusLine().getStatusCode()
					&& 302 != response.getStatusLine().getStatusCode()) {
				throw new Exception("post Method failed: "
						+ response.getStatusLine());
			}

			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			ByteArrayOutputStream outp = new ByteArrayOutputStream();

			StreamUtil.copy(inp, outp);

			inp.close();

			outp.close();
			res = new String(outp.toByteArray());
			return res;
		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Posts a MultiValuePair as a URL-encoded form, with each value of a name becoming its own
	 * pair, follows the shared redirect loop and appends the final body to f. Only 200 and 302
	 * pass.
	 */
	public static void trustMultiValuePostToFile(String addr,
			MultiValuePair params, String f) throws Exception {

		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		HttpPost method = new HttpPost(addr);

		HttpGet getme = null;

		String ne = null;

		Enumeration en = null;

		ArrayList<BasicNameValuePair> pl = new ArrayList<BasicNameValuePair>();

		Vector v = null;
		if (params != null && params.size() > 0) {
			en = params.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				v = params.getValues(ne);

				// Example: a name "t" with values "1" and "2" adds two pairs, sent as t=1&t=2; an
				// empty Vector sends nothing for that name.
				for (int ct = 0; ct < v.size(); ct++) {
					pl.add(new BasicNameValuePair(ne, v.elementAt(ct)
							.toString()));
				}

			}

		}

		UrlEncodedFormEntity ue = new UrlEncodedFormEntity(pl);

		method.setEntity(ue);

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {
					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				getme = new HttpGet(addr);

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpPost(addr);

					method.setEntity(ue);
					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);

				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}

			
			
			if (200 != response.getStatusLine().getStatusCode()
					&& 302 != response.getStatusLine().getStatusCode()) {
				throw new Exception("post Method failed: "
						+ response.getStatusLine());
			}

			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			// Opened in append mode, so the body is added after any existing content of f.
			FileOutputStream outp = new FileOutputStream(new File(f), true);

			try {
				StreamUtil.copy(inp, outp);

				inp.close();
			} finally {
				outp.close();
			}

		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Same steps as trustMultiValuePostToFile, but the final body comes back as a string decoded
	 * with the platform charset.
	 */
	public static String trustMultiValuePost(String addr, MultiValuePair params)
			throws Exception {

		String res = null;
		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		HttpPost method = new HttpPost(addr);

		HttpGet getme = null;

		String ne = null;

		Enumeration en = null;

		ArrayList<BasicNameValuePair> pl = new ArrayList<BasicNameValuePair>();

		Vector v = null;
		if (params != null && params.size() > 0) {
			en = params.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				v = params.getValues(ne);

				for (int ct = 0; ct < v.size(); ct++) {
					pl.add(new BasicNameValuePair(ne, v.elementAt(ct)
							.toString()));
				}

			}

		}

		UrlEncodedFormEntity ue = new UrlEncodedFormEntity(pl);

		method.setEntity(ue);

		try {
			HttpResponse response = null;

			response = client.execute(method);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {
					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				getme = new HttpGet(addr);

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpPost(addr);

					method.setEntity(ue);
					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);

				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}

			if (200 != response.getStatusLine().getStatusCode()
					&& 302 != response.getStatusLine().getStatusCode()) {
				throw new Exception("post Method failed: "
						+ response.getStatusLine());
			}

			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			ByteArrayOutputStream outp = new ByteArrayOutputStream();

			StreamUtil.copy(inp, outp);

			inp.close();

			outp.close();
			res = new String(outp.toByteArray());
			return res;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Takes a Hashtable of Vectors in place of a MultiValuePair and, like trustPost2, opens with a
	 * GET; the form built from every value is posted only when a 302 or 405 leads back to the
	 * original path.
	 */
	public static String trustMultiParamPost(String addr,
			Hashtable<String, Vector> params) throws Exception {
		String res = null;
		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		HttpPost method = null;

		HttpGet getme = new HttpGet(addr);

		String ne = null;

		Enumeration en = null;

		ArrayList<BasicNameValuePair> pl = new ArrayList<BasicNameValuePair>();

		Vector v = null;
		if (params != null && params.size() > 0) {
			en = params.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				// A name mapped to an empty Vector contributes no pair.
				v = params.get(ne);

				for (int ct = 0; ct < v.size(); ct++) {
					pl.add(new BasicNameValuePair(ne, v.elementAt(ct)
							.toString()));
				}

			}

		}

		UrlEncodedFormEntity ue = new UrlEncodedFormEntity(pl);

		try {
			HttpResponse response = null;

			response = client.execute(getme);
			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {
					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				List<Cookie> cookies = client.getCookieStore().getCookies();
				client.getConnectionManager().shutdown();

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}


				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				getme = new HttpGet(addr);

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpPost(addr);

					method.setEntity(ue);

					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
				}

				client.setCookieStore(cookieStore);

				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}

			if (200 != response.getStatusLine().getStatusCode()
					&& 302 != response.getStatusLine().getStatusCode()) {
				throw new Exception("post Method failed: "
						+ response.getStatusLine());
			}

			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			ByteArrayOutputStream outp = new ByteArrayOutputStream();

			StreamUtil.copy(inp, outp);

			inp.close();

			outp.close();
			res = new String(outp.toByteArray());
			return res;
		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Builds a multipart body from text fields in params and from files named by path in mp, opens
	 * with a GET to addr, and posts the parts only when a 302 or 405 leads back to the same path.
	 * Unlike the form methods, only a final 200 passes, so a leftover 302 throws.
	 */
	public static String trustMultiPartPost(String addr,
			Hashtable<String, String> params, Hashtable<String, String> mp)
			throws Exception {

		String res = null;
		String oddr = addr;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		DefaultHttpClient client = new DefaultHttpClient(getManager(), rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		HttpGet getme = null;
		HttpPost method = null;

		getme = new HttpGet(addr);

		String ne = null;

		Enumeration en = null;

		// Uses BROWSER_COMPATIBLE mode, while the two methods below use the library's default
		// mode.
		MultipartEntity parts = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		if (params != null && params.size() > 0) {
			en = params.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				parts.addPart(ne, new StringBody(params.get(ne)));
			}

		}

		if (mp != null && mp.size() > 0) {
			en = mp.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				// Each mp value is a file path; FileBody opens the file only when the entity is
				// written, so a missing file fails at send time rather than here.
				parts.addPart(ne, new FileBody(new File(mp.get(ne))));

			}

		}
		try {
			HttpResponse response = null;

			response = client.execute(getme);

			int tries = 0;
			String js = null;
			Cookie jsc = null;
			while (HttpStatus.SC_MOVED_TEMPORARILY == response.getStatusLine()
					.getStatusCode()
					|| 405 == response.getStatusLine().getStatusCode()) {

				if (response.getFirstHeader("Location") == null) {
					addr = oddr;

				} else {
					addr = new URL(new URL(addr), response.getFirstHeader("Location").getValue()).toString();

				}

				// As in the other loops, the client is shut down only after its cookie store has
				// been read, so a JSESSIONID from this client can be found.
				List<Cookie> cookies = client.getCookieStore().getCookies();

				if (!cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName().equals("JSESSIONID")) {
							js = cookies.get(i).getValue();
							jsc = cookies.get(i);

						}
					}
				}

				// The shutdown comes after the cookies are read, and the replacement client is
				// built only once the next request has been chosen.
				client.getConnectionManager().shutdown();

				getme = new HttpGet(addr);

				method = null;

				String addr1 = addr;
				String addr2 = oddr;
				int i = addr1.indexOf(";");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf(";");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				i = addr1.indexOf("?");

				if (i > 0) {
					addr1 = addr1.substring(0, i);
				}
				i = addr2.indexOf("?");

				if (i > 0) {
					addr2 = addr2.substring(0, i);
				}

				CookieStore cookieStore = new BasicCookieStore();
				if (addr1.equals(addr2)) {
					method = new HttpPost(addr);

					if (js != null) {

						BasicClientCookie cook = new BasicClientCookie(
								"JSESSIONID", js);

						cook.setPath(jsc.getPath());

						cook.setSecure(jsc.isSecure());

						cook.setDomain(jsc.getDomain());

						cookieStore.addCookie(cook);
					}

					getme = null;
					// The parts are attached only to the same-path POST; a GET to another address
					// goes without them.
					method.setEntity(parts);
				}

				client = new DefaultHttpClient(getManager(), rparams);

				if (!addr.toLowerCase().startsWith("https")) {
					client = new DefaultHttpClient();
				}

				client.setCookieStore(cookieStore);

				if (method != null) {
					response = client.execute(method);
				} else {
					response = client.execute(getme);
				}

				tries++;
				if (tries > maxR) {
					break;
				}
			}

			// Only 200 is accepted here, so a 302 left over when the cap is reached throws as
			// well.
			if (200 != response.getStatusLine().getStatusCode()) {

				throw new Exception("Method failed: "
						+ response.getStatusLine());
			}

			HttpEntity he = response.getEntity();

			InputStream inp = he.getContent();

			ByteArrayOutputStream outp = new ByteArrayOutputStream();

			StreamUtil.copy(inp, outp);

			inp.close();

			outp.close();
			res = new String(outp.toByteArray());
			return res;
		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Posts the multipart body in a single request, without the redirect loop, on the shared
	 * class-level manager for https; only 200 passes, and the body comes back as a string. The
	 * shared manager is left open for later calls.
	 */
	public static String trustSSLMultipartPost1(String addr,
			Hashtable<String, String> params, Hashtable<String, String> mp)
			throws Exception {

		String res = null;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		HttpClient client = new DefaultHttpClient(manager, rparams);

		if (!addr.toLowerCase().startsWith("https")) {
			client = new DefaultHttpClient();
		}

		HttpPost method = new HttpPost(addr);

		String ne = null;

		Enumeration en = null;

		// The no-argument constructor uses the library's default strict mode, unlike the
		// browser-compatible mode in trustMultiPartPost.
		MultipartEntity parts = new MultipartEntity();

		if (params != null && params.size() > 0) {
			en = params.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				parts.addPart(ne, new StringBody(params.get(ne)));
			}

		}

		if (mp != null && mp.size() > 0) {
			en = mp.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				parts.addPart(ne, new FileBody(new File(mp.get(ne))));

			}

		}

		method.setEntity(parts);

		// One request only: a 302 or 405 is not followed and fails the status check below.
		HttpResponse response = client.execute(method);

		if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {

			throw new Exception("Method failed: " + response.getStatusLine());
		}

		HttpEntity he = response.getEntity();

		InputStream inp = he.getContent();

		ByteArrayOutputStream outp = new ByteArrayOutputStream();

		StreamUtil.copy(inp, outp);

		inp.close();

		outp.close();
		res = new String(outp.toByteArray());
		return res;
	}
	
	/**
	 * The same multipart post as trustSSLMultipartPost1, but always on a new default client
	 * whatever the scheme, so https here uses the library's default SSL setup rather than sr and
	 * rparams.
	 */
	public static String multipartPost(String addr,
			Hashtable<String, String> params, Hashtable<String, String> mp)
			throws Exception {

		String res = null;
		addr = StringUtil.replaceSubstring(addr, " ", "%20");

		HttpClient client = new DefaultHttpClient();

		HttpPost method = new HttpPost(addr);

		String ne = null;

		Enumeration en = null;

		MultipartEntity parts = new MultipartEntity();

		if (params != null && params.size() > 0) {
			en = params.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				parts.addPart(ne, new StringBody(params.get(ne)));
			}

		}

		if (mp != null && mp.size() > 0) {
			en = mp.keys();

			while (en.hasMoreElements()) {
				ne = (String) en.nextElement();
				parts.addPart(ne, new FileBody(new File(mp.get(ne))));

			}

		}

		method.setEntity(parts);
		
		

		// No redirect is followed; any status other than 200 throws with the status line.
		HttpResponse response = client.execute(method);

		if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {

			throw new Exception("Method failed: " + response.getStatusLine());
		}

		HttpEntity he = response.getEntity();

		InputStream inp = he.getContent();

		ByteArrayOutputStream outp = new ByteArrayOutputStream();

		StreamUtil.copy(inp, outp);

		inp.close();

		outp.close();
		res = new String(outp.toByteArray());

		return res;

	}



}
