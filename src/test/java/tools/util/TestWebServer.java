package tools.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A web server on 127.0.0.1 for the client tests. Each reply closes the connection. Paths:
 * /code/N answers N; /to/P answers 302 to P; /405 answers 405 to /echo; /same answers 302 back
 * to itself with a JSESSIONID cookie until that cookie comes back; /auth answers 401 with a Basic
 * challenge until credentials come; anything else echoes the request: its line, its headers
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
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange x) throws java.io.IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		StreamUtil.copy(x.getRequestBody(), body);
		String path = x.getRequestURI().getPath();
		String line = x.getRequestMethod() + " " + x.getRequestURI();
		requests.add(line);
		StringBuffer echo = new StringBuffer(line).append("\n");
		for (Map.Entry<String, List<String>> h : new TreeMap<String, List<String>>(x.getRequestHeaders()).entrySet())
			for (String v : h.getValue())
				echo.append(h.getKey().toLowerCase()).append(": ").append(v).append("\n");
		echo.append("\n").append(body.toString("UTF-8"));
		String cookie = String.valueOf(x.getRequestHeaders().getFirst("Cookie"));
		int code = 200;
		x.getResponseHeaders().add("Connection", "close");
		if (path.startsWith("/code/")) {
			code = Integer.parseInt(path.substring(6));
		} else if (path.startsWith("/to/")) {
			code = 302;
			x.getResponseHeaders().add("Location", base + path.substring(3));
		} else if (path.equals("/405")) {
			code = 405;
			x.getResponseHeaders().add("Location", base + "/echo");
		} else if (path.equals("/same") && !cookie.contains("JSESSIONID=s1")) {
			code = 302;
			x.getResponseHeaders().add("Location", base + "/same");
			x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
		} else if (path.equals("/auth") && x.getRequestHeaders().getFirst("Authorization") == null) {
			code = 401;
			x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
		}
		byte[] b = echo.toString().getBytes("UTF-8");
		if (code == 204) {
			x.sendResponseHeaders(code, -1);
		} else {
			x.sendResponseHeaders(code, b.length);
			OutputStream out = x.getResponseBody();
			out.write(b);
		}
		x.close();
	}
}
