/*
 * Takes a one-time snapshot of a file's name, modification time and human-readable size in the
 * constructor, and orders instances by name.
 */
package com.sun.ut.service;

import java.io.File;
import java.util.Date;

/**
 * Log file object.
 */

public class LogFile implements Comparable {

    // Constants

    private static final int KILO_BYTE = 1024;


    // Member Variables

    private String name;
    private String date;
    private String size;


    public LogFile(File file) {

        name = file.getName();
        // The date text is Date.toString of the last-modified time.
        date = "" + new Date(file.lastModified());

        long length = file.length();
        size = "" + length + " bytes";
        // Sizes above 1024 KB show in whole MB and sizes above 1024 bytes in whole KB, rounded
        // down: 2,500,000 bytes gives 2 MB, 1,500 gives 1 KB, and exactly 1024 stays 1024 bytes.
        if(length > KILO_BYTE * KILO_BYTE)
            size = "" + (length / (KILO_BYTE * KILO_BYTE)) + " MB";
        else
            if(length > KILO_BYTE)
                size = "" + (length / KILO_BYTE) + " KB";
    }


    /*
     * Getters for data members.
     */
    public String getName() {
        return name;
    }


    public String getDate() {
        return date;
    }


    public String getSize() {
        return size;
    }


    public String toString() {
	StringBuffer string = new StringBuffer();
        string.append("name=" + name);
        string.append(", date=" + date);
        string.append(", size=" + size);
	return string.toString();
    }


    /**
     * Comparable interface.
     */
    public int compareTo(Object obj) {
        // Anything other than a LogFile throws ClassCastException; ordering uses the name only.
        LogFile logFile = (LogFile)obj;
        return name.compareTo(logFile.name);
    }
}
