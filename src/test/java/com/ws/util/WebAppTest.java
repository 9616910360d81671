/*
 * Starts an embedded Jetty server on a temporary folder layered over src/main/webapp, then checks
 * the manager life cycle and a rendered ZUL page. The static calls list records what the listed
 * Manager receives. Sounds is applied to the page's window and makes two sound calls and two
 * scroll calls, of which the page is expected to keep only the later ones.
 */
package com.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Composer;

/**
 * The web app as `mvn jetty:run` serves it: the shipped web.xml and pages, ZK's web fragment in
 * WEB-INF/lib, and a manager list and a page of the test's own.
 */
public class WebAppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static, because the Manager that records into it is not an instance the test creates.
	 */
	static Vector<String> calls = new Vector<String>();

	/**
	 * Named in wswebmgr.list; records each life-cycle call in order.
	 */
	public static class Manager extends WSWebMgr {
		public void commence() {
			calls.add("commence");
		}

		public void destroy() {
			calls.add("destroy");
		}
	}

	/**
	 * The page asserts expect only dong.wav and scrollTop(1300), from the second call of each
	 * pair, not ding.wav or scrollTop(1250).
	 */
	public static class Sounds implements Composer {
		public void doAfterCompose(Component c) {
			ZKUtil.playSound("/sounds/ding.wav", "snd", c);
			ZKUtil.playSound("/sounds/dong.wav", "snd", c);
			ZKUtil.scroll(250, "list", c);
			ZKUtil.scroll(300, "list", c);
		}
	}

	@Test
	public void startsTheListedManagersAndServesTheViews() throws Exception {
		File web = tmp.getRoot();
		new File(web, "WEB-INF/ws").mkdirs();
		new File(web, "WEB-INF/lib").mkdirs();
		Files.write(new File(web, "WEB-INF/ws/wswebmgr.list").toPath(), (Manager.class.getName() + "\n").getBytes());
		Files.write(new File(web, "sound.zul").toPath(),
				("<window id=\"w\" apply=\"" + Sounds.class.getName() + "\"/>").getBytes());
		// Copies each jar on the class path whose name starts with zkwebfragment into WEB-INF/lib;
		// each fragment found must be in a jar, since its URL is cast to JarURLConnection.
		for (URL u : Collections.list(getClass().getClassLoader().getResources("META-INF/web-fragment.xml"))) {
			File jar = new File(((JarURLConnection) u.openConnection()).getJarFileURL().toURI());
			if (jar.getName().startsWith("zkwebfragment"))
				Files.copy(jar.toPath(), new File(web, "WEB-INF/lib/" + jar.getName()).toPath());
		}
		Server server = new Server();
		// No port is set, so the connector takes a free one, read back later with getLocalPort.
		ServerConnector conn = new ServerConnector(server);
		conn.setHost("127.0.0.1");
		server.addConnector(conn);
		WebAppContext ctx = new WebAppContext();
		ctx.setContextPath("/");
		// The temporary folder comes first, so its list and page are found before anything under
		// src/main/webapp.
		ctx.setBaseResource(new ResourceCollection(new String[] { web.getPath(), "src/main/webapp" }));
		server.setHandler(ctx);
		server.start();
		try {
			// After start, commence is expected exactly once and destroy not yet.
			assertEquals(Collections.singletonList("commence"), calls);
			// getRealPath is expected to resolve into the temporary folder, compared as canonical
			// paths.
			assertEquals(new File(web, "WEB-INF/ws/wswebmgr.list").getCanonicalPath(),
					new File(WSWebController.getRealPath("/WEB-INF/ws/wswebmgr.list")).getCanonicalPath());
			HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + conn.getLocalPort() + "/sound.zul").openConnection();
			assertEquals(200, http.getResponseCode());
			InputStream in = http.getInputStream();
			String page = new String(in.readAllBytes());
			in.close();
			assertTrue(page, page.contains("dong.wav") && !page.contains("ding.wav"));
			assertTrue(page, page.contains("scrollTop(1300)") && !page.contains("scrollTop(1250)"));
			assertTrue(page, page.contains("list_scroller"));
		} finally {
			server.stop();
		}
		// Stopping the server is expected to add destroy after commence.
		assertEquals(java.util.Arrays.asList("commence", "destroy"), calls);
	}
}
