package tools.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A web server on 127.0.0.1 for the client tests. Each reply but those to /keep closes the
 * connection. Paths: /code/N answers N; /to/P answers 302 to P; /405 answers 405 with the relative
 * Location /echo; /same answers 302 back
 * to itself with a JSESSIONID cookie until that cookie comes back; /loop answers 302 to itself;
 * /postonly answers a GET with 405 back to itself; /auth answers 401 with a Basic challenge until
 * credentials come; anything else echoes the request: its line, its headers
 * (names in lower case, one a line) and, after a blank line, its body.
 */
public class TestWebServer {
	HttpServer server;
	public String base;
	/**
	 * The request line of every request, in order.
	 */
	public Vector<String> requests = new Vector<String>();

	public TestWebServer() throws Exception {
		// Port 0 takes a free port, and base is built from the port actually bound.
		this(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http");
	}

	/**
	 * Over https, with a key of its own made by the JDK's keytool, which the JVM's default trust
	 * store is then pointed at.
	 */
	public static TestWebServer https(File dir) throws Exception {
		File ks = new File(dir, "server.p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
				ks.getPath(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext",
				"SAN=dns:localhost,ip:127.0.0.1", "-alias", "web").inheritIO().start();
		// keytool must finish before the key store file is loaded.
		p.waitFor();
		KeyStore k = KeyStore.getInstance("PKCS12");
		k.load(new FileInputStream(ks), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(k, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		System.setProperty("javax.net.ssl.trustStore", ks.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return new TestWebServer(s, "https");
	}

	TestWebServer(HttpServer s, String scheme) {
		server = s;
		server.createContext("/", this::handle);
		server.start();
		base = scheme + "://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange x) throws java.io.IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The request body is read in full before any reply.
		StreamUtil.copy(x.getRequestBody(), body);
		String path = x.getRequestURI().getPath();
		String line = x.getRequestMethod() + " " + x.getRequestURI();
		requests.add(line);
		StringBuffer echo = new StringBuffer(line).append("\n");
		// A TreeMap sorts the header names, so the echo comes out in a fixed order.
		for (Map.Entry<String, List<String>> h : new TreeMap<String, List<String>>(x.getRequestHeaders()).entrySet())
			for (String v : h.getValue())
				echo.append(h.getKey().toLowerCase()).append(": ").append(v).append("\n");
		echo.append("\n").append(body.toString("UTF-8"));
		// A missing cookie becomes the text "null", so contains needs no null check.
		String cookie = String.valueOf(x.getRequestHeaders().getFirst("Cookie"));
		int code = 200;
		if (!path.equals("/keep"))
			x.getResponseHeaders().add("Connection", "close");
		if (path.startsWith("/code/")) {
			// "/code/" is 6 characters. A path that is not a number there throws.
			code = Integer.parseInt(path.substring(6));
		} else if (path.startsWith("/to/")) {
			code = 302;
			// substring(3) keeps the leading slash: "/to/echo" gives base + "/echo".
			x.getResponseHeaders().add("Location", base + path.substring(3));
		} else if (path.equals("/405")) {
			code = 405;
			x.getResponseHeaders().add("Location", "/echo");
		} else if (path.equals("/same") && !cookie.contains("JSESSIONID=s1")) {
			code = 302;
			x.getResponseHeaders().add("Location", base + "/same");
			x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
		} else if (path.equals("/postonly") && x.getRequestMethod().equals("GET")) {
			code = 405;
			x.getResponseHeaders().add("Location", base + path);
		} else if (path.equals("/loop")) {
			code = 302;
			x.getResponseHeaders().add("Location", base + "/loop");
		} else if (path.equals("/auth") && x.getRequestHeaders().getFirst("Authorization") == null) {
			code = 401;
			x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
		}
		byte[] b = echo.toString().getBytes("UTF-8");
		if (code == 204) {
			// A 204 reply may carry no body, and -1 tells HttpExchange to send none.
			x.sendResponseHeaders(code, -1);
		} else {
			x.sendResponseHeaders(code, b.length);
			OutputStream out = x.getResponseBody();
			out.write(b);
		}
		x.close();
	}
}
