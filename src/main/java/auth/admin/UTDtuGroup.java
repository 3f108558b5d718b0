package auth.admin;

import java.io.PrintWriter;

/**
 * A data class containing information about a Display Group
 */
public class UTDtuGroup {

    /**
     * The group type and the private data type use the same value.
     */
    public static final String MULTIHEAD_GROUP_TYPE = "MULTIHEAD";

    public static final String MULTIHEAD_DATA_TYPE = "MULTIHEAD";

    String dtuGroupID;
    String dtuGroupType;

    String privateData;  

    int primaryIdx;
    int nDtus;
    String[] dtuCIDs;

    public UTDtuGroup() {}

    /**
     * Construct a group object from the specified arguments
     * @param dtuGroupID the name of the group to construct
     * @param dtuGroupType the type of the group
     * @param privateData private data of the group
     * @param primaryIdx index of the primary
     * @param nDtus number of devices in the group
     * @param dtuCIDs array of device IDs
     */
    public UTDtuGroup( String dtuGroupID, 
            String dtuGroupType, String privateData, 
            int primaryIdx, int nDtus, String[] dtuCIDs) 
    {
        this();
        this.dtuGroupID = dtuGroupID;
        this.dtuGroupType = dtuGroupType;
        this.privateData = privateData;
        this.primaryIdx = primaryIdx;
        this.nDtus = nDtus;
        this.dtuCIDs = dtuCIDs;
    }

    public String getDtuGroupID() { return dtuGroupID; }
    public String getDtuGroupType() { return dtuGroupType; }
    public String getPrivateData() { return privateData; }
    public int getPrimaryIdx() { return primaryIdx; }
    public int getNDtus() { return nDtus; }
    public String[] getDtuCIDs() { return dtuCIDs; }

    public void setDtuGroupID(String val) { dtuGroupID = val; }
    public void setDtuGroupType(String val) { dtuGroupType = val; }
    public void setPrivateData(String val) { privateData = val; }
    public void setPrimaryIdx(int val) { primaryIdx = val; }
    public void setNDtus(int val) { nDtus = val; }

    /**
     * Takes a copy, so later changes to the caller's array do not reach the group; a null argument
     * throws.
     */
    public void setDtuCIDs(String[] val) {
        dtuCIDs = new String[val.length];
	    for(int i = 0; i < val.length; i++) {
            dtuCIDs[i] = val[i];
	    }
    }

    public String toString() {

        StringBuffer sb =
                new StringBuffer(
                    "  dtuGroupID\t  = " + dtuGroupID + "\n" + 
                    "  dtuGroupType\t  = " + dtuGroupType + "\n" + 
                    "  privateData\t  = " + privateData + "\n" + 
                    "  primaryIdx\t  = " + primaryIdx + "\n" + 
                    "  nDtus\t      = " + nDtus + "\n");

        // No lines for dtuCIDs while it is null, as it is after the no-argument constructor.
        for(int i = 0; dtuCIDs != null && i < dtuCIDs.length; i++) {
            sb.append("  dtuCIDs[" + i + "] = " + dtuCIDs[i] + "\n"); 
        }

        return sb.toString();
    }

    /**
     * Get the index of the specified terminal in this group
     * @param terminal the name of the terminal to lookup
     * @return the index of the specified terminal in this group, or -1 if
     *         it is not in the group
     */
     public int getTerminalIndex(String terminal) {
         // The loop is bounded by nDtus, not by the array length, so nDtus must not exceed
         // dtuCIDs.length, and every entry it covers must be non-null.
         for(int ii = 0; ii < nDtus; ii++){ 
             if(dtuCIDs[ii].equals(terminal))
                 return ii ;
         }
         return -1;
     }

     public void printTo(PrintWriter pw) {
         pw.print(toString());
     }

}
