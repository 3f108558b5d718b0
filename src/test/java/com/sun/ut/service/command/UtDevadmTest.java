/*
 * JUnit tests that run the real utdevadm command on the local machine. setUp disables all services
 * before each test, so every enable test starts from a disabled state. It then enables one
 * service, checks it, disables it and checks again. Each helper works on a fresh UtDevadm, so
 * fields set by one call never carry into the next.
 */
package com.sun.ut.service.command;

import com.sun.ut.service.ServiceException;

import junit.framework.TestCase;

/*
 * This is a test for UtDevadm class.
 *
*/
public class UtDevadmTest extends TestCase {
    
    /**
     * Matches the three names getServicesStatus recognises: serial, smart card and USB. A line for
     * any other service is dropped, and repeated lines for one name would each count.
     */
    private static final int MAX_DEVICE_COUNT = 3;
    
    /**
     * Runs before each test. disableService sends "all" through RemoteCommand to localhost, and a
     * failure throws here and fails the test before its body runs.
     */
    protected final void setUp() throws ServiceException {
        UtDevadm cmd = new UtDevadm();
        cmd.disableService( UtDevadm.ALL_SERVICES );
    }
    
    public void testGetDevicesStatus() throws ServiceException {
        UtDevadm cmd = new UtDevadm();
        
        Object[][] devices = cmd.getServicesStatus();

        assertTrue( "Exit code of utdevadm command is not zero!", cmd.getExitCode() == Task.SUCCESS_CODE );
	assertNotNull( "utdevadm returned null", devices );
        assertTrue( "Wrong devices number", devices.length == MAX_DEVICE_COUNT );
        
        System.out.println( cmd.getSyntax() );
        for( int i = 0; i < devices.length; i++) {
            Object[] info = devices[i];
            String serviceName = (String)info[0];
	    Boolean status = (Boolean)info[1];
            
            assertNotNull( "Invalid service name", serviceName );
            assertNotNull( "Invalid status", status );
            
            if( status.booleanValue() ) {
                System.out.println( serviceName + ": ENABLED" );
            } else {
                System.out.println( serviceName + ": DISABLED" );
            }
        }
    }
    
    public void testEnableSerialService() throws ServiceException {
        enableService( UtDevadm.SERIAL_SERVICE );
        
        assertTrue( isServiceEnabled( UtDevadm.SERIAL_SERVICE ));
        
        disableService( UtDevadm.SERIAL_SERVICE );

        // isServiceEnabled also returns false when no output line starts with the name, so this
        // holds both when the service is disabled and when it is absent from the output.
        assertFalse( isServiceEnabled( UtDevadm.SERIAL_SERVICE ));
    }
    
    public void testEnableSmartCardService() throws ServiceException {
        enableService( UtDevadm.SMARTCARD_SERVICE );
        
        assertTrue( isServiceEnabled( UtDevadm.SMARTCARD_SERVICE ));
        
        disableService( UtDevadm.SMARTCARD_SERVICE );
        assertFalse( isServiceEnabled( UtDevadm.SMARTCARD_SERVICE ));
    }
    
    public void testEnableUsbService() throws ServiceException {
        enableService( UtDevadm.USB_SERVICE );
        
        assertTrue( isServiceEnabled( UtDevadm.USB_SERVICE ));

        disableService( UtDevadm.USB_SERVICE );
        assertFalse( isServiceEnabled( UtDevadm.USB_SERVICE ));
    }
    
    protected boolean isServiceEnabled( String serviceName ) throws ServiceException {
        UtDevadm cmd = new UtDevadm();
        
        return cmd.isServiceEnabled( serviceName );
    }
    
    protected void enableService( String serviceName ) throws ServiceException {
        UtDevadm cmd = new UtDevadm();
        cmd.enableService( serviceName );
    }
    
    protected void disableService( String serviceName ) throws ServiceException {
        UtDevadm cmd = new UtDevadm();
        cmd.disableService( serviceName );
    }
}
