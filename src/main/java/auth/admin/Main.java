/*
 * Connects to the admin server through `Admin.getAdmin` using a fixed configuration path, and
 * exits with status -1 if no admin object comes back. It reports one desktop event and one user
 * event, each stamped with the current time in milliseconds. It then checks whether two raw token
 * IDs exist, prints the integer results, closes the connection and ends the process with status 0.
 */
package auth.admin;

import auth.sdk.LogicalToken;
import auth.sdk.RawToken;

import java.io.PrintWriter;

class Main {
  public static void
  main(String argv[])
  {
    int retval;
    String str;
    // `getAdmin` returns null when it cannot connect, which is why null is checked before any call
    // is made.
    Admin uta = Admin.getAdmin("/etc/opt/SUNWut/utadmin.conf");
    if (uta == null) {
      System.err.print("Couldn't connect to admin server.\n");
      System.exit(-1);
    }

    System.out.print("\nDESKTOP EVENT...\n");
    // Arguments, in order, are the device name, network address, raw token ID, info string,
    // firmware revision and event time.
    uta.desktopEvent("CoronaP0",
		     "08002086e1a3",
		     "pseudo.08002086e1a3",
		     "exist=true,session=false",
		     "1.1_5a,REV=1999.10.05",
		     System.currentTimeMillis());
    		 
    System.out.print("\nUSER EVENT...\n");
    // Arguments, in order, are the token ID, desktop ID, host, port, direction and event time, as
    // declared by `AdminImpl.userEvent`.
    uta.userEvent("pseudo.08002086e1a3",
		  "CoronaP0.08002086e1a3",
		  "localhost",
		  7007,
		  "in",
		  System.currentTimeMillis());

    System.out.print("\nRAW TOKEN...\n");
    // The integer from each existence check is printed unchanged, so the meaning of each code is
    // left to the reader of the output.
    retval = uta.rawTokenExists("pseudo.08002086e1a3");
    System.out.print("pseudo.08002086e1a3: retval is " + retval + "\n");
    retval = uta.rawTokenExists("FFF");
    System.out.print("FFF: retval is " + retval + "\n");

 // The connection is closed explicitly before `System.exit`, because exiting does not close it.
 uta.closeConnection();   
 System.exit(0);   
    System.out.print("\nUSER...\n");
    retval = uta.userExists("918434312-254");
    System.out.print("retval is " + retval + "\n");
    retval = uta.userExists("FFF");
    System.out.print("retval is " + retval + "\n");
    RawToken rt2 = uta.getRawToken("9998008800000045");
    if (rt2 != null) {
      System.out.print("got rt:\n");
      rt2.printTo(new PrintWriter(System.out));
    } else System.out.print("couldn't get rt\n");
System.exit(0);
    System.out.print("\nUSER EVENT...\n");
    uta.userEvent("9998008800000020",
		  "08002086E100",
		  "localhost",
		  7007,
		  "in",
		  System.currentTimeMillis());
System.exit(0);
    System.out.print("\nDESKTOP...\n");
    retval = uta.desktopExists("08002086E1A3");
    System.out.print("retval is " + retval + "\n");
    retval = uta.desktopExists("FFF");
    System.out.print("retval is " + retval + "\n");
    
    System.out.print("\nUSER...\n");
    retval = uta.userExists("918434312-2544");
    System.out.print("retval is " + retval + "\n");
    retval = uta.userExists("FFF");
    System.out.print("retval is " + retval + "\n");
    User user = uta.getUser("918434312-2544");
    if (user != null) {
      System.out.print("got user:\n");
      user.printTo(new PrintWriter(System.out));
    } else System.out.print("couldn't get user\n");

    System.out.print("\nLOGICAL TOKEN...\n");
    retval = uta.logicalTokenExists("user.918434312-2544");
    System.out.print("retval is " + retval + "\n");
    retval = uta.logicalTokenExists("FFF");
    System.out.print("retval is " + retval + "\n");

    System.out.print("BEFORE:\n");
      LogicalToken lt
              = uta.getLogicalToken("user.918434312-2544");
    System.out.print("AFTER:\n");
    if (lt != null) {
      System.out.print("got logical token:\n");
      lt.printTo(new PrintWriter(System.out));
    } else System.out.print("couldn't get logical token\n");

    System.out.print("\nLOGICAL TOKEN CONVENIENCE...\n");
    retval = uta.addSimpleLogicalToken("RTXXX2", "LTXXX2");
    System.out.print("retval is " + retval + "\n");

    
    System.out.print("\nRAW TOKEN...\n");
    retval = uta.rawTokenExists("9998008800005001");
    System.out.print("retval is " + retval + "\n");
    retval = uta.rawTokenExists("FFF");
    System.out.print("retval is " + retval + "\n");

    System.out.print("\n1-TO-1...\n");
    str = uta.logicalTokenIDtoUserID("user.918434312-2544");
    System.out.print("str is |" + str + "|\n");
    str = uta.rawTokenIDtoUserID("9998008800005001");
    System.out.print("str is |" + str + "|\n");
    str = uta.rawTokenIDtoLogicalTokenID("9998008800005001");
    System.out.print("str is |" + str + "|\n");


    uta.closeConnection();
  }
}
