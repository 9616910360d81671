/*
 * Each instance serves a single request. connect opens the socket once and writes the request line
 * and fixed headers, setRequestProperty adds more, and endRequest writes the blank line that
 * closes them, after which output goes out as body. All reads share one buffered stream, so the
 * status line must be consumed before getHeaderField reads the headers, and the content readers
 * take what follows. getHeaderField and getContentLength call getResponseCode themselves. Parsed
 * status and headers are cached in fields, and after disconnect the instance cannot connect again.
 */
package tools.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.NoSuchElementException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Minimal hand-written HTTP/1.1 client over a raw or TLS socket. Request lines are written on
 * connect; the first read ends the headers, then the status line and headers are read in that
 * order from the byte stream that the body is then read from.
 */
public class HttpConnection {
      boolean debug = false;
      URL url = null;
      Socket socket = null;
      OutputStream out = null;
      InputStream in = null;
      /**
       * Set once the blank line ending the request headers has been written; header lines sent
       * after that would land in the body.
       */
      boolean endReq = false;
      /**
       * Written out by handShake, so a change must come before connect or any call that connects.
       */
      String method = "GET";

       public static void main( String args[] ) {
           try {
							// Sample run: method and debug are set before connect, so the request
							// line carries TRACE and every line read is echoed.
							HttpConnection http = new HttpConnection("http://localhost/admin/admin/w.cgi?fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff");
							http.setDebug(true);
							http.setRequestMethod("TRACE");
							http.connect();
							System.out.println("[][]" + http.readStringContent() + "[][]");
							http.disconnect();
           }  catch ( Exception e) {
              e.printStackTrace();
           }
        }

       public void setDebug( boolean tf ) {
          debug = tf;
       }

       public void setRequestMethod( String m ) {
          method = m;
       }

       /**
        * Requires connect to have run, since out is null before it. The request headers are ended
        * first, so bytes written here follow them as body.
        */
       public OutputStream getOutputStream() throws IOException {
          endRequest();
          return out;
       }

       public InputStream getInputStream() throws IOException {
          endRequest();
          return in;
       }

       /**
        * With no Content-Length the count comes from available(), which may be less than the full
        * body.
        */
       public byte[] readByteContent() throws Exception {
          // endRequest needs an open connection, so connect or getResponseCode must come first.
          // getContentLength then consumes the status line and headers, leaving only the body in
          // in.
          endRequest();
          long cl = getContentLength();
					if ( cl < 1 )
						cl = in.available();
          if ( cl > 0 ) {
              ByteArrayOutputStream bu = new ByteArrayOutputStream();
              StreamUtil.write( in, bu, cl );
              return bu.toByteArray();
          }
          return new byte[0];
       }

       /**
        * Reads whatever lines remain until the stream ends and rejoins them with CRLF. If called
        * before getResponseCode, the result also holds the status line and headers.
        */
       public String readStringContent() throws Exception {
          endRequest();
          StringBuffer buf = new StringBuffer();
          String l = null;
          while ( (l = readLine()) != null ) {
             buf.append(l).append("\r\n");
          }
          return buf.toString();
       }

      public HttpConnection( String u ) throws MalformedURLException {
        this( new URL( u ) );
      }

      /**
       * The file is created before connecting, so a failed download leaves it empty or partial. A
       * missing or zero Content-Length, or a status other than 200, throws IOException. The file
       * and the socket are closed either way.
       */
      public void download( String f ) throws Exception {
         File tf = new File( f );
         OutputStream hout = new FileOutputStream(tf);
         try {
            connect();
            InputStream fin = getInputStream();
            long cl = getContentLength();
            if ( cl < 1 ) {
               throw new IOException ( "HttpConnection Download Content Length < 1" );
            }
            if ( getResponseCode() != 200 ) {
               throw new IOException ( "HttpConnection Download Response Code != 200" );
            }

						System.out.println(cl + " U download 1 " + f + ":" + url);
            StreamUtil.write( fin, hout, cl );

         } finally {
            hout.close();
            disconnect();
         }
      }

      public HttpConnection( URL u ) {
          url = u;
      }

      public boolean isSSL( ) {
          return getScheme().equalsIgnoreCase( "https" );
      }

      public String getScheme( ) {
         String sc = url.toString();
         int i = sc.indexOf(":");
         sc = sc.substring(0,i);
         return sc.toLowerCase();
      }

      public String getURI() {
         String sc = url.toString();
         int i = sc.indexOf("//");
         sc = sc.substring( i+2, sc.length() );
         i = sc.indexOf("/");
         if ( i > -1 ) {
            sc = sc.substring( i, sc.length() );
         } else {
            sc = "/";
         }
         return sc;
      }

      public int getPort() {
         // URL.getPort returns -1 when the URL names no port, so the scheme's default port is
         // used.
         int i = url.getPort();
         if ( i < 1 ) {
            if ( isSSL() )
               i = 443;
            else
               i = 80;
         }
         return i;
      }

      /**
       * Writing an empty line sends the lone CRLF that ends the headers; the flag keeps a second
       * call from adding a stray line to the body.
       */
      void endRequest() throws IOException {
         if ( ! endReq ) {
            println("");
            endReq = true;
         }
      }

      public long getContentLength( ) throws Exception {
         String cl = getHeaderField( "content-length" );
         // A missing or blank header counts as 0; a non-numeric value throws
         // NumberFormatException.
         if ( ! StringUtil.isRealString(cl) ) cl = "0";
         return Long.parseLong( cl );
      }

       /**
        * -2 means the status line has not been read yet; once read, the code is cached and the
        * line is never read again.
        */
       int responsecode = -2;
       String responsemessage = null;

      /**
       * Example: "HTTP/1.1 404 Not Found" loses the version up to the first space, leaving "404
       * Not Found", so the code is 404 and the message is "Not Found". An empty, missing or
       * unparseable status line is still consumed, and the result becomes 500.
       */
      public int getResponseCode() throws Exception {
         connect();
         if ( responsecode == -2 ) {
            endRequest();

            String l = readLine( );
						if ( l == null ) l = "";
						l = l.trim();
            if ( l.length() >  0 ) {
                try {
                    int i = l.indexOf(" ");
                    l = l.substring( i+1, l.length() );
                    // a status line may end at its code, e.g. "HTTP/1.1 200", with no reason
                    if ( l.indexOf(" ") < 0 ) l = l + " ";
                    i = l.indexOf(" ");
                    responsecode = Integer.parseInt(l.substring(0,i).trim());
                    responsemessage = l.substring(i+1,l.length());
                } catch ( NumberFormatException nf ) {
                    LogMgr.err( " Incorrect Request Token: " + l );
                } catch ( NoSuchElementException ne ) {
                    LogMgr.debug( getURI() + " Incorrect REQUEST Token: " + l );
                } catch ( java.lang.StringIndexOutOfBoundsException no ) {
                    LogMgr.debug( getURI() + " Incorrect Request Token (StringIndexOutOfBoundsException): " + l + ":" );
                }
            }
         }
         if ( responsecode == -2 ) {
              responsecode = 500;
         }
         return responsecode;
      }

      /**
       * Null until getHeaderField first reads the header block; afterwards every lookup uses this
       * table.
       */
      NameValuePairs headers = null;

      /**
       * The table is created with case sensitivity turned off, which getContentLength's lowercase
       * lookup relies on.
       */
      public String getHeaderField( String nv ) throws Exception {
         if ( headers == null ) {
            getResponseCode();
            headers = new NameValuePairs( );
            headers.setCaseSensitive(false);
            String n=null, v=null, l=null;
            for ( ;(l = readLine()) != null; ) {
               // Each line is split at its first colon; the name keeps its spacing and the value
               // is trimmed. A line without a colon makes substring throw, which is logged and
               // rethrown. The table is then left assigned but partial, so later calls do not read
               // again.
               int tok = l.indexOf(":");
               // The blank line after the headers stops the loop, leaving the body unread in in.
               if ( l.length() < 1 ) break;
               n = null;
               try {
                  n = l.substring(0,tok);
               } catch ( java.lang.StringIndexOutOfBoundsException si ) {
                  LogMgr.err("HttpResponse Header " + l );
                  throw si;
               }
               v = l.substring(tok+1,l.length()).trim();
               headers.put( n, v );
            }
         }
         return (String) headers.get(nv);
      }


      public String readLine() throws Exception {
          // A line ends at \n; its \r is dropped. Bytes are read one at a time from in, so none
          // of the body is taken in with the headers.
          ByteArrayOutputStream bu = new ByteArrayOutputStream();
          int c;
          while ( (c = in.read()) != -1 && c != '\n' ) {
             if ( c != '\r' ) bu.write( c );
          }
          // null only when the stream has ended with nothing read; a final line without \n is
          // still returned. Bytes become text in the platform default charset.
          String l = ( c == -1 && bu.size() == 0 ) ? null : bu.toString();
          if ( debug ) System.out.println( "****** HttpConnection.readLine:" + l );
          return l;
      }

      /**
       * socket is left non-null, so a later connect does nothing and the instance cannot be
       * reused.
       */
      public void disconnect() throws Exception {
         if ( socket != null ) {
            socket.close();
         }
      }

      /**
       * Does nothing once a socket exists, so every method that calls it may do so repeatedly.
       */
      public void connect() throws Exception {
         if ( socket == null ) {
            socket = new Socket( url.getHost(), getPort() );
            if ( isSSL() ) {
                // The TLS layer wraps the already connected plain socket; the true flag makes
                // closing it close the plain socket too.
                socket = ((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket( socket, url.getHost(), getPort(), true );
                // The server's certificate must name the host asked for.
                SSLParameters sp = ((SSLSocket)socket).getSSLParameters();
                sp.setEndpointIdentificationAlgorithm( "HTTPS" );
                ((SSLSocket)socket).setSSLParameters( sp );
            }
            out = socket.getOutputStream();
            in = new BufferedInputStream( socket.getInputStream() );
            handShake();
         }
      }

      /**
       * The request target is the path plus any query, with an empty path sent as /. Host carries
       * the host name without the port. A write failure is printed and swallowed, so connect still
       * returns normally.
       */
      private void handShake() {
          String addr = url.getHost();
          String uri = url.getPath();
          String q = url.getQuery();
          if ( q != null && q.length() > 0 )
              uri = uri + "?" + q;
          try {
              if ( addr == null ) addr = "localhost";
              if ( ! StringUtil.isRealString(uri) )
                  uri = "/";

              println(method + " " + uri + " HTTP/1.1");
              // setRequestProperty calls connect again, which returns at once because socket is
              // already set.
              setRequestProperty( "Accept", "*/*" );
              setRequestProperty( "Accept-Language", "en-us" );
              setRequestProperty( "Accept-Encoding", "gzip, deflate" );
              setRequestProperty( "User-Agent", "Mozilla/4.0 (Sample HTTP Connection)" );
              setRequestProperty( "Host", addr );
              // One request a connection: the server closes it after the reply, which ends the
              // body that readStringContent reads to the end of the stream.
              setRequestProperty( "Connection", "close" );
          } catch ( Exception e) {
              e.printStackTrace();
          }
      }

			public void println( String n ) throws IOException {
				// The bytes use the platform default charset; CRLF ends each line as HTTP
				// requires.
				out.write((n + "\r\n").getBytes());
			}

       /**
        * Must come before any call that ends the request. It connects first if needed, which also
        * writes the request line and the fixed headers.
        */
       public void setRequestProperty( String n, String v ) throws Exception {
          connect();
          println(n + ": " + v );
       }

}
