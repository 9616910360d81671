/*
 * Builds a mocked HttpServletRequest whose session and request attributes are backed by two
 * Hashtables, so a value set through setAttribute is returned by a later getAttribute.
 */
package tools.servlet;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The container's part in the tests: a request whose session and request attributes keep what is
 * set on them.
 */
public class TestRequests {
	public static HttpServletRequest request() {
		HttpServletRequest req = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		// sa backs the session and ra the request; Hashtable rejects null keys and values, so
		// setting a null value throws.
		Hashtable sa = new Hashtable();
		Hashtable ra = new Hashtable();
		when(session.getAttribute(anyString())).thenAnswer(i -> sa.get(i.getArgument(0)));
		doAnswer(i -> sa.put(i.getArgument(0), i.getArgument(1))).when(session).setAttribute(anyString(), any());
		doAnswer(i -> sa.remove(i.getArgument(0))).when(session).removeAttribute(anyString());
		when(req.getAttribute(anyString())).thenAnswer(i -> ra.get(i.getArgument(0)));
		doAnswer(i -> ra.put(i.getArgument(0), i.getArgument(1))).when(req).setAttribute(anyString(), any());
		// Both getSession overloads return the same session whatever the boolean, so a call that
		// asks not to create one still sees it.
		when(req.getSession()).thenReturn(session);
		when(req.getSession(anyBoolean())).thenReturn(session);
		return req;
	}
}
