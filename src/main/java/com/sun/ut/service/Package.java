/*
 * Holds the four descriptive strings of one installed package; the constructor sets them once and
 * there are no setters.
 */
package com.sun.ut.service;

/**
 * An installed software package: its instance, name, version and production stamp.
 */
public class Package {

    private String pkgInst;
    private String name;
    private String version;
    private String pstamp;

    /**
     * Arguments are stored as given, with no null checks, so any getter may return null.
     */
    public Package(String pkgInst, String name, String version, String pstamp) {
        this.pkgInst = pkgInst;
        this.name = name;
        this.version = version;
        this.pstamp = pstamp;
    }

    public String getPkgInst() {
        return pkgInst;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getPstamp() {
        return pstamp;
    }
}
