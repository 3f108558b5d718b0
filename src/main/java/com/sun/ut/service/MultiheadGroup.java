package com.sun.ut.service;

public class MultiheadGroup {

    // MEMBER VARIABLES

    private String name;
    private int rows;
    private int cols;
    private String geometry;
    private String primaryDtu;
    private String dtuIds[];

    // CONSTANTS

    private static final String GEOMETRY_PREFIX = "geometry=";
    public static final String MULTIHEAD_PREFIX = "MULTIHEAD:";


    /**
     * Geometry must look like "geometry=CxR", columns first. A missing "x" or non-numeric part
     * throws, and a null argument throws NullPointerException.
     */
    public MultiheadGroup (String name,
                           String geometry,
                           String primaryDtu,
                           String dtuIds[]) {

        this.name = name;
        this.geometry = geometry.substring(GEOMETRY_PREFIX.length());
        this.cols = Integer.parseInt(this.geometry.split("x")[0]);
        this.rows = Integer.parseInt(this.geometry.split("x")[1]);

        // Strips "IEEE802" and one separator character. Example: "IEEE802.0800201a2b3c" becomes
        // "0800201a2b3c".
        if (primaryDtu.startsWith("IEEE802")) {
            primaryDtu =
                primaryDtu.substring("IEEE802".length() + 1);
        }

        this.primaryDtu = primaryDtu;
        // The caller's array is edited in place and then kept, not copied.
        for (int i = 0; i < dtuIds.length; i++) {
            if (dtuIds[i].startsWith("IEEE802")) {
                dtuIds[i] = 
                    dtuIds[i].substring("IEEE802".length() + 1);
            }
        }
        this.dtuIds = dtuIds;
    }


    public MultiheadGroup (String name,
                           int rows, int cols,
                           String primaryDtu,
                           String dtuIds[]) {

        this.name = name;
        this.rows = rows;
        this.cols = cols;
        // Stored as "rows x cols" with spaces, which is the reverse order of the parsed "CxR"
        // form, so the two constructors yield differently shaped strings.
        this.geometry =
            Integer.toString(rows) + " x " + Integer.toString(cols);

        if (primaryDtu.startsWith("IEEE802")) {
            primaryDtu =
                primaryDtu.substring("IEEE802".length() + 1);
        }

        this.primaryDtu = primaryDtu;
        for (int i = 0; i < dtuIds.length; i++) {
            if (dtuIds[i].startsWith("IEEE802")) {
                dtuIds[i] = 
                    dtuIds[i].substring("IEEE802".length() + 1);
            }
        }
        this.dtuIds = dtuIds;
    }


    public String getName() {
        return name;
    }


    /**
     * Get the number of rows in the grid.
     */
    public int getRows() {
        return rows;
    }


    /**
     * Get the number of columns in the grid.
     */
    public int getColumns() {
        return cols;
    }


    /**
     * Get the geometry for the group configuration.
     */
    public String getGeometry() {
        return geometry;
    }


    /**
     * Get the IEEE802 ID of the dtu to use as the primary dtu for the group.
     */
    public String getPrimaryDTU() {
        return primaryDtu;
    }


    /**
     * Get a list of the ieee802ids of the dtu's which belong to the group.
     */
    public String[] getMembers() {
        // Returns the internal array itself; changes made by the caller show up here.
        return dtuIds;
    }


    /**
     * Set the list of current membership.
     */
    public void setMembers(String members[]) {
        dtuIds = members;
        return;
    }
}
