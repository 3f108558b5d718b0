package com.sun.ut.service.command;

import com.sun.ut.service.ServiceException;

import java.util.ArrayList;
import java.util.StringTokenizer;

/*
 * This class provides interface to the "utdevadm" CLI.
 * The class defines constants used to enable/disable devices,
 * and APIs to execute the command and return its status.
 * See utdevadm(1M) man page.
 */
public class UtDevadm extends Task {
    
    private static final String UT_DEVADM_CMD = "/opt/SUNWut/sbin/utdevadm";
    
    public static final String SERIAL_SERVICE = "internal_serial";
    public static final String SMARTCARD_SERVICE = "internal_smartcard_reader";
    public static final String USB_SERVICE = "usb";
    public static final String ALL_SERVICES = "all";
    
    public static final String ENABLE_OPTION = "-e";
    public static final String DISABLE_OPTION = "-d";
    public static final String SERVICE_OPTION = "-s";
    public static final String ENABLED_STRING = "enabled";
    
    private String serviceName;
    private boolean status;
    
    /**
     * Creates an uninitialized object
     */
    public UtDevadm() {
	serviceName = null;
	status = false;
    }

    /**
     * Creates an object initialized with the arguments specified.
     * @param serviceName devices service name
     * @param status devices status
     */
    public UtDevadm( String serviceName, boolean status ) {
        this.serviceName = serviceName;
        this.status = status;
    }
    
    public void setServiceName( String serviceName ) {
        this.serviceName = serviceName;
    }
    
    public String getServiceName() {
        return serviceName;
    }
    
    public void setStatus( boolean status ) {
        this.status = status;
    }
    
    public boolean getStatus() {
        return status;
    }
    
    /**
     * Returns an array of elements that constitute CLI command
     * and its parameters.
     */
    public String[] getElements() {
        ArrayList list = new ArrayList();
        
        list.add( UT_DEVADM_CMD );
        if( serviceName != null ) {
            list.add( SERVICE_OPTION );
            list.add( serviceName );
            if( status ) {
                list.add( ENABLE_OPTION );
            } else {
                list.add( DISABLE_OPTION );
            }
        }
            
        String[] command = new String[list.size()];
        command = (String[])list.toArray( command );
        
        return command;
    }
    
    /**
     * Returns devices status
     * @return two dimensional array of [serviceName, status]
     */
    public Object[][] getServicesStatus() throws ServiceException {
	serviceName = null;
        status = false;
        run();
        
        if( getExitCode() != SUCCESS_CODE ) {
            throw new ServiceException( getSyntax(), getExitCode() );
        }
        
        ArrayList serviceList = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer( getOutputMsg(), "\n" );
        while( tokenizer.hasMoreTokens() ) {
            String token = tokenizer.nextToken();
            if( token != null ) {
                // Lines are matched by prefix, and only the serial, smart card and USB services
                // are collected; any other line is ignored.
                if( token.startsWith( SERIAL_SERVICE )) {
                    Object[] info = parseStatus( SERIAL_SERVICE, token );
                    serviceList.add( info );
                } else if( token.startsWith( SMARTCARD_SERVICE )) {
                    Object[] info = parseStatus( SMARTCARD_SERVICE, token );
                    serviceList.add( info );
                } else if( token.startsWith( USB_SERVICE )) {
                    Object[] info = parseStatus( USB_SERVICE, token );
                    serviceList.add( info );
                }
            }
        }
        
        Object[][] list = new Object[serviceList.size()][2];
        
        return (Object[][])serviceList.toArray( list );
    }
    
    /**
     * Returns service status
     */
    public boolean isServiceEnabled( String service ) 
    	throws ServiceException {
	serviceName = null;
        status = false;
	run();
        
        if( getExitCode() != SUCCESS_CODE ) {
            throw new ServiceException( getSyntax(), getExitCode() );
        }
        
        StringTokenizer tokenizer = new StringTokenizer( getOutputMsg(), "\n" );
        while( tokenizer.hasMoreTokens() ) {
            String token = tokenizer.nextToken();
            if( token != null ) {
                if( token.startsWith( service )) {
                    Object[] info = parseStatus( service, token );
		    Boolean mode = (Boolean)info[1];
                    return mode.booleanValue();
                }
            }
        }
	return false;
    }
    
    /**
     * Parses utdevadm output and returns an array of two objects with the 
     * following structure: [serviceName, status].
     */
    protected Object[] parseStatus( String service, String message ) {
	Object[] result = new Object[2];
	
	result[0] = service;
        // The search starts after the service name so the name itself is never taken as the
        // status; an index of zero can only occur for an empty service name and counts as
        // disabled.
        int index = message.indexOf( ENABLED_STRING, service.length());
        if( index > 0 ) {
	    result[1] = Boolean.TRUE;
        } else {
	    result[1] = Boolean.FALSE;
        }
        return result;
    }
    
    /**
     * Changes status of the service
     * @param service name
     * @param newStatus new status
     * @throws ServiceException
     */
    public void setServiceStatus( String service, boolean newStatus ) throws ServiceException {
        serviceName = service;
        status = newStatus;
	
        RemoteCommand cmd = new RemoteCommand( getElements() );
        cmd.run();
        if( cmd.getExitCode() != SUCCESS_CODE ) {
            throw new ServiceException( "devices_alert_modify", cmd.getSyntax(), cmd.getExitCode() );
        }
    }
    
    /**
     * Enables service
     * @param service name
     * @throws ServiceException
     */
    public void enableService( String service ) throws ServiceException {
        setServiceStatus( service, true ); 
    }
    
    /**
     * Disables service
     * @param service name
     * @throws ServiceException
     */
    public void disableService( String service ) throws ServiceException {
        setServiceStatus( service, false );
    }
}
