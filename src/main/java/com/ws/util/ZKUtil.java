/*
 * Provides helpers for ZK pages. They find the current HTTP request, response and session either
 * from the active ZK Execution or from per-thread tables keyed by thread id. They also keep the
 * first external referrer in the session, read the client address, gather every component or input
 * value reachable from a component by id, and inject zhtml fragments that play a sound or scroll.
 * Code running outside a ZK Execution sees a request or response only if setThisThreadRequest or
 * setThisThreadResponse was called on that thread. Those entries stay until they are removed.
 */
package com.ws.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.impl.InputElement;

import tools.util.FileUtil;
import tools.util.LogMgr;
import tools.util.MultiValuePair;
import tools.util.StringUtil;

public class ZKUtil {
	/**
	 * Referrers equal to an entry here are still stored in the session but are not logged.
	 */
	static Vector ignr = new Vector();
	static {
		ignr.add("www.referrer-ignore.example");
	}
	/**
	 * Reads the file at path r and returns the text between the first `<window id="` and the next
	 * quote, so `<window id="main">` gives "main". The result is null when the marker is missing
	 * or the read fails.
	 */
	public static String getId(String r) {
		String id = null;
		try {
		String rs = FileUtil.getStringFromFile(r);
		int i = rs.indexOf("<window id=\"");
		if (i > -1) {
			rs = rs.substring(i + "<window id=\"".length(), rs.length());
			i = rs.indexOf("\"");
			if (i > -1)
				id = rs.substring(0,i);
		}
		} catch (Throwable e) {
			e.printStackTrace();
			LogMgr.err("ZKUtil getId " + e.toString());
		}
		return id;
	}
	
	
	
	

    /**
     * Keys are Long thread ids. A pooled thread that serves a later request keeps seeing the old
     * entry unless it is replaced or removed.
     */
    protected static Hashtable threadrequest= new Hashtable();
    protected static Hashtable threadresponse= new Hashtable();
    
    public static HttpServletRequest getThisThreadRequest() {
    	return (HttpServletRequest)threadrequest.get(Thread.currentThread().getId());
    }
    public static void setThisThreadRequest(HttpServletRequest request) {
    	threadrequest.put(Thread.currentThread().getId(), request);
    }
    /**
     * This lets another thread, such as a worker started for the request, be given the request.
     */
    public static void setThisThreadRequest(HttpServletRequest request,Thread t) {
    	threadrequest.put(t.getId(), request);
    }
    
    public static void removeThisThreadRequest() {
        removeThisThreadRequest(Thread.currentThread());
    }
    public static void removeThisThreadRequest(Thread t) {
        removeThisThreadRequest(t.getId());
    }
    public static void removeThisThreadRequest(long i) {
    	threadrequest.remove(i);
    }
    public static HttpServletResponse getThisThreadResponse() {
    	return (HttpServletResponse)threadresponse.get(Thread.currentThread().getId());
    }
    public static void setThisThreadResponse(HttpServletResponse response) {
    	threadresponse.put(Thread.currentThread().getId(), response);
    }
    public static void setThisThreadResponse(HttpServletResponse response,Thread t) {
    	threadresponse.put(t.getId(), response);
    }
    
    public static void removeThisThreadResponse() {
    	threadresponse.remove(Thread.currentThread().getId());
    }
    
	/**
	 * Get the referrer for the current request
	 */
	public static String getReferer() {return getReferer(getRequest());}
	/**
	 * The session value wins over the referer header, which wins over the ng_referer parameter.
	 * Because getSession(false) never creates a session, this returns null without one even when
	 * the header is present.
	 */
	public static String getReferer(HttpServletRequest request) {
		if (request == null) return null;
		HttpSession session = request.getSession(false);
		if (session == null) return null;
		String r = (String)session.getAttribute("ng_referer");
		if (r != null)   return r;
		String r1 = request.getHeader("referer");
		if (r1 == null) r1 = request.getParameter("ng_referer");
		if (r1 != null)  return r1;
		return null;
	}
	/**
	 * Set the referrer in the same way as getReferer (above)
	 */
	public static void checkReferer() {
		checkReferer(getRequest());
	}
	public static void checkReferer(HttpServletRequest request) {
		if (request == null) return;
		// A session is created if needed so that the referrer can be stored.
		HttpSession session = request.getSession(true);
		String r = (String)session.getAttribute("ng_referer");
		// Only the first external referrer is kept; later ones are ignored once the attribute is
		// set.
		if (r != null)   return;
		String r1 = request.getHeader("referer");
		if (r1 == null) r1 = request.getParameter("ng_referer");
		if (r1 == null) return;
		String h = request.getHeader("host");
		if (h == null) return;
		// The match is a plain substring test on the Host header, port included, so any referrer
		// that contains that host text anywhere counts as internal.
		if (r1.indexOf(h) > -1) return; //not an external referrer
		session.setAttribute("ng_referer",r1);
		if (ignr.contains(r1) == false)
			LogMgr.debug(getRemoteAddr(request) + " Set Referer " + r1);
	}
	/**
	 * Append the stored referrer to the given url
	 */
	public static String setReferer(String url) {
		return setReferer(getRequest(), url);
	}
	public static String setReferer(HttpServletRequest request, String url) {
		if (request == null) return url;
		HttpSession session = request.getSession();
		if (session == null) return url;
		String r = (String)session.getAttribute("ng_referer");
		if (r == null)  return url;
		// Encoding keeps the referrer's own ? and & characters from breaking the query string.
		r = URLEncoder.encode(r, StandardCharsets.UTF_8);
		// For example, "page?x=1" becomes "page?x=1&ng_referer=...", while "page" becomes
		// "page?ng_referer=...".
		if (url.indexOf("?") > 0) 	return url + "&ng_referer=" + r;
		else return url + "?ng_referer=" + r;
	}
	/**
	 * Get the current http servlet request
	 */
	public static HttpServletRequest getRequest() {
		try {
		    // Inside a ZK event the Execution's native request is used; otherwise, or on any
		    // failure, the per-thread table is used.
		    Execution execution = Executions.getCurrent();
		    if (execution == null) {
		    	return getThisThreadRequest();
		    }
		    HttpServletRequest request = (HttpServletRequest)execution.getNativeRequest();
		    return request;
		} catch (Throwable e) {
			return getThisThreadRequest();
		}
	}
	/**
	 * Get the remote IP address of the current user
	 */
	public static String getRemoteAddr() {
		HttpServletRequest request = getRequest();
		return getRemoteAddr(request);
	}
	/**
	 * Get the remote IP address for the given request
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		if (request == null) return null;
		if (request.getHeader("x-forwarded-for") != null) {
			String r = request.getHeader("x-forwarded-for");
			// Keep only the first address of a forwarded chain, cut to 15 characters, the length of
			// a dotted IPv4 address; this truncates IPv6 addresses.
			if (r.indexOf(",") > -1) r = r.substring(0, r.indexOf(",")).trim();
			if (r.length() > 15) r = r.substring(0, 15);
			return r;
		}
		String r = request.getRemoteAddr();
		// The IPv6 loopback address is mapped to "localhost" before the length cut.
		if (r.equals("0:0:0:0:0:0:0:1")) r = "localhost";
		if (r.length() > 15) r = r.substring(0, 15);
		return r;
	}
	/**
	 * Get the current http servlet response
	 */
	public static HttpServletResponse getResponse() {
		try {
		    Execution execution = Executions.getCurrent();
		    if (execution == null) {
		    	return getThisThreadResponse();
		    }
		    HttpServletResponse response = (HttpServletResponse)execution.getNativeResponse();
		    return response;
		} catch (Throwable e) {
			return getThisThreadResponse();
		}
	}
	/**
	 * Get the current http session
	 */
	public static HttpSession getSession() {
		HttpServletRequest request = getRequest();
		if (request == null) return null;
		// This creates a session when the request has none.
		return request.getSession();
	}
	/**
	 * Get a parameter of a zul component, falling back to the value of a Textbox with that id
	 */
	public static String getParameter(Component c, String p) {
		// Each call rebuilds the value map of the whole reachable component tree. When StringUtil
		// does not accept the value as a real string, the Textbox with id p is read through
		// getValue instead.
		String v = (String)getParameters(c).get(p);
		if (StringUtil.isRealString(v) == false) {
			Component cv = getComponent(c,p);
			if (cv != null && cv instanceof Textbox) {
				v = ((Textbox)cv).getValue();
			}
		}
		return v;
	}
	public static Component getComponent(Component c, String p) {
		return (Component) getComponents(c).get(p);
	}
	/**
	 * The walk climbs from c through its parents and descends through the children of each visited
	 * component. It skips any component whose id already has an entry, which keeps it from looping
	 * between parent and child. A component whose id repeats one already recorded is not descended
	 * into.
	 */
	static void addComponents(Component c, MultiValuePair mvp) {
		if (mvp.get(c.getId()) != null) return;
		Component p = c.getParent();
		if (p != null) {
			addComponent(c,mvp);
			addComponents(p, mvp);
		}
		List l = c.getChildren();
		if (l != null) {
			Iterator itr = l.iterator();
			while (itr.hasNext()) {
				Component tn = (Component)itr.next();
				addComponents(tn, mvp);
				addComponent(tn, mvp);
			}		
			// When the children list is non-null, this component is recorded only through the
			// parent branch above or by its caller.
			return;
		}
		addComponent(c,mvp);
	}
	static void addComponent(Component c, MultiValuePair mvp) {
		mvp.put(c.getId(), c);
	}
	/**
	 * Records c under its id: an input field its text, a listbox the value of its selected item
	 * (the label when the value is null, "" when nothing is selected), any other component "".
	 */
	static void addParam(Component c, MultiValuePair mvp) throws WrongValueException {
		String v = "";
		if (c instanceof InputElement) {
			// getText can raise WrongValueException for an invalid entry, and nothing here catches
			// it, so it propagates out of getParameters.
			v = ((InputElement)c).getText();
		} else if (c instanceof Listbox) {
			Listitem li = ((Listbox)c).getSelectedItem();
			if (li != null) {
				Object o = li.getValue();
				v = o != null ? o.toString() : li.getLabel();
			}
		}
		mvp.put(c.getId(), v);
	}
	/**
	 * Values are keyed by component id, and c's own value is put last.
	 */
	public static MultiValuePair getParameters(Component c) {
		MultiValuePair mvp = new MultiValuePair();
		addParams(c, mvp);
		addParam(c,mvp);
		return mvp;
	}
	
	public static MultiValuePair getComponents(Component c) {
		MultiValuePair mvp = new MultiValuePair();
		addComponents(c, mvp);
		addComponent(c,mvp);
		return mvp;
	}
	
	/**
	 * This uses the same walk as addComponents but records input values through addParam instead
	 * of the components.
	 */
	static void addParams(Component c, MultiValuePair mvp) {
		if (mvp.get(c.getId()) != null) return;
		Component p = c.getParent();
		if (p != null) {
			addParam(c,mvp);
			addParams(p, mvp);
		}
		List l = c.getChildren();
		if (l != null) {
			Iterator itr = l.iterator();
			while (itr.hasNext()) {
				Component tn = (Component)itr.next();
				addParams(tn, mvp);
				addParam(tn, mvp);
			}		
			return;
		}
		addParam(c,mvp);
	}
	public static void playSound(String s, String id, Component c) {
		 
	    Component comp = null;
	    try {
	    	// The component from the previous call with this id is kept in the session and is
	    	// detached here so that only one sound fragment stays attached.
	    	comp = (Component)ZKUtil.getSession().getAttribute(id);
	    	if (comp != null) {
	    		comp.setVisible(false);
	    		comp.detach();
	    		comp.setParent(null);		 
	    	}
	    } catch (Throwable e) {
	    	comp = null;
	    	e.printStackTrace();
	    }
	    HashMap arg = new HashMap();
	    arg.put("thesoundtoplay", s);
	    WSWebController.getCurrent().getServletContext().getRealPath("/wszk/playsound.zhtml");
	    try {
	    	// The fragment receives the sound as the argument "thesoundtoplay" and is created
	    	// under c.
	    	comp = Executions.getCurrent().createComponents("/wszk/playsound.zhtml", c, arg);
	    } catch (Throwable e) {
	    	LogMgr.err("playSound " + e.toString());
	    }
	    // The new component is stored under id so that the next call with the same id removes it.
	    ZKUtil.getSession().setAttribute(id, comp);
	}

	/**
	 * Returns r unchanged; scroll passes its fragment path through this method.
	 */
	public static String getPath(String r) {
		return r;
	}

/**
* @param s - scroll value
* @param id - id of the div component to scroll
* @param c -component to attach to
* 
*/
	public static void scroll(int s, String id, Component c) {
		// ids is the div id given to the fragment, while the fragment itself takes id +
		// "_scroller", so "chat" gives "chat_scroller".
		String ids = id;
		id += "_scroller";
	    Component comp = null;
	    try {
	    	// getFellow throws when no such fellow exists, and the catch treats that as there
	    	// being no previous scroller.
	    	comp = c.getFellow(id);
	    	if (comp != null) {
	    		comp.setParent(null);		 
	    		comp.setVisible(false);
	    		comp.detach();
	    	}
	    } catch (Throwable e) {
	    	comp = null;
	    }
	    HashMap arg = new HashMap();
	    // The value passed on is s + 1000 as a string, so s = 250 gives "1250".
	    arg.put("scrollid", ids);arg.put("scrollvalue", String.valueOf(s + 1000));
	    comp = Executions.getCurrent().createComponents(ZKUtil.getPath("/WEB-INF/wszk/scroll.zhtml"), c, arg);
	    comp.setParent(c);
	    // Setting the _scroller id lets the next call find this component through getFellow and
	    // remove it.
	    comp.setId(id);
	}
}
