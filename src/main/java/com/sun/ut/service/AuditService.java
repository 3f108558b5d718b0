package com.sun.ut.service;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The AuditService class represents the admin console audit service. It keeps information about the administration
 * event and its status into the datastore.
 * 
 */
public class AuditService {

    private static final String RESOURCE_BUNDLE = "com.sun.ut.console.resource.AuditMessages";
    private static final String DEFAULT_SERVICE_NAME = "Admin";
    private static final int DEFAULT_STATUS_VALUE = 0;
    private static final long SECOND = 1000; //1000ms;
    private static final long MINUTE = 60 * SECOND; //60s
    private static final long HOUR = MINUTE * 60; //60min
    private static final long DAY = HOUR * 24; //24h
    
    /**
     * Null after release(); any publishEvent call then throws NullPointerException.
     */
    private AdminContext ctx;

    /**
     * Initializes the context for this AuditService instance.
     */
	public void init(AdminContext context) {
		ctx = context;
	}
	
	/**
	 * Releases the context of this AuditService instance.
	 */
	public void release() {
		ctx = null;
	}
	
	public AdminContext getContext() {
		return ctx;
	}

    /**
     * Publishes an event using the default Datastore retrieved when the context
     * was created. The default service name 'Admin' is used.
     * @param message
     */
	public void publishEvent(String message) {
		publishEvent(DEFAULT_SERVICE_NAME, message, null, DEFAULT_STATUS_VALUE);
	}

    /**
     * Publishes an event using the default Datastore retrieved when the context
     * was created. The default service name 'Admin' is used.
     * @param message
     * @param args
     */
	public void publishEvent(String message, Object[] args) {
		publishEvent(DEFAULT_SERVICE_NAME, message, args, DEFAULT_STATUS_VALUE);
	}

    /**
     * Publishes an event using the default Datastore retrieved when the context
     * was created. The default service name 'Admin' is used.
     * @param message
     * @param status
     */
	public void publishEvent(String message, int status) {
		publishEvent(DEFAULT_SERVICE_NAME, message, null, status);
	}

    /**
     * Publishes an event using the default Datastore retrieved when the context
     * was created. The default service name 'Admin' is used.
     * @param message
     * @param args
     * @param status
     */
	public void publishEvent(String message, Object[] args, int status) {
		publishEvent(DEFAULT_SERVICE_NAME, message, args, status);
	}

    /**
     * Publishes an event using the default Datastore retrieved when the context
     * was created.
     * @param serviceName Name of the service that is publishing the event.
     * @param message
     * @param status
     */
	public void publishEvent(String serviceName, String message, int status) {
		publishEvent(serviceName, message, null, status);
	}

    /**
     * Publishes an event using the default Datastore retrieved when the context
     * was created.
     * @param serviceName Name of the service that is publishing the event.
     * @param message
     * @param args
     * @param status
     */
	public void publishEvent(String serviceName, String message, Object[] args, int status) {
		// A missing user name is recorded as an empty string, while the host name is passed
		// through unchanged.
		String details = getFormattedMessage(message, args);
		String userName = "";
		if (ctx.getUserName() != null) {
			userName = ctx.getUserName();
		}
	    ctx.getDatastore().publishEvent(userName, ctx.getHostName(), serviceName, details, status);
	}

	public String getMessage(String key) {
		return getFormattedMessage(key, null);
	}
	
	public String getMessage(String key, Object[] args) {
		return getFormattedMessage(key, args);
	}
	
	/**
	 * The key doubles as the fallback text. If the bundle or the key is missing, the key itself is
	 * formatted and returned.
	 */
	protected String getFormattedMessage(String key, Object[] args) {
		String message = key;
        try {
    		ResourceBundle resBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
    		message = resBundle.getString(key);
        } catch (MissingResourceException ex) {
        }
        
        // MessageFormat runs only when args are given, so a message without args keeps literal
        // braces and single quotes untouched.
        if (args != null) {
        	MessageFormat formatter = new MessageFormat(message);
        	message = formatter.format(args).toString();
        }
        return message;
	}
	
	/**
	 * Translates a time duration into a human readable string (e.g. 13 days, 3 hours, 18 minutes, etc.)
	 * @param length duration in milliseconds.
	 * @return formatted time duration as a String
	 */
	public String getFormattedDuration(long length) {
		// Shows at most three units: days, hours and minutes when days or hours are present,
		// otherwise minutes and seconds. For example 90061000 ms gives "1 day, 1 hour, 1 minute",
		// with the second dropped. Sub-second remainders are dropped too, so 500 ms gives "0
		// seconds".
		StringBuffer buffer = new StringBuffer();
		long duration = length;
		
		duration = formatTimeLength(buffer, duration, DAY, "day", "days");
		duration = formatTimeLength(buffer, duration, HOUR, "hour", "hours");
		if (buffer.length() == 0) {
		    duration = formatTimeLength(buffer, duration, MINUTE, "minute", "minutes");
		    duration = formatTimeLength(buffer, duration, SECOND, "second", "seconds");
		} else {
		    duration = formatTimeLength(buffer, duration, MINUTE, "minute", "minutes");
		}
		if (buffer.length() == 0) {
			buffer.append("0 seconds");
		}
		return buffer.toString();
	}
	
	/**
	 * Appends "count unit" when count is at least 1 and returns the remainder. Negative durations
	 * append nothing.
	 */
	private long formatTimeLength(StringBuffer buffer, long duration, long unit, 
	        String singleUnit, String multipleUnits) {
		long count = duration/unit;
		if (count >= 1) {
			if (buffer.length() > 0) {
			    buffer.append(", ");
			}
			buffer.append(count);
			buffer.append(" ");
			if( count > 1) {
			    buffer.append(multipleUnits);
			} else {
			    buffer.append(singleUnit);
			}
		}
		return (duration - (count * unit));
	}
}
