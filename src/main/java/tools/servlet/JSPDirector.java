/*
 * Guards JSP pages with a login kept in the HTTP session and with group permissions read from
 * properties files under MsgMgr.getHome() plus jspdirector/. getAction and getPathAction first
 * derive an action or module name from the request and store it in the session. loggedIn or
 * loggedInPath then check the session's user and group against the groups allowed for that name. A
 * passed check is remembered in the session until the name changes; a failed one saves the
 * requested URL and forwards to /login.jsp. The login page calls setUser, which stores user and
 * group and forwards to the saved URL or the configured default.
 */
package tools.servlet;

import java.io.File;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import tools.util.EZArrayList;
import tools.util.LogMgr;
import tools.util.MsgMgr;
import tools.util.NameValuePairs;
import tools.util.SharedMethods;

/**
 * A very simple current user management class.
 */
public final class JSPDirector {

  /**
   * The default colour is FFCCCC; a JSPDirector.msg.color request attribute replaces it, here and
   * in err alike.
   */
  public static void msg(HttpServletRequest request,
                         HttpServletResponse response,
                         String msg) throws Exception {

    String defc = "FFCCCC";
    if (request.getAttribute("JSPDirector.msg.color") != null) {
      defc = (String)
          request.getAttribute("JSPDirector.msg.color");
    }

    displayMsg(request, response, msg, defc);
  }

  /**
   * Same as msg, with CC0000 as the default colour.
   */
  public static void err(HttpServletRequest request,
                         HttpServletResponse response,
                         String msg) throws Exception {
    String defc = "CC0000";
    if (request.getAttribute("JSPDirector.msg.color") != null) {
      defc = (String)
          request.getAttribute("JSPDirector.msg.color");
    }
    displayMsg(request, response, msg, defc);
  }

  public static void displayMsg(HttpServletRequest request,
                                HttpServletResponse response,
                                String msg,
                                String color) throws Exception {

    // The message page reads these two request attributes.
    request.setAttribute("msgColor", color);
    request.setAttribute("msg", msg);

    // Uses /message.jsp unless the JSPDirector.msg.messagej request attribute names another page.
    String msgj = "/message.jsp";
    if (request.getAttribute("JSPDirector.msg.messagej") != null) {
      msgj = (String) request.getAttribute("JSPDirector.msg.messagej");
    }
    System.out.println("displayMsg 1 " + msgj);
    RequestDispatcher fwd = request.getRequestDispatcher(msgj);
    System.out.println("displayMsg 2 " + msgj);
    // The forward fails if the response is already committed, and the caller should write nothing
    // after it.
    fwd.forward(request, response);
    System.out.println("displayMsg 3 " + msgj);

  }

  /**
   * Request scope: the text lasts only for this request and its forwards.
   */
  public static void setMsg(HttpServletRequest request, String msg) throws
      Exception {
    request.setAttribute("JSPDirector.msg.message", msg);
  }

  public static String getMsg(HttpServletRequest request) throws
      Exception {
    String m = (String) request.getAttribute("JSPDirector.msg.message");
    // With no message set, the result is an empty string, never null.
    if (m == null) {
      m = "";
    }

    return m;
  }

  /**
   * Returns true when the session holds user, group and action and that action is allowed for the
   * group. Otherwise it saves the URL, forwards to /login.jsp and returns false, so the caller
   * must stop writing its page. The action must already be in the session, as getRequestedAction
   * puts it there.
   */
  public static boolean loggedIn(HttpServletRequest request,
                                 HttpServletResponse response) throws
      Exception {
    // getSession() creates a session when none exists, so the later setAttribute calls always have
    // one.
    HttpSession session = request.getSession();
    System.out.println("loggin 1 " + session);

    if (session != null) {
      System.out.println("loggin 12 " + session.getAttribute("JSPDirector.user") +
                         ":" + session.getAttribute("JSPDirector.group") + ":" +
                         session.getAttribute("JSPDirector.action") + ":" +
                         session.getAttribute("JSPDirector.approved.action"));

    }

    if (session != null && session.getAttribute("JSPDirector.user") != null &&
        session.getAttribute("JSPDirector.group") != null &&
        session.getAttribute("JSPDirector.action") != null) {

      // The approved action caches the last passed check, so a repeat visit to the same action
      // does not read actiongroups.properties again.
      String ap = (String) session.getAttribute("JSPDirector.approved.action");

      // For example, if report was approved and the action is now admin, the cache is dropped and
      // admin is checked afresh.
      if (ap != null && !session.getAttribute("JSPDirector.action").equals(ap)) {
        ap = null;
        session.removeAttribute("JSPDirector.approved.action");
      }

      if (ap == null) {

        if (isActionAllowed((String)session.getAttribute("JSPDirector.action"),
                            (String) session.getAttribute("JSPDirector.group"))) {
          ap = (String) session.getAttribute("JSPDirector.action");
          session.setAttribute("JSPDirector.approved.action", ap);
        }
        else {
          // The user is logged in, but the group lacks this action; this flag makes setUser refuse
          // during this request.
          request.setAttribute("JSPDirector.no_login", "true");
        }
      }

      // At this point ap is either null or equal to the action, so this is true exactly when the
      // check passed.
      if (ap != null && session.getAttribute("JSPDirector.action").equals(ap)) {
        return true;
      }

    }

    // remember the requested page so the login can return to it
    String uri = request.getRequestURI();

    // For example, /app/report.jsp with query id=3 is saved as /app/report.jsp?id=3, for setUser
    // to return to.
    if (uri != null) {
      if (request.getQueryString() != null) {
        uri += "?" + request.getQueryString();
      }
      session.setAttribute("JSPDirector.destination_url", uri);
      System.out.println("SET URL " + uri);
    }

    forward(request, response, "/login.jsp");
    return false;
  }

  /**
   * Same flow as loggedIn, but with the module name from getPathAction, its own session keys and
   * modules.properties.
   */
  public static boolean loggedInPath(HttpServletRequest request,
                                 HttpServletResponse response) throws
      Exception {
    HttpSession session = request.getSession();
    System.out.println("loggin 1 " + session);

    if (session != null) {
      System.out.println("loggin 12 " + session.getAttribute("JSPDirector.user") +
                         ":" + session.getAttribute("JSPDirector.group") + ":" +
                         session.getAttribute("JSPDirector.path.action") + ":" +
                         session.getAttribute("JSPDirector.approved.path.action"));

    }

    if (session != null && session.getAttribute("JSPDirector.user") != null &&
        session.getAttribute("JSPDirector.group") != null &&
        session.getAttribute("JSPDirector.path.action") != null) {

      String ap = (String) session.getAttribute("JSPDirector.approved.path.action");

      if (ap != null && !session.getAttribute("JSPDirector.path.action").equals(ap)) {
        ap = null;
        session.removeAttribute("JSPDirector.approved.path.action");
      }

      if (ap == null) {

        if (isPathActionAllowed((String)session.getAttribute("JSPDirector.path.action"),
                            (String) session.getAttribute("JSPDirector.group"))) {
          ap = (String) session.getAttribute("JSPDirector.path.action");
          session.setAttribute("JSPDirector.approved.path.action", ap);
        }
        else {
          request.setAttribute("JSPDirector.no_login", "true");
        }
      }

      if (ap != null && session.getAttribute("JSPDirector.path.action").equals(ap)) {
        return true;
      }

    }

    String uri = request.getRequestURI();

    if (uri != null) {
      if (request.getQueryString() != null) {
        uri += "?" + request.getQueryString();
      }
      session.setAttribute("JSPDirector.destination_url", uri);
      System.out.println("SET URL " + uri);
    }

    forward(request, response, "/login.jsp");
    return false;
  }


  /**
   * Returns false without touching the session when this request was marked JSPDirector.no_login.
   * It also returns false, after storing user and group, when no destination is known. True means
   * the request has been forwarded.
   */
  public static boolean setUser(String user,
                                String group,
                                HttpServletRequest request,
                                HttpServletResponse response) throws
      Exception {
    if (request.getAttribute("JSPDirector.no_login") != null) {
      return false;
    }

    HttpSession session = request.getSession(true);
    session.setAttribute("JSPDirector.user", user);
    session.setAttribute("JSPDirector.group", group);

    // The saved URL is not removed, so a later login in the same session returns to it unless a
    // newer one has been saved.
    String fwd = (String) session.getAttribute("JSPDirector.destination_url");
    if (fwd == null) {
      fwd = getDefaultDestination();
    }

    if (fwd == null) {
      return false;
    }

    String sp = request.getContextPath();
    System.out.println(sp + " CPATH " + fwd);

    // dispatcher paths are relative to the context, so strip the context path
    if (sp != null && sp.length() > 1 && !sp.equals("/") && fwd.startsWith(sp + "/")) {
      // For example, context /app and /app/report.jsp?id=3 give /report.jsp?id=3; a root context,
      // empty or /, leaves the URL unchanged.
      fwd = fwd.substring(sp.length(), fwd.length());
    }
    forward(request, response, fwd);
    return true;
  }

  public static void forward(HttpServletRequest request,
                             HttpServletResponse response,
                             String fp) throws Exception {
    RequestDispatcher fwd = request.getRequestDispatcher(fp);
    fwd.forward(request, response);
  }

  /**
   * Allowed when actiongroups.properties lists the group under the action name or, failing that,
   * under the name with * appended, for example report*. Each getActionGroups call reads the file
   * again, and any error is logged and counts as denied.
   */
  public static boolean isActionAllowed(String action, String group) {
    try {
      System.out.println(getActionGroups(action).contains(group) + "GET ACT " + action + ":" + group);

      if (getActionGroups(action).contains(group)) {
        return true;
      }

      return getActionGroups(action + "*").contains(group);
    }
    catch (java.lang.Throwable v) {
      v.printStackTrace();
      LogMgr.err("JSPDirector.getActions " + v.toString());
    }
    return false;

  }
  public static boolean isPathActionAllowed(String action, String group) {
    try {
      // modules.properties maps a module to a comma-separated group list; a module with no entry
      // is denied.
      String groups = getPathActionAttributes(action);
      System.out.println(groups + "GET PATH ACT " + action + ":" + group);

      if (groups == null) {
        return false;
      }

      // a module lists the groups allowed in it, as actiongroups.properties does for actions
      return SharedMethods.toVector(groups, ",").contains(group);
    }
    catch (java.lang.Throwable v) {
      v.printStackTrace();
      LogMgr.err("JSPDirector.getPathActions " + v.toString());
    }
    return false;

  }


  /**
   * Splits the action's comma-separated value into a list; any Throwable while reading or
   * splitting is logged and yields an empty list, which matches no group.
   */
  public static EZArrayList getActionGroups(String action) {
    try {
      String v = getActions().getString(action);
      return SharedMethods.toVector(v, ",");
    }
    catch (java.lang.Throwable v) {
      v.printStackTrace();
      LogMgr.err("JSPDirector.getActions " + v.toString());
    }
    return new EZArrayList();
  }

  /**
   * Derives and stores the action before the login check, which reads it from the session; returns
   * null when the check fails, after forwarding to /login.jsp.
   */
  public static String getAction(HttpServletRequest request,
                                 HttpServletResponse response) throws
      Exception {
    String action = getRequestedAction(request);
    if (loggedIn(request, response)) {
      return action;
    }
    return null;
  }

    /**
     * Module counterpart of getAction, checked through loggedInPath.
     */
    public static String getPathAction(HttpServletRequest request,
                                 HttpServletResponse response) throws
      Exception {
    String action = getPathAction(request);
    if (loggedInPath(request, response)) {
      return action;
    }
    return null;
  }


  /**
   * For example, servlet path /admin/report.jsp gives report whatever the JSPDirector.action
   * parameter says; other paths use the parameter.
   */
  public static String getRequestedAction(HttpServletRequest request) throws
      Exception {
    String action = request.getParameter("JSPDirector.action");

    // a JSP page is its own action: its file name wins over an explicit action
    if (request.getServletPath() != null &&
        request.getServletPath().indexOf(".jsp") > -1) {
      action = request.getServletPath().substring(0,
          request.getServletPath().lastIndexOf(".jsp"));
      if (action.indexOf("/") > -1) {
        action = action.substring(action.lastIndexOf("/") + 1,
                                  action.length());
      }
      System.out.println("JSP Action = " + action);
    }

    // A null action leaves any earlier session action in place, so loggedIn checks that one
    // instead.
    if (action != null) {
      request.getSession(true).setAttribute("JSPDirector.action", action);
    }

    return action;
  }
  /**
   * For example, /admin/report.jsp gives admin; /report.jsp has its last slash at index 0, so the
   * JSPDirector.path.action parameter is used instead.
   */
  public static String getPathAction(HttpServletRequest request) throws
      Exception {
    String action = request.getParameter("JSPDirector.path.action");

    System.out.println(action+" getServletPath()"+request.getServletPath());
    // a path in a directory is that module's: its first directory wins over an explicit action
    if (request.getServletPath() != null &&
        request.getServletPath().lastIndexOf("/") > 1) {
      action = request.getServletPath();
      if(action.startsWith("/")) action= action.substring(1,action.length());
      action = action.substring(0,action.indexOf("/"));
      System.out.println("JSP Path Action = " + action);
    }

    if (action != null) {
      request.getSession(true).setAttribute("JSPDirector.path.action", action);
    }

    return action;
  }

  /**
   * The file is read again on every call; when it is missing the result is empty, so no action is
   * allowed.
   */
  public static NameValuePairs getActions() {
    try {
      File f = new File(MsgMgr.getHome() + "jspdirector/actiongroups.properties");
      if (!f.exists()) {
        return  new NameValuePairs();
      }
      NameValuePairs nvps = new NameValuePairs(f);
      return nvps;
    }
    catch (java.lang.Throwable v) {
      v.printStackTrace();
      LogMgr.err("JSPDirector.getActions " + v.toString());
    }
    return  new NameValuePairs();
  }

   /**
    * Like getActions but for modules.properties, except that a read error yields null;
    * getPathActionAttributes then catches the failed lookup and returns null too.
    */
   public static NameValuePairs getPathActions() {
    try {
      File f = new File(MsgMgr.getHome() + "jspdirector/modules.properties");
      if (!f.exists()) {
        return  new NameValuePairs();
      }
      NameValuePairs nvps = new NameValuePairs(f);
      return nvps;
    }
    catch (java.lang.Throwable v) {
      v.printStackTrace();
      LogMgr.err("JSPDirector.getPathActions " + v.toString());
    }
    return null;
  }
  public static String getPathActionAttributes(String action) {
    try {
      NameValuePairs v = getPathActions();
      return (String) v.get(action);
    }
    catch (java.lang.Throwable v) {
      v.printStackTrace();
      LogMgr.err("JSPDirector.getActions " + v.toString());
    }
    return null;
  }


  /**
   * setUser treats a null result as no destination.
   */
  public static String getDefaultDestination() {
    return (String) getProperties().get("default_destination");
  }

  /**
   * conf.properties is read again on every call; a missing file or a read error yields an empty
   * set.
   */
  public static NameValuePairs getProperties() {
    try {

      File f = new File(MsgMgr.getHome() + "jspdirector/conf.properties");
      if (!f.exists()) {
        return  new NameValuePairs();
      }
      NameValuePairs nvps = new NameValuePairs(f);
      return nvps;
    }
    catch (java.lang.Throwable v) {
      v.printStackTrace();
      LogMgr.err("JSPDirector.getProperties " + v.toString());
    }
    return  new NameValuePairs();
  }
}
