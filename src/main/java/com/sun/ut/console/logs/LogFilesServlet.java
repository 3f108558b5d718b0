/*
 * Sends the log file named by the session's "selectedLogFileName" attribute as the response body,
 * line by line. The name is appended to the log directory path. The file is sent only if it is a
 * regular file whose canonical path lies inside that directory; otherwise the response stays
 * empty. A read error writes the exception's message into the response instead.
 */
package com.sun.ut.console.logs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View the LogFiles
 *
 */

public class LogFilesServlet extends HttpServlet  {

	public void doGet(HttpServletRequest request,
	                  HttpServletResponse response)
	                  throws ServletException, IOException {

                String logFileName = getLogFilePath(request);
		File logFile = new File(logFileName);

		PrintWriter out = response.getWriter();

		// Canonical paths resolve ".." and symbolic links, so a name that leads outside the log
		// directory fails this check and nothing is written.
		if (logFile.isFile() && isInLogDir(logFile)) {

		    FileReader input = null;
		    BufferedReader buff = null;
		    try {

                        input = new FileReader(logFile);
                        buff = new BufferedReader(input);

                        for (String line = null; (line = buff.readLine()) != null;) {
                                out.println(line);
                        }

                        buff.close();
                        input.close();

                    } catch (IOException e) {
                        out.println(e.getMessage());
                    }

		}

	}

	/**
	 * Returns the path to the selected Log File depending on the type of log file
	 *
	 * @param request, not null
	 */
	private String getLogFilePath(HttpServletRequest request) {
                String logFileName = (String) request.getSession().getAttribute("selectedLogFileName");
                // With no attribute set, the string concatenation yields the directory path
                // followed by "null".
                return LogFilesHandler.LOGDIR_PATH + logFileName;
	}

	private static boolean isInLogDir(File file) {
		try {
			String dir = new File(LogFilesHandler.LOGDIR_PATH).getCanonicalPath();
			// Appending the separator keeps a sibling directory whose name merely starts with the
			// same text from passing; an IOException counts as outside.
			return file.getCanonicalPath().startsWith(dir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}


}
