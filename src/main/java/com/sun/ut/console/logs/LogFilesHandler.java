package com.sun.ut.console.logs;

import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.Context;
import com.sun.ut.service.LogFile;
import com.sun.web.ui.model.Option;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handler for the Log Files view.
 */
public class LogFilesHandler extends BaseHandler {
    public static final String LOGDIR_PATH = "/var/opt/SUNWut/log/";

    public static final String SELECTED_LOG_FILE = "selectedLogFileName";

    /**
     * Get options in the messages tree element.
     *
     * @return Options not null.
     */
    public Option[] getMessageOptions() {
	return getOptions("messages");
    }

    /**
     * Get options in the auth_log tree element.
     *
     * @return Options not null.
     */
    public Option[] getAuthOptions() {
	return getOptions("auth_log");
    }

    /**
     * Get options in the admin_log tree element.
     *
     * @return Options not null.
     */
    public Option[] getAdminOptions() {
	return getOptions("admin_log");
    }

    /**
     * Get options in the utmountd tree element.
     *
     * @return Options not null.
     */
    public Option[] getMountOptions() {
	return getOptions("utmountd.log");
    }

    /**
     * Get options in the utstoraged tree element.
     *
     * @return Options not null.
     */
    public Option[] getStorageOptions() {
	return getOptions("utstoraged.log");
    }

    /**
     * Get the log file.
     *
     * @return LogFile Not null.
     */
    public LogFile getSelectedLogFile() {
	return new LogFile(new File(LOGDIR_PATH + getSelectedLogFileName()));
    }

    /**
     * Set the selected log file name.
     *
     * @param name The selected name, or null if there is none.
     */
    public void setSelectedLogFileName(String name) {
	// Names that resolve outside the log directory, e.g. "../x", are stored as null, so the
	// servlet never receives them.
	if (name != null && !isInLogDir(name)) {
	    name = null;
	}

	// Stored even when null so a stale selection from an earlier view is cleared.
	Context.setSessionAttribute(SELECTED_LOG_FILE, name);

	if (name == null) {
	    return;
	}

	// Remember the selection for each type of log file:
	if (name.startsWith("messages")) {
	    Context.setSessionAttribute("messagesLogFileName", name);
	}
	if (name.startsWith("auth_log")) {
	    Context.setSessionAttribute("auth_logLogFileName", name);
	}
	if (name.startsWith("admin_log")) {
	    Context.setSessionAttribute("admin_logLogFileName", name);
	}
	if (name.startsWith("utmountd.log")) {
	    Context.setSessionAttribute("utmountd.logLogFileName", name);
	}
	if (name.startsWith("utstoraged.log")) {
	    Context.setSessionAttribute("utstoraged.logLogFileName", name);
	}
    }

    /**
     * Get the selected log file name.
     *
     * @return String  Null if there is no such attribute.
     */
    public String getSelectedLogFileName() {
	return (String) Context.getSessionAttribute(SELECTED_LOG_FILE);
    }

    private static boolean isInLogDir(String name) {
	try {
	    String dir = new File(LOGDIR_PATH).getCanonicalPath();
	    String path = new File(LOGDIR_PATH + name).getCanonicalPath();
	    // The trailing separator stops a sibling such as "/var/opt/SUNWut/logx" passing a plain
	    // prefix check, and excludes the directory itself.
	    return path.startsWith(dir + File.separator);
	} catch (IOException e) {
	    return false;
	}
    }

    private Option[] getOptions(String basename) {
	List logFiles = new ArrayList();

	File dir = new File(LOGDIR_PATH);
	// listFiles() returns null when the directory is missing or unreadable; the result is then an
	// empty array.
	File[] files = dir.listFiles();
	if (files != null) {
	    for (int i = 0; i < files.length; i++) {
		File file = files[i];
		String filename = file.getName();
		if (file.isFile() && filename.startsWith(basename)) {
		    // Only consider files of the required type.
		    logFiles.add(new LogFile(file));
		}
	    }
	}

	// Sort the log files:
	Collections.sort(logFiles);

	// Get the stored file name for this view:
	String storedName = (String) Context.getSessionAttribute(basename + "LogFileName");

	// The name to use in the new model:
	String newName = null;

	// Set up for loop - convert to options.
	Option[] options = new Option[logFiles.size()];
	for (int i = 0; i < logFiles.size(); i++) {
	    LogFile logFile = (LogFile) logFiles.get(i);
	    options[i] = new Option(logFile.getName(), logFile.getName() + "&#160;" + logFile.getDate());
	    String name = logFile.getName();

	    // The first sorted file is the default unless the stored name is also present in this
	    // listing.
	    if (i == 0) {
		// Default to the first file:
		newName = name;
	    } else if (storedName != null && storedName.equals(name)) {
		// Use the stored file name:
		newName = name;
	    }
	}

	// Side effect: every options call also changes the session selection the servlet shows, to
	// null when no files match.
	setSelectedLogFileName(newName);
	return options;
    }

}
