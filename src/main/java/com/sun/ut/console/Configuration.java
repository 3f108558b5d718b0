package com.sun.ut.console;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads various configuration parameters from web.xml web application
 * deployment descriptor.
 */
public class Configuration {

    // names of configuration parameters
    private static final String JAVA_HELP_PORT = "JavaHelpPort";
    private static final String LOG_LEVEL_PARAM = "LogLevel";
    private static final String SERVER_LIMIT = "ServerLimit";

    // default configuration values
    private static final String DEFAULT_LOG_LEVEL = "SEVERE";
    
    /** 
     * Creates instance of Configuration 
     */
    public Configuration() {
    }

    /**
     * Returns JavaHelp server port as specified in web.xml descriptor 
     * If port number is not specified use default port.
     *
     * @return JavaHelp server port number
     */
    public int getJavaHelpPort() {
        ExternalContext ctx = FacesContext.getCurrentInstance().getExternalContext();
        String helpPort = ctx.getInitParameter(JAVA_HELP_PORT);
        int result;
        if (helpPort != null) {
            try {
                // A value that is not a number falls back to the request's server port instead of
                // failing.
                result = Integer.parseInt(helpPort);
            }
            catch (NumberFormatException ex) {
                result = getDefaultJavaHelpPort();
            }
        } else {
            result = getDefaultJavaHelpPort();
        }

        return result;
    }

    /**
     * Returns default JavaHelp server port number, which is the console's
     * server port.  A different port can be set as 
     * <code>JavaHelpPort</code> context parameter in web.xml.
     */
    public int getDefaultJavaHelpPort() {
        // Needs a live FacesContext with an HTTP request; outside a JSF request this cannot
        // resolve a port.
        ExternalContext ctx = FacesContext.getCurrentInstance().getExternalContext();
        HttpServletRequest request = (HttpServletRequest) ctx.getRequest();
        return request.getServerPort();
    }

    /**
     * Returns logging level from the web.xml deployment descriptor.
     */
    public String getLogLevel() {
        ExternalContext ctx = FacesContext.getCurrentInstance().getExternalContext();
        String logLevel = ctx.getInitParameter(LOG_LEVEL_PARAM);
        // An absent parameter gives "SEVERE"; the value is passed through unchecked, so validation
        // is left to the consumer.
        if (logLevel != null) 
            return logLevel;
        return DEFAULT_LOG_LEVEL;
    }

    /**
     * Returns the upper limit for the number of servers that can register
     * in an environment.
     */
    public int getServerLimit() {
        ExternalContext ctx = FacesContext.getCurrentInstance().getExternalContext();
        String limit = ctx.getInitParameter(SERVER_LIMIT);
        // An absent or non-numeric limit yields Integer.MAX_VALUE, which acts as "no limit".
        int result;
        if (limit != null) {
            try {
                result = Integer.parseInt(limit);
            }
            catch (NumberFormatException ex) {
                result = Integer.MAX_VALUE;
            }
        } else {
            result = Integer.MAX_VALUE;
        }

        return result;    
    }

}
