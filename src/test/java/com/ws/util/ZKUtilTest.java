/*
 * Tests ZKUtil on a hand-built ZK component tree, a temporary ZUL file and a mocked request bound
 * to the current thread. clear removes the thread's request after each test.
 */
package com.ws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zkoss.zul.Div;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import tools.servlet.TestRequests;
import tools.util.MultiValuePair;

public class ZKUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clear() {
		ZKUtil.removeThisThreadRequest();
	}

	@Test
	public void parametersAndComponentsOfATree() throws Exception {
		// The tree is w holding name, color, none and box, with inner and empty inside box;
		// reading from inner still yields fields from the whole window.
		Window w = new Window();
		w.setId("w");
		Textbox name = new Textbox("joe");
		name.setId("name");
		Listbox lb = new Listbox();
		lb.setId("color");
		// Red has the value r and Blue none; with Blue selected color is expected as its label
		// Blue, with Red selected as r.
		Listitem red = new Listitem("Red", "r");
		Listitem blue = new Listitem("Blue");
		lb.appendChild(red);
		lb.appendChild(blue);
		lb.setSelectedItem(blue);
		Listbox none = new Listbox();
		none.setId("none");
		none.appendChild(new Listitem("x"));
		Div box = new Div();
		box.setId("box");
		Textbox inner = new Textbox("deep");
		inner.setId("inner");
		Textbox empty = new Textbox();
		empty.setId("empty");
		box.appendChild(inner);
		w.appendChild(name);
		w.appendChild(lb);
		w.appendChild(none);
		w.appendChild(box);
		box.appendChild(empty);

		MultiValuePair p = ZKUtil.getParameters(inner);
		assertEquals("joe", p.get("name"));
		assertEquals("Blue", p.get("color"));
		// none has no selection and box holds no value of its own, so both are expected as empty
		// strings.
		assertEquals("", p.get("none"));
		assertEquals("", p.get("box"));
		assertEquals("deep", ZKUtil.getParameter(w, "inner"));
		lb.setSelectedItem(red);
		assertEquals("r", ZKUtil.getParameter(name, "color"));
		// A raw value typed into an empty box is expected back as its parameter.
		empty.setRawValue("typed");
		assertEquals("typed", ZKUtil.getParameter(w, "empty"));
		assertSame(box, ZKUtil.getComponent(name, "box"));
		assertSame(w, ZKUtil.getComponents(w).get("w"));
	}

	@Test
	public void idOfAZulFile() throws Exception {
		File f = tmp.newFile("a.zul");
		// The id of the window is expected; once no element has an id, null.
		Files.write(f.toPath(), "<zk><window id=\"main\" title=\"t\"/></zk>".getBytes());
		assertEquals("main", ZKUtil.getId(f.getPath()));
		Files.write(f.toPath(), "<zk/>".getBytes());
		assertNull(ZKUtil.getId(f.getPath()));
	}

	@Test
	public void referrerAndAddressOfTheThreadsRequest() throws Exception {
		HttpServletRequest req = TestRequests.request();
		ZKUtil.setThisThreadRequest(req);
		// Stubs added after binding still apply, because ZKUtil reads the same mock on each call.
		when(req.getRemoteAddr()).thenReturn("0:0:0:0:0:0:0:1");
		when(req.getHeader("host")).thenReturn("my.site");
		when(req.getHeader("referer")).thenReturn("http://my.site/page");
		// The referer on the request's own host is read back, yet setReferer leaves "/a"
		// unchanged. Of the two foreign referers, the first, other.org, is kept. setReferer then
		// appends it URL-encoded as ng_referer, after "?" for "/a" and after "&" for "/a?b=1".
		ZKUtil.checkReferer();
		assertEquals("http://my.site/page", ZKUtil.getReferer());
		assertEquals("/a", ZKUtil.setReferer("/a"));
		when(req.getHeader("referer")).thenReturn("http://other.org/?q=a&b#c");
		ZKUtil.checkReferer();
		when(req.getHeader("referer")).thenReturn("http://third.org/");
		ZKUtil.checkReferer();
		assertEquals("http://other.org/?q=a&b#c", ZKUtil.getReferer());
		assertEquals("/a?ng_referer=http%3A%2F%2Fother.org%2F%3Fq%3Da%26b%23c", ZKUtil.setReferer("/a"));
		assertEquals("/a?b=1&ng_referer=http%3A%2F%2Fother.org%2F%3Fq%3Da%26b%23c", ZKUtil.setReferer("/a?b=1"));

		assertEquals("localhost", ZKUtil.getRemoteAddr());
		when(req.getHeader("x-forwarded-for")).thenReturn("10.1.2.3, 10.9.8.7");
		assertEquals("10.1.2.3", ZKUtil.getRemoteAddr());
	}
}
