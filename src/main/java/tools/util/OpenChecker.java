/*
 * Opens a TCP socket to the host and port, holds it for 100 ms when waitforclose is set, then
 * closes it. A failed connection throws from exec.
 */
package tools.util;

import java.net.Socket;

public class OpenChecker extends ThreadEx
{
  String soc = null;
  int port = 0;	
  public boolean waitforclose = true;
  
  public OpenChecker(String s, int p)
  {
    soc = s;
    port = p;
    name = "OpenChecker//"+soc+":"+port;    
  }
  
  protected void exec() throws Exception
  {	
     Socket s = new Socket(soc, port);
     if (waitforclose) sleep(100L);
     s.close();
  }		
}
