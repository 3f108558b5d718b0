/*
 * Holds one kiosk session configuration and renders it as newline-separated KEY=value text in
 * getContents. The configuration is a KioskDescriptor, a set of string limits and options, and a
 * list of KioskApplication entries. Values come in through the main constructor or the setters.
 * The copy constructor deep-copies the descriptor and each application, so the copy can be edited
 * on its own. An instance built from a ready-made string skips all fields and returns that string
 * unchanged from getContents. The isXxxSet methods use the same non-null, non-empty test that
 * getContents uses to decide which lines to write.
 */
package com.sun.ut.service;

import java.util.ArrayList;
import java.util.List;

public class Kiosk {

    // Member Variables

    private KioskDescriptor descriptor;
    /**
     * The option strings start empty, so getContents and the isXxxSet checks treat an unset option
     * as absent; setters can still store null, which those checks also treat as absent.
     */
    private String timeout = "";
    private String maxCPU = "";
    private String maxVM = "";
    private String maxFiles = "";
    private String maxFileSize = "";
    private String locale = "";
    private String args = "";
    /**
     * Raw list expected to hold only KioskApplication objects, since getContents and toString cast
     * each element.
     */
    private List applications;
    /**
     * Preset text returned as is by getContents; only the String constructor sets it.
     */
    private String contents;


    public Kiosk (KioskDescriptor kioskDescriptor,
                  String timeout, String maxCPU,
                  String maxVM, String maxFiles,
                  String maxFileSize, String locale,
                  String args, List applications) {

        this.descriptor = kioskDescriptor;

        // A null argument keeps the empty-string default rather than storing null.
        if (timeout != null) this.timeout = timeout;
        if (maxCPU != null) this.maxCPU = maxCPU;
        if (maxVM != null) this.maxVM = maxVM;
        if (maxFiles != null) this.maxFiles = maxFiles;
        if (maxFileSize != null) this.maxFileSize = maxFileSize;
        if (locale != null) this.locale = locale;
        if (args != null) this.args = args;

        // A null list becomes a new empty list; a non-null list is stored by reference, so later
        // changes made by the caller show up here.
        if (applications == null) applications = new ArrayList();
        this.applications = applications;
    }


    public Kiosk (Kiosk kiosk) {

        // A null source leaves every option at its empty default and leaves both the descriptor
        // and the applications list null.
        if (kiosk == null) return;

        descriptor = kiosk.descriptor;
        // The descriptor is replaced by a fresh copy, whose constructor in turn copies its own
        // recommendations Kiosk.
        if (kiosk.descriptor != null)
            descriptor = new KioskDescriptor(kiosk.descriptor);

        if (kiosk.timeout != null) this.timeout = kiosk.timeout;
        if (kiosk.maxCPU != null) this.maxCPU = kiosk.maxCPU;
        if (kiosk.maxVM != null) this.maxVM = kiosk.maxVM;
        if (kiosk.maxFiles != null) this.maxFiles = kiosk.maxFiles;
        if (kiosk.maxFileSize != null) this.maxFileSize = kiosk.maxFileSize;
        if (kiosk.locale != null) this.locale = kiosk.locale;
        if (kiosk.args != null) this.args = kiosk.args;

        // A new list of copied applications, so edits to the copy's applications do not reach the
        // source.
        applications = new ArrayList();
        if (kiosk.applications != null) {
            for (int i=0; i < kiosk.applications.size(); i++) {
                KioskApplication application = (KioskApplication)kiosk.applications.get(i);
                applications.add(new KioskApplication(application));
            }
        }
    }


    public Kiosk (String recommendations) {
        // Only contents is set; descriptor and applications stay null and the options stay empty,
        // so getContents returns this string.
        this.contents = recommendations;
    }


    /**
     * Getters and Setters for data members.
     */

    public KioskDescriptor getDescriptor() {
        return descriptor;
    }
    public void setDescriptor(KioskDescriptor descriptor) {
        this.descriptor = descriptor;
    }


    public String getTimeout() {
        return timeout;
    }
    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }


    public String getMaxCPU() {
        return maxCPU;
    }
    public void setMaxCPU(String maxCPU) {
        this.maxCPU = maxCPU;
    }


    public String getMaxVM() {
        return maxVM;
    }
    public void setMaxVM(String maxVM) {
        this.maxVM = maxVM;
    }


    public String getMaxFiles() {
        return maxFiles;
    }
    public void setMaxFiles(String maxFiles) {
        this.maxFiles = maxFiles;
    }


    public String getMaxFileSize() {
        return maxFileSize;
    }
    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }


    public String getLocale() {
        return locale;
    }
    public void setLocale(String locale) {
        this.locale = locale;
    }


    public String getArgs() {
        return args;
    }
    public void setArgs(String args) {
        this.args = args;
    }


    public List getApplications() {
        return applications;
    }
    public void setApplications(List applications) {
        this.applications = applications;
    }


    public String getContents() {

        // A preset string takes precedence over every field.
        if (contents != null) return contents;

        StringBuffer recommendations = new StringBuffer();
        // Without a descriptor, or with a null or empty id, nothing is written and the result is
        // the empty string, even if options are set.
        if (descriptor == null) return "";

        String id = descriptor.getId();

        if (id == null || id.length() <= 0) return "";
        recommendations.append("KIOSK_SESSION=" + id + "\n");

        // Each option adds one line only when it is non-null and non-empty; for example a timeout
        // of 30 gives KIOSK_SESSION_TIMEOUT_DETACHED=30.
        if (timeout != null && timeout.length() > 0)
            recommendations.append("KIOSK_SESSION_TIMEOUT_DETACHED=" + timeout + "\n");
        if (maxCPU != null && maxCPU.length() > 0)
            recommendations.append("KIOSK_SESSION_LIMIT_CPU=" + maxCPU + "\n");
        if (maxVM != null && maxVM.length() > 0)
            recommendations.append("KIOSK_SESSION_LIMIT_VMSIZE=" + maxVM + "\n");
        if (maxFiles != null && maxFiles.length() > 0)
            recommendations.append("KIOSK_SESSION_LIMIT_DESCRIPTORS=" + maxFiles + "\n");
        if (maxFileSize != null && maxFileSize.length() > 0)
            recommendations.append("KIOSK_SESSION_LIMIT_FILESIZE=" + maxFileSize + "\n");
        if (locale != null && locale.length() > 0)
            recommendations.append("KIOSK_SESSION_LOCALE=" + locale + "\n");
        // Args pass through protectQuotes so a fully quoted value gets a leading space.
        if (args != null && args.length() > 0)
            recommendations.append("KIOSK_SESSION_ARGS=" + protectQuotes(args) + "\n");

        // The KIOSK_SESSION_APPLIST= key is written once, then each application as type:id:mode;
        // followed by its args and a newline, so a second application sits on its own line with no
        // key. For id k1 and one application desc, x, user with no args, the result is
        // KIOSK_SESSION=k1 then KIOSK_SESSION_APPLIST=desc:x:user; each ending in a newline.
        if (applications != null && applications.size() > 0) {
            recommendations.append("KIOSK_SESSION_APPLIST=");
            for (int i=0; i < applications.size(); i++) {
                KioskApplication application = (KioskApplication)applications.get(i);
                recommendations.append(application.getType()+":");
                recommendations.append(application.getId()+":");
                recommendations.append(application.getMode()+";");
                String arguments = application.getArgs();
                if (arguments != null && arguments.length() > 0)
                    recommendations.append(arguments);
                recommendations.append("\n");
            }
        }

        return recommendations.toString();
    }

    public boolean isTimeoutSet() {
        return (timeout != null && timeout.length() > 0);
    }

    public boolean isMaxCPUSet() {
        return (maxCPU != null && maxCPU.length() >0);
    }

    public boolean isMaxVMSet() {
        return (maxVM != null && maxVM.length() > 0);
    }

    public boolean isMaxFilesSet() {
        return (maxFiles != null && maxFiles.length() > 0);
    }

    public boolean isMaxFileSizeSet() {
        return (maxFileSize != null && maxFileSize.length() > 0);
    }

    public boolean isLocaleSet() {
        return (locale != null && locale.length() > 0);
    }

    public boolean isArgsSet() {
        return (args != null && args.length() > 0);
    }


    public String toString() {
        StringBuffer string = new StringBuffer();
        string.append("descriptor={" + this.descriptor + "}");
        string.append(", timeout="     + this.timeout);
        string.append(", maxCPU="      + this.maxCPU);
        string.append(", maxVM="       + this.maxVM);
        string.append(", maxFiles="    + this.maxFiles);
        string.append(", maxFileSize=" + this.maxFileSize);
        string.append(", locale="      + this.locale);
        string.append(", args="        + this.args);
        string.append(", applications=");
        // Applications print as [a][b]; an empty list prints as [].
        if (applications == null) string.append("null");
        else {
            string.append("[");
            for (int i=0; i < this.applications.size(); i++) {
                string.append((KioskApplication)applications.get(i));
                if (i < applications.size()-1) string.append("][");
            }
            string.append("]");
        }
        return string.toString();
    }


    /**
     * Accept a request for argument list.  If the arguments
     * start and end with a ", then prepend with a space to
     * make sure that it gets parsed as a single argument.
     */
    private static String protectQuotes(String args) {

        // For example, "a b" wrapped in quotes comes back with one space in front; anything else,
        // including null, comes back unchanged.
        if (args != null && args.startsWith("\"") && args.endsWith("\""))
            return " "+args; // add space to protect

        else return args;
    }
}
