/*
 * A servlet whose init publishes the instance through a static field for getCurrent and
 * getRealPath, then starts the WSWebMgr implementations; destroy runs WSWebMgr.destroyAll before
 * the servlet's own teardown.
 */
package com.ws.util;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Servlet implementation class WSWebController
 */
public class WSWebController extends HttpServlet {
    static WSWebController wcontroller = null;
    @Override
    public void init(ServletConfig config) throws ServletException {
		super.init(config);

    	// This must be set before WSWebMgr.init, which resolves its list file through getCurrent.
    	wcontroller = this;
		WSWebMgr.init();
    }
    public static WSWebController getCurrent() {
    	return wcontroller;
    }
    public static String getRealPath(String p) {
    	return getCurrent().getServletContext().getRealPath(p);
    }
    @Override
    public void destroy() {
    	System.out.println("*********** DESTROY WSWebController ");
    	WSWebMgr.destroyAll();
    	super.destroy();
    }
}
