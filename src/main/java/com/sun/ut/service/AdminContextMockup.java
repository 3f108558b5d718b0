/*
 * Test double for the admin context that installs mockup audit, provider and login objects and
 * logs to the console and a temp-directory file instead of using a datastore.
 */
package com.sun.ut.service;

import com.sun.ut.service.authentication.LoginModuleMockup;

import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class AdminContextMockup extends AdminContext {

    private static Logger mockupLogger;

    public AdminContextMockup() {
		// The base constructor calls the overridden init below, so the mockups are installed
		// during construction.
		super(new Hashtable());
    }
    
    public AdminContextMockup(Hashtable env) {
    	super(env);
    }

	public void init() {
		if (!isInitialized()) {
			setHostName(determineHostName());
			setAuditService(new AuditServiceMockup());
			setProvider(new ProviderMockup());
			// Unlike the base init, the provider is initialised before the audit service, and no
			// datastore is fetched.
			getProvider().init(this);
			getAuditService().init(this);
			setLoginModule(new LoginModuleMockup());
			setInitialized(true);
		}
	}

	public Logger getLogger() {
		// Static, so it is shared by every instance; the first call fixes its level from that
		// context's LogLevel entry.
		if (mockupLogger == null) {
    		mockupLogger = Logger.getAnonymousLogger();
    		mockupLogger.setUseParentHandlers(false);
    		mockupLogger.setLevel(getLogLevel());
    		Handler consoleHandler = new ConsoleHandler();
    		consoleHandler.setLevel(Level.ALL);
    		mockupLogger.addHandler(consoleHandler);
    		try {
    			// %t is the temp directory; limit 0 means no size cap, there is one file, and
    			// false overwrites rather than appends.
    			Handler fileHandler = new FileHandler("%tutwebadmin.log", 0, 1, false);
    			fileHandler.setLevel(Level.ALL);
    			fileHandler.setFormatter(new SimpleFormatter());
    			mockupLogger.addHandler(fileHandler);
    		} catch (IOException ex) {
    			mockupLogger.warning("Could not create log file: " + ex.getMessage());
    		}
    	}
		return mockupLogger;
	} 
}
