package auth.admin;

import auth.sdk.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This class lets you:
 * 1. Send a command to the utauthd-cb service on a remote host.
 * 2. Get the results returned by the host as a stream.
 */
public class RemoteCommand {



  private String   command;


  /**
   * Don't call constructor.
   */
  private RemoteCommand() {}

  /**
   * Create a remote command.
   */
  public RemoteCommand(String command) {
    this.command = command;
  }


  /**
   * Send the command to the given host.
   * @return the stream of the host's reply.
   */
  public InputStream performRemoteCommand(String hostname) 
    throws IOException, UnknownHostException {
    // The port comes from the service name, so every host must have the same service entry.
    Socket sock = new Socket(hostname, Utils.getPortForService("utauthd-cb", "tcp"));
    try {
      OutputStream out = sock.getOutputStream();
      // The command ends with a newline. The bytes use the platform's default charset.
      out.write(command.concat("\n").getBytes());
      out.flush();
    } catch (IOException e) {
      sock.close();
      throw e;
    }
    // The socket stays open until the caller closes the returned stream.
    return sock.getInputStream();
  }


  static public void main(String args[]) {
    RemoteCommand rc = new RemoteCommand("status");
    BufferedReader r = null;
    try {
      // Each host named on the command line is queried in turn, and its reply lines are prefixed
      // with the host name.
      for(int i=0;i <args.length; i++) {
	  
	  r = new BufferedReader(new InputStreamReader(rc.performRemoteCommand(args[i])));
	  String line;
	  while( (line = r.readLine()) != null) {
	    System.out.println(args[i] + ">" + "\t" + line);
	  }
	  r.close();
      }
      // Each reader is closed once its host has answered; closing the last again does nothing.
      if (r != null) {
        r.close();
      }
    } catch (java.net.UnknownHostException e1) {
      System.out.println(e1);
      e1.printStackTrace();
    } catch (java.io.IOException e) {
      System.out.println(e);
      e.printStackTrace();
    }
    System.exit(0);

  }

}
