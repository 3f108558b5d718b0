/*
 * Holds one user's record, the kind of object the native `getUser` and `getUstatus` return. The
 * fields are package-visible, with getters for some of them, and `printTo` writes every field as a
 * tab-aligned text block.
 */
package auth.admin;

import java.io.PrintWriter;

public class User {
  String id;
  String name;
  String otherInfo;
  int createTime;
  int status;
  String lastDesktop;
  int lastTime;
  String misc1;
  String misc2;
  String[] logicalTokenIDs;

  public String
  getId() { return(id); }
  public String
  getName() { return(name); }
  public String
  getLastDesktopId() { return(lastDesktop); }
  public int
  getLastTime() { return(lastTime); }
  public int
  getCreateTime() { return(createTime); }
  public int
  getStatus() { return(status); }

  public void
  printTo(PrintWriter pw) {
    pw.print("  id\t  = " + id + "\n" +
	     "  name\t  = " + name + "\n" +
	     "  otherInfo      = " + otherInfo + "\n" +
	     "  createTime     = " + createTime + "\n" +
	     "  status\t      = " + status + "\n" +
	     "  lastDesktop    = " + lastDesktop + "\n" +
	     "  lastTime\t      = " + lastTime + "\n" +
	     "  misc1\t      = " + misc1 + "\n" +
	     "  misc2\t      = " + misc2 + "\n");
    // `logicalTokenIDs` must not be null here, because its length is read directly; an empty array
    // adds no token lines.
    if (logicalTokenIDs.length > 0) {
      for (int i = 0; i < logicalTokenIDs.length; i++) {
	pw.print("  logicalTokenIDs[" + i + "] = " +
		 logicalTokenIDs[i] + "\n");
      }
    }
  }
}
