package auth.admin;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * This class lets you
 * run a command over a whole group at once.
 * @see auth.admin.RemoteCommand
 */
public class CommandToGroup {



  private String   command;
  private Admin    uta;
  private String[] group;


  /**
   * Don't call constructor.
   */
  private CommandToGroup() {}

  /**
   * Create a command for the group and fetch the group's hosts
   * from the admin server.
   */
  public CommandToGroup(String command) {
    this.command = command;
    // Admin.getAdmin is expected to return null when no connection can be made, and there is no
    // way to go on without one.
    uta = Admin.getAdmin("/etc/opt/SUNWut/utadmin.conf");
    if(uta == null) {
      System.err.println("Couldn't connect to admin server.");
      System.exit(-1);
    }
    // A null group name asks for the trusted hosts of the current group.
    group = uta.getTrustedGMHosts(null);
  }

  /**
   * @return list of hosts in the current group.
   */
  public String[] getGroup() {
    return group;
  }


  /**
   * Issue the specified command to all servers in the group.
   * @return list of InputStreams, one per group member.
   */
  public InputStream[] issueCommandToGroup() 
    throws IOException, UnknownHostException {
    Vector inStreams = new Vector();
    InputStream[] results;
    RemoteCommand rc = new RemoteCommand(command);
    // Hosts are contacted one after another; one failure throws and closes every stream already
    // opened in this call.
    try {
      for(int i=0;i<group.length;i++) {
        inStreams.add(rc.performRemoteCommand(group[i]));
      }
    } catch (IOException e) {
      for(int i=0;i<inStreams.size();i++) {
        ((InputStream)inStreams.get(i)).close();
      }
      throw e;
    }
    // The array is sized to the group and holds one stream per host, in the same order as
    // getGroup().
    results = (InputStream[])(inStreams.toArray(new InputStream[group.length]));
    return results;
  }


}
