package com.sun.ut.console;

import com.sun.ut.service.AdminContext;
import com.sun.ut.service.AdminContextMockup;
import com.sun.ut.service.AuditService;
import com.sun.ut.service.Provider;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Base class containing common managed beans 
 */
public class BaseHandler {
    
    // name of session attribute that contains <code>AdminContext</code>
    public static final String ADMIN_CONTEXT = "AdminContext";

    // current context
    private AdminContext ctx;

    /**
     * Creates a new instance of BaseHandler
     */
    public BaseHandler() {
        // The context is resolved once per handler instance and cached in a field, so a handler
        // never sees a context replaced later in the session.
        ctx = retrieveAdminContext();
    }

    /**
     * Returns <code>AdminContext</code> for the session
     */
    public AdminContext getAdminContext() {
        return ctx;
    }

    /**
     * Returns utadmin provider from <code>AdminContext</code>
     */
    public Provider getProvider() {
        return ctx.getProvider();
    }

    /**
     * Returns console logger from <code>AdminContext</code>
     */
    public Logger getLogger() {
        return ctx.getLogger();
    }

    /**
     * Returns auditing service from <code>AdminContext</code>
     */
    public AuditService getAuditService() {
        return ctx.getAuditService();
    }

    /**
     * Returns <code>StatusMessage</code> instance for the current request.  
     */
    public StatusMessage getStatusMessage() {
        return StatusMessage.getStatusMessage();
    }

    /**
     * Returns <code>MastheadNotification</code> instance for the session.
     */
    public MastheadNotification getNotification() {
        return MastheadNotification.getNotification();
    }

    /**
     * Returns <code>AdminContext</code> instance for the current session.  
     * If the context has not already been initialized, initialize it using 
     * parameters from the web.xml deployment descriptor.
     */
    private AdminContext retrieveAdminContext() {
        AdminContext context = (AdminContext) Context.getSessionAttribute(ADMIN_CONTEXT);
        // A context found in the session but not yet initialized is taken through the same path as
        // a missing one, so a failed earlier attempt is retried on the next handler.
        if (context == null || !context.isInitialized()) {
            Hashtable env = new Hashtable();
            Configuration config = new Configuration();
            env.put("LogLevel", config.getLogLevel());

            try {
                // init AdminContext
                if (context != null && !(context instanceof AdminContextMockup))
                    context.init();
                else {
                    AdminContext newContext = new AdminContext(env);
                    context = newContext;
                }                                   
            }
            catch (Throwable ex) {
                // display an alert only if this is the first one.
                // other failures are usually triggered by the first one
                StatusMessage status = getStatusMessage();
                // Only the first failure in a request raises the alert; later failures are usually
                // caused by the first and would overwrite its message.
                if (!status.isVisible()) {
                    String[] details = { "libutwebadmin.so" };
                    status.error("alert_library_summary", "alert_library_details",
                        details, "alert_exception_link", "_blank", 
                        "../misc/Error.jsp", true);
                    // The throwable is kept in the session so the error page reached through the
                    // alert link can show it.
                    Context.setSessionAttribute("ConsoleError", ex);
                }
                
                // fall back to mock admin context
                if (context != null && !(context instanceof AdminContext))
                    context.init();
                else context = new AdminContextMockup(env);
            }

            // cache the context
            Context.setSessionAttribute(ADMIN_CONTEXT, context);
        }
            
        return context;
    }

}
