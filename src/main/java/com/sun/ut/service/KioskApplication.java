/*
 * Describes one application entry in a kiosk configuration, either backed by a KioskDescriptor
 * (type desc) or given by a path with a caller-supplied type. getId and getLabel take their value
 * from the descriptor when one is set and fall back to the path otherwise. Kiosk.getContents
 * writes getId into each application line. The customPath flag records whether a path was
 * supplied; isCustomPath reads it and isPredefined reads its inverse. The copy constructor
 * deep-copies the descriptor through setApplication.
 */
package com.sun.ut.service;

public class KioskApplication {

    // Constants

    public static final String TYPE_DESCRIPTOR = "desc";
    public static final String TYPE_EXECUTABLE = "exec";

    public static final String MODE_USER     = "user";
    public static final String MODE_AUTO     = "auto";
    public static final String MODE_CRITICAL = "critical";


    // Member Variables

    private KioskDescriptor descriptor;
    private String path;
    private String type;
    private String mode;
    private String args = "";
    private boolean customPath;     // false == path is preset by kiosk descriptor
    /**
     * Stored id returned by getDescriptorId when no descriptor is set.
     */
    private String descriptorId;


    public KioskApplication (KioskDescriptor descriptor, String mode, String args) {

        this.descriptor = descriptor;
        // The type is fixed to desc and path stays null, so customPath is false.
        this.type = TYPE_DESCRIPTOR;
        this.mode = mode;
        if (args != null) this.args = args;
    }


    public KioskApplication (String path, String type, String mode, String args) {

        this.path = path;
        this.type = type;
        this.mode = mode;
        if (args != null) this.args = args;
        // customPath becomes true only when a path is given; the type is not checked against the
        // constants.
        if (path != null) customPath = true;
    }


    public KioskApplication (KioskApplication application) {
        setApplication(application);
    }


    public void setApplication(KioskApplication application) {

        // A null source changes nothing; through the copy constructor that leaves args empty and
        // customPath false.
        if (application == null) return;

        descriptor = application.descriptor;
        if (application.descriptor != null)
            descriptor = new KioskDescriptor(application.descriptor);

        path = application.path;
        type = application.type;
        mode = application.mode;
        if (application.args != null) args = application.args;
        // customPath is recomputed from the path rather than copied, so a source whose flag was
        // set by hand can copy with a different flag.
        customPath = false;
        if (path != null) customPath = true;
    }


    public KioskDescriptor getDescriptor() {
        return descriptor;
    }
    public void setDescriptor(KioskDescriptor newDescriptor) {
        descriptor = newDescriptor;
    }


    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }


    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }


    public String getMode() {
        return mode;
    }
    public void setMode(String mode) {
        this.mode = mode;
    }


    public String getArgs() {
        return args;
    }
    public void setArgs(String args) {
        this.args = args;
    }


    public String getId() {
        if (descriptor != null) return descriptor.getId();
        else return path;
    }


    public String getLabel() {
        if (descriptor != null) return descriptor.getLabel();
        else return path;
    }


    /**
     * Getters and Setters for data members related to
     * preset (by Kiosk Descriptor) path or arbitrary
     * (custom) path.
     */

    public boolean isCustomPath() {
        return customPath;
    }
    public void setCustomPath(boolean newCustomPath) {
        customPath = newCustomPath;
    }


    public boolean isPredefined() {
        return !customPath;
    }
    public void setPredefined(boolean newCustomPath) {
        // Takes the predefined flag and stores its inverse.
        customPath = !newCustomPath;
    }

    public String getDescriptorId() {
        // When a descriptor is present, its id overwrites the stored field before returning, so a
        // value from setDescriptorId is replaced; without a descriptor the stored value is
        // returned.
        if (descriptor != null) descriptorId = descriptor.getId();
        return descriptorId;
    }
    public void setDescriptorId(String newDescriptorId) {
        descriptorId = newDescriptorId;
    }


    public String toString() {
        StringBuffer string = new StringBuffer();
        string.append("descriptor=");
        string.append("{"+this.descriptor+"}");
        string.append(", path=" + this.path);
        string.append(", type=" + this.type);
        string.append(", mode=" + this.mode);
        string.append(", args=" + this.args);
        return string.toString();
    }
}
