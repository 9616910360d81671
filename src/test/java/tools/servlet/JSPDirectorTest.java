/*
 * Checks the servlet access gate against two property files written into a temporary home folder.
 * actiongroups.properties maps actions, including a trailing-asterisk pattern, to groups, and
 * modules.properties maps path folders to groups. Each test uses a request from TestRequests whose
 * session keeps attributes, so what JSPDirector stores in one call (destination URL, user, group,
 * approved action) is seen by the next call. Every dispatcher lookup is stubbed, and verifying
 * getRequestDispatcher shows which page a call forwarded to: login, the saved destination or the
 * message page.
 */
package tools.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.util.MsgMgr;

public class JSPDirectorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Built fresh in setUp, after MsgMgr's home is set, so each test starts with an empty session.
	 */
	HttpServletRequest req;
	HttpServletResponse res = mock(HttpServletResponse.class);
	RequestDispatcher fwd = mock(RequestDispatcher.class);

	@Before
	public void setUp() throws Exception {
		// The files sit in a jspdirector folder under the root passed to setHome with a trailing
		// slash, which is where these tests expect JSPDirector to find them.
		File d = tmp.newFolder("jspdirector");
		// report is open to admin and staff; edit* is a pattern that covers edit and lists admin
		// alone.
		Files.write(new File(d, "actiongroups.properties").toPath(), "report=admin, staff\nedit*=admin\n".getBytes());
		Files.write(new File(d, "modules.properties").toPath(), "billing=admin, staff\n".getBytes());
		MsgMgr.setHome(tmp.getRoot().getPath() + "/");
		req = TestRequests.request();
		// All lookups return the same dispatcher mock, so forwards can be counted in one place.
		when(req.getRequestDispatcher(anyString())).thenReturn(fwd);
	}

	@Test
	public void actionsAndTheirGroups() throws Exception {
		// With a .jsp servlet path the action is the file name without folder or extension, and
		// the JSPDirector.action parameter does not change it; only on a non-.jsp path such as
		// /app/controller does the parameter give the action.
		when(req.getServletPath()).thenReturn("/app/report.jsp");
		assertEquals("report", JSPDirector.getRequestedAction(req));
		when(req.getParameter("JSPDirector.action")).thenReturn("edit");
		assertEquals("report", JSPDirector.getRequestedAction(req));
		when(req.getServletPath()).thenReturn("/app/controller");
		assertEquals("edit", JSPDirector.getRequestedAction(req));
		// staff passes report but not edit, because edit* lists admin alone; guest is named in
		// neither line.
		assertTrue(JSPDirector.isActionAllowed("report", "staff"));
		assertFalse(JSPDirector.isActionAllowed("report", "guest"));
		assertTrue(JSPDirector.isActionAllowed("edit", "admin"));
		assertFalse(JSPDirector.isActionAllowed("edit", "staff"));
	}

	@Test
	public void loginForwardsAndReturns() throws Exception {
		when(req.getServletPath()).thenReturn("/report.jsp");
		when(req.getRequestURI()).thenReturn("/ctx/report.jsp");
		when(req.getQueryString()).thenReturn("y=2");
		when(req.getContextPath()).thenReturn("/ctx");
		// With no user in session, getAction returns null, forwards to /login.jsp and saves the
		// URI plus the query: /ctx/report.jsp + ? + y=2.
		assertNull(JSPDirector.getAction(req, res));
		verify(req).getRequestDispatcher("/login.jsp");
		assertEquals("/ctx/report.jsp?y=2", req.getSession().getAttribute("JSPDirector.destination_url"));

		// setUser stores the login and forwards to the saved destination with the /ctx context
		// path removed, giving /report.jsp?y=2.
		assertTrue(JSPDirector.setUser("joe", "staff", req, res));
		verify(req).getRequestDispatcher("/report.jsp?y=2");
		// After login the approved action comes back; on /edit.jsp the report parameter does not
		// override the path, and staff lacks edit, so the result is null.
		assertEquals("report", JSPDirector.getAction(req, res));
		when(req.getServletPath()).thenReturn("/edit.jsp");
		when(req.getParameter("JSPDirector.action")).thenReturn("report");
		assertNull(JSPDirector.getAction(req, res));

		// With the group switched to guest and the approved action removed, loggedIn is false, and
		// setUser returns false for guest, a group neither property line names.
		req.getSession().setAttribute("JSPDirector.group", "guest");
		req.getSession().removeAttribute("JSPDirector.approved.action");
		assertFalse(JSPDirector.loggedIn(req, res));
		assertFalse(JSPDirector.setUser("joe", "guest", req, res));
	}

	@Test
	public void pathActions() throws Exception {
		// The first folder of the path, billing, is looked up in modules.properties; guest is
		// refused with a forward to login, while staff gets billing.
		when(req.getServletPath()).thenReturn("/billing/list.jsp");
		req.getSession().setAttribute("JSPDirector.user", "joe");
		req.getSession().setAttribute("JSPDirector.group", "guest");
		assertNull(JSPDirector.getPathAction(req, res));
		req.getSession().setAttribute("JSPDirector.group", "staff");
		assertEquals("billing", JSPDirector.getPathAction(req, res));
		// On /shop, a JSPDirector.path.action parameter naming billing does not grant it; this
		// refusal and the guest one make the two login forwards.
		when(req.getServletPath()).thenReturn("/shop/list.jsp");
		when(req.getParameter("JSPDirector.path.action")).thenReturn("billing");
		assertNull(JSPDirector.getPathAction(req, res));
		verify(req, org.mockito.Mockito.times(2)).getRequestDispatcher("/login.jsp");
	}

	@Test
	public void messagesForwardWithTheirColour() throws Exception {
		// msg and err each put the text and their own colour value into request attributes and
		// forward to /message.jsp, and neither goes to login.
		JSPDirector.msg(req, res, "saved");
		assertEquals("FFCCCC", req.getAttribute("msgColor"));
		assertEquals("saved", req.getAttribute("msg"));
		JSPDirector.err(req, res, "failed");
		assertEquals("CC0000", req.getAttribute("msgColor"));
		verify(req, never()).getRequestDispatcher("/login.jsp");
		verify(fwd, org.mockito.Mockito.times(2)).forward(req, res);
		verify(req, org.mockito.Mockito.times(2)).getRequestDispatcher("/message.jsp");
	}
}
