package com.sun.ut.service;

import com.sun.ut.service.authentication.LoginModule;
import com.sun.ut.service.jni.Datastore;
import com.sun.ut.service.jni.DatastoreFactory;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This class represents the shared context for a set of operations
 * that are being executed. The context is able to keep track of
 * current login information. 
 * 
 */
public class AdminContext implements Serializable {

    public static final String USERNAME = "Username";
    public static final String CLIENT_ID = "Client ID";
    public static final String START_TIME = "Start Time";
    public static final String LOG_LEVEL = "LogLevel";
    public static final String SECONDARY_SERVER = "isSecondaryServer";
    public static final String KIOSK_INSTALLED = "isKioskInstalled";

    public static final String LOG_FILE_NAME = "utwebadmin";

    /**
     * Only this table survives serialization; everything else is rebuilt by init().
     */
    private Hashtable env;
    private transient Provider provider;
    private transient AuditService auditService;
    private transient LoginModule loginModule;
    private transient String hostName;
    private transient Datastore datastore;
    /**
     * Transient fields are not serialized, so after deserialization this flag reads false and
     * init() must be called again to rebuild the provider, audit service, login module and
     * datastore.
     */
    private transient boolean initialized = false;	// Make sure that this object is ready to use
    private static transient Logger logger;

    /**
     * Initializes the environment data structure to an empty Hashtable
     */
    public AdminContext() {
	env = new Hashtable();
	init();
    }
    
    /**
     * The given table is used as is, not copied, so later changes by the caller show up in this
     * context.
     */
    public AdminContext(Hashtable env) {
    	this.env = env;
    	init();
    }

    /**
     * Returns the environment data structure.
     */
    public Hashtable getEnvironment() {
	return env;
    }

    void setProvider(Provider newProvider) {
    	provider = newProvider;
    }
	
    /**
     * Returns the Provider instance used to implement the Administration
     * APIs.
     * 
     * @return Provider instance
     */
	public Provider getProvider() {
		return provider;
	}

	void setAuditService(AuditService service) {
		auditService = service;
	}
	
	public AuditService getAuditService() {
		return auditService;
	}

    /**
     * Convenience method that returns the current Username
     * that has been authenticated.
     */
    public String getUserName() {
	return (String)env.get(USERNAME);
    }
    
    /**
     * Convenience method that sets the current Username.
     * @param userName the current user name.
     */
    public void setUserName(String userName) {
    	env.put(USERNAME, userName);
    }
    
	void setHostName(String name) {
		hostName = name;
	}
	
	/**
	 * Returns the hostname that calls the UT Admin API
	 * 
	 * @returns String environment's hostname
	 */
	public String getHostName() {
		return hostName;
	}

	Datastore getDatastore() {
	    return datastore;
	}
	
	void setLoginModule(LoginModule module) {
		loginModule = module;
	}
	
	public LoginModule getLoginModule() {
		return loginModule;
	}
	
	/**
	 * Initializes the default context and supporting objects (AuditService,
	 * Provider, LoginModule).
	 */
	public void init() {
		// Guarded so repeated calls keep the first set of collaborators instead of replacing them.
		if (!initialized) {
			hostName = determineHostName();
			datastore = DatastoreFactory.getDatastore();
			loginModule = new LoginModule();
			auditService = new AuditService();
			provider = new Provider();
			// The audit service and provider are initialized only after all five fields are set,
			// since both receive this context and may read from it.
			auditService.init(this);
			provider.init(this);
			initialized = true;
		}
	}

	/**
	 * Releases the supporting objects and the environment.
	 */
	public void release() {
		// Calling this twice, or before init(), throws NullPointerException because provider and
		// auditService are already null. The environment is also dropped, so getUserName() fails
		// afterwards.
		provider.release();
		auditService.release();
		datastore = null;
		provider = null;
		auditService = null;
		loginModule = null;
		env = null;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean state) {
		initialized = state;
	}

    /**
     * Returns an anonymous Logger instance. Initializes it with a ConsoleHandler
     * to provide very basic logging.
     */
	public Logger getLogger() {
		// The logger is static, so the first context to call this fixes the level for every
		// context in the JVM. Later LogLevel values are ignored.
		if (logger == null) {
    		logger = Logger.getAnonymousLogger();
    		logger.setUseParentHandlers(false);
    		logger.setLevel(getLogLevel());
    		Handler consoleHandler = new ConsoleHandler();
    		consoleHandler.setLevel(Level.ALL);
    		logger.addHandler(consoleHandler);
    	}
		return logger;
	}
	
	/**
	 * Unparseable or absent LogLevel values fall back to SEVERE; for example "FINE" or "500"
	 * parse, while "verbose" yields SEVERE.
	 */
	protected Level getLogLevel() {
		Level logLevel = null;
		String logLevelValue = (String) env.get(LOG_LEVEL);
		if (logLevelValue != null) {
			try {
				logLevel = Level.parse(logLevelValue);
			} catch (IllegalArgumentException ex) {
				logLevel = Level.SEVERE;
			}
		} else {
			logLevel = Level.SEVERE;
		}
		return logLevel;
	}
	
    /**
     * Falls back to "localhost" when the local host name cannot be resolved.
     */
    protected String determineHostName() {
    	String result = "localhost";
    	try {
    		result = InetAddress.getLocalHost().getHostName();
    	} catch (UnknownHostException ex) {
    	}
    	return result;
    }
}
