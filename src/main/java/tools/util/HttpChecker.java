/*
 * Checks an HTTP endpoint as a ThreadEx task. The constructors turn host, port and path into a
 * target string and fill an options table, and exec runs doMonitor on them and throws when the
 * check fails. doMonitor fetches the URL over HttpConnection, or over Apache HttpClient through
 * doHostMonitor when a Host header override is given. The options table supplies url,
 * response_code and response_body_token, and it receives received_code when the status differs
 * from the expected one.
 */
package tools.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpChecker extends ThreadEx
{
  /**
   * Outcome of the last exec; false until a check passes.
   */
  boolean result = false;

  String gn = null;
  Hashtable ph = null;
  String host = null;

  public HttpChecker( String t ) {
    ph = new Hashtable( );
    gn = t;
    name = "HttpChecker//" + gn;
  }

  public HttpChecker( String t, String ho ) {
    ph = new Hashtable( );
    gn = t;
    host = ho;
    name = "HttpChecker//" + gn + ":" + host;
  }

  public HttpChecker( String t, int p ) {
    ph = new Hashtable( );
    gn = t + ":" + p;
    name = "HttpChecker//" + gn;
  }

  public HttpChecker( String t, int p, String ho ) {
    ph = new Hashtable( );
    gn = t + ":" + p;
    host = ho;
    name = "HttpChecker//" + gn + ":" + host; 
  }

  /**
   * Only this constructor and the next replace a port below 1 with 80. The path is appended right
   * after the port with no separator, so ("localhost", 0, null, "/status") gives gn
   * "localhost:80/status".
   */
  public HttpChecker( String t, int p, String ho, String pa ) {
    ph = new Hashtable( );
    if ( p < 1 ) p = 80;
    gn = t + ":" + p;
      if ( StringUtil.isRealString(pa) )  {
         gn += pa;
      }
    host = ho;
    name = "HttpChecker//" + gn + ":" + host; 
  }

  public HttpChecker( String t, int p, String ho, String pa, int rc, String bd ) {
    ph = new Hashtable( );
    if ( p < 1 ) p = 80;
    gn = t + ":" + p;
    if ( StringUtil.isRealString(pa) )  {
       gn += pa;
    }
    host = ho;
    name = "HttpChecker//" + gn + ":" + host; 
		// rc is stored as an Integer; the monitors compare it through toString, so a String code
		// put in by other callers works the same.
		if ( rc > 0 ) {
			ph.put( "response_code", rc );
		}
		if ( StringUtil.isRealString(bd) ) {
			ph.put( "response_body_token", bd );
		}
  }

  /**
   * The caller's table is kept by reference, so received_code written by a failed check shows up
   * in it.
   */
  public HttpChecker( Hashtable h, String t ) {
    ph = h;
    gn = t;
    name = "HttpChecker//" + gn;
  }

  public HttpChecker( Hashtable h, String t, String ho ) {
    ph = h;
    gn = t;
    host = ho;
    name = "HttpChecker//" + gn + ":" + host;
  }

  protected void exec() throws Exception {
    result = doMonitor( ph, gn, host );
    if ( ! result ) {
      throw new Exception( "http_test_failed" );
    }
  }

	/**
	 * Sends a GET with the Host header set to ho, so a virtual host can be checked at the address
	 * given by url or gn. Returns false on any Throwable, on a status other than a configured
	 * response_code, or when the body lacks the token. Returns true when nothing further is
	 * configured to check.
	 */
	public static boolean doHostMonitor( Hashtable ph, String gn, String ho ) {
		HttpClient httpclient = null;
		try {
			String url = (String) ph.get( "url" );
			if ( ! StringUtil.isRealString(url) )
				url = "http://" + gn;

			if ( ! StringUtil.isRealString( url ) ) {
				return true;
			}

      httpclient = new DefaultHttpClient();
      HttpGet httpget = new HttpGet(url);
      httpget.addHeader( "Host", ho);

      HttpResponse hresponse = httpclient.execute(httpget);
			int rc = hresponse.getStatusLine().getStatusCode() ;
			String rcs = null;
			if ( ph.get( "response_code") != null )
				rcs = ph.get("response_code").toString();
			if ( StringUtil.isRealString(rcs) && rc != Integer.valueOf(rcs).intValue() ) {
				ph.put( "received_code", String.valueOf(rc ) );
				return false;
			}

			String rcb = (String) ph.get( "response_body_token" );
			if ( ! StringUtil.isRealString(rcb) ) {
				return true;
			}

         HttpEntity he = hresponse.getEntity();
         InputStream inp = he.getContent();
			ByteArrayOutputStream outp = new ByteArrayOutputStream();
			StreamUtil.copy( inp, outp );
         inp.close();
			outp.close();
			// The bytes are decoded with the platform default charset before the plain substring
			// search.
			String bc = new String( outp.toByteArray() );
			if ( bc.indexOf(rcb) >= 0 ) {
				return true;
			}
		}	catch ( Throwable e ) {
         e.printStackTrace();
			return false;
		} finally {
			if (httpclient != null) {
				// When HttpClient instance is no longer needed, 
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
            try {
                httpclient.getConnectionManager().shutdown();      
            } catch ( Throwable e ) { }     
			}
		}
		return false;
	}

  /**
   * A nonblank ho goes to doHostMonitor; otherwise HttpConnection sends the request with the same
   * checks in the same order.
   */
  public static boolean doMonitor( Hashtable ph, String gn, String ho ) {
		if ( StringUtil.isRealString(ho) ) {
			return doHostMonitor( ph, gn, ho);
		}
     HttpConnection c = null;
     try {
        String url = (String) ph.get( "url" );
        if ( ! StringUtil.isRealString(url) )
           url = "http://" + gn;

        if ( ! StringUtil.isRealString( url ) ) {
           return true;
        }

        c = new HttpConnection( url );
        // HttpConnection reports 500 for a status line it cannot parse, so an expected code of 500
        // also matches that case.
        int rc = c.getResponseCode( );
        String rcs = null;
        if ( ph.get( "response_code") != null )
					rcs = ph.get("response_code").toString();

        if ( StringUtil.isRealString(rcs) && rc != Integer.valueOf(rcs).intValue() ) {
           ph.put( "received_code", String.valueOf(rc ) );
           return false;
        }

        String rcb = (String) ph.get( "response_body_token" );
        if ( ! StringUtil.isRealString(rcb) ) {
           return true;
        }
        // Reads until the server closes the connection, which the request asks it to do.
        String bc = c.readStringContent( );
        // Only the status line has been read at this point, so the searched text also holds the
        // response header lines, each ending in CRLF.
        if ( bc.indexOf(rcb) >= 0 ) {
           return true;
        }
     }  catch ( Throwable e ) {
        e.printStackTrace();
        return false;
     } finally {
        if ( c != null ) {
           try {
              c.disconnect( );
           } catch ( Throwable e ) { 
					      e.printStackTrace();
					}
        }
     }
     return false;
  }
}
