/*
 * Audit service variant that formats each event as a log line and writes it at INFO through the
 * context's logger, not the datastore.
 */
package com.sun.ut.service;

public class AuditServiceMockup extends AuditService {

    public void publishEvent(String serviceName, String message, Object[] args, int status) {
          
        String details = getFormattedMessage(message, args);
        Integer errorCode = new Integer(status);
        
        String result;
        
        // With a user name, long_log_message gets user, host, service, details and status as
        // arguments 0 to 4; otherwise short_log_message gets these without the user.
        if (getContext().getUserName() != null) {
            Object params[] = { getContext().getUserName(), 
                                getContext().getHostName(), 
                                serviceName,
                                details,
                                errorCode
                              };
            result = getFormattedMessage("long_log_message", params);
        } else {
            Object params[] = { getContext().getHostName(), 
                                serviceName,
                                details,
                                errorCode
                              };
            result = getFormattedMessage("short_log_message", params);
        }
        getContext().getLogger().info(result);
    }
    
}
