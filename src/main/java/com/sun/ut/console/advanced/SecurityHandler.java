package com.sun.ut.console.advanced;

import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.I18N;
import com.sun.ut.service.Devices;
import com.sun.ut.service.Security;
import com.sun.ut.service.ServiceException;
import com.sun.web.ui.model.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>SecurityHandler</code> is the view handler for viewing and 
 * modifying the security settings for the authentication server.
 */
public class SecurityHandler extends BaseHandler {

    
    ////////////////////////////////////////////////////////////////////////////
    // Members
    
    /**
     * Encryption mode options.
     */
    private ArrayList encryptionModeOptions;
    
    /**
     * Client mode options.
     */
    private ArrayList clientModeOptions;
    
    /**
     * Security.
     */
    private Security security;
    
    /**
     * Devices.
     */
    private Devices devices;
    
    /**
     * Whether the devices lookup failed and an empty Devices stands in.
     */
    private boolean devicesPlaceholder;
    
     
    ////////////////////////////////////////////////////////////////////////////
    // Constructors

    /**
     * Constructs a new <code>SecurityHandler</code>.
     */
    public SecurityHandler() {
        // Both are loaded up front so the view has values to bind; a failed security lookup leaves
        // it null, while devices fall back to an empty Devices. Either failure stops modify().
        getSecurity();
        getDevices();
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Access Methods
    
    /**
     * Returns the <code>Security</code>.
     * @return The <code>Security</code>.
     */
    public Security getSecurity() {
        if (security == null) {
            try {
                security = getProvider().getSecurity();
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error("security_alert_get", se);
            }
        }
        return security;
    }
    
    /**
     * Returns the <code>Devices</code>.
     * @return The <code>Devices</code>.
     */
    public Devices getDevices() {
        if (devices == null) {
            try {
                devices = getProvider().getDevices();
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error("devices_alert_get", se);
                // An empty Devices stands in on failure so the page can still render.
                devices = new Devices();
                devicesPlaceholder = true;
            }
        }
        return devices;
    }
    
    /**
     * Returns the <code>List</code> of encryption mode options.
     * @return The <code>List</code> of encryption mode options.
     */
    public List getEncryptionModeOptions() {
        if (encryptionModeOptions == null) {
            encryptionModeOptions = new ArrayList();
            
            // 0 = soft, 1 = hard
            Option soft = new Option(
                new Integer(0),
                I18N.getResource("security_mode_soft"));
            soft.setTooltip(
                I18N.getResource("security_mode_soft_encryption_tooltip"));
                
            Option hard = new Option(
                new Integer(1),
                I18N.getResource("security_mode_hard"));
            hard.setTooltip(
                I18N.getResource("security_mode_hard_encryption_tooltip"));
                
            encryptionModeOptions.add(soft);
            encryptionModeOptions.add(hard);
        }
        return encryptionModeOptions;
    }
    
    /**
     * Returns the <code>List</code> of client mode options.
     * @return The <code>List</code> of client mode options.
     */
    public List getClientModeOptions() {
        if (clientModeOptions == null) {
            clientModeOptions = new ArrayList();
            // 0 = soft, 1 = hard
            Option soft = new Option(
                new Integer(0),
                I18N.getResource("security_mode_soft"));
            soft.setTooltip(I18N.getResource("security_mode_soft_client_tooltip"));
                
            Option hard = new Option(
                new Integer(1),
                I18N.getResource("security_mode_hard"));
            hard.setTooltip(I18N.getResource("security_mode_hard_client_tooltip"));
            
            clientModeOptions.add(soft);
            clientModeOptions.add(hard);
        }
        return clientModeOptions;
    }
    

    ////////////////////////////////////////////////////////////////////////////
    // Public Methods

    /**
     * Saves the security and device settings.
     * @return The navigation string.
     */
    public String modify() {
        // A failed lookup has already been reported; nothing is saved over the stored settings.
        if (security == null || devicesPlaceholder) {
            return "success";
        }
        try {
            // The change check must run before the save, since it compares against the stored
            // devices.
            boolean deviceChanges = hasDevicesChanges();
            if (deviceChanges) {
                getProvider().saveDevices(devices);
            }
            
            getProvider().saveSecurity(security);
             
            // Device changes call for a cold restart; security-only changes call for an ordinary
            // restart.
            if (deviceChanges) {
                getNotification().setColdRestartRequired(true);
                getStatusMessage().coldRestartRequired();
            } else {
                getNotification().setRestartRequired(true);
                getStatusMessage().restartRequired();
            }
            
            getAuditService().publishEvent(                
                "Security", 
                "security_updated", 
                getAuditValues(security, devices),
                0);
            
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error("security_alert_save", se);
        }
        return "success";
    }
    
    /**
     * Returns <code>true</code> if the devices have been changed.
     * @return <code>true</code> if the devices have been changed.
     */
    private boolean hasDevicesChanges() throws ServiceException {
        // Only the serial, internal reader and USB flags are compared; other device fields do not
        // trigger a cold restart.
        Devices old = getProvider().getDevices();
        return ((old.isInternalSerialEnabled() != 
            devices.isInternalSerialEnabled()) ||
            (old.isInternalSmartCardReaderEnabled() != 
            devices.isInternalSmartCardReaderEnabled()) ||
            (old.isUsbEnabled() != 
            devices.isUsbEnabled()));
    }
    
    /**
     * Returns an array of audit configuration values.
     * @return An array of audit configuration values.
     */
    private String[] getAuditValues(Security sec, Devices devs) {        
        boolean upEnc = sec.isEncUp();
        boolean downEnc = sec.isEncDown();
        boolean isAuthDown = sec.isAuthDown();
        boolean isAuthUp = sec.isAuthUp();
        int encryptionMode = sec.getEncryptionMode();
        int clientMode = sec.getClientMode();
        boolean serialPort = devs.isInternalSerialEnabled();
        boolean reader = devs.isInternalSmartCardReaderEnabled();
        boolean usb = devs.isUsbEnabled();
        
        String upEncValue = "disabled";
        String downEncValue = "disabled";
        String isAuthDownValue = "disabled";
        String isAuthUpValue = "disabled";
        String encryptionModeValue = "soft";
        String clientModeValue = "soft";
        String serialPortValue = "disabled";
        String readerValue = "disabled";
        String usbValue = "disabled";
        
        if (upEnc)
            upEncValue = "enabled";
        
        if (downEnc)
            downEncValue = "enabled";
        
        if (isAuthDown)
            isAuthDownValue = "enabled";
            
        if (isAuthUp)
            isAuthUpValue = "enabled";
        
        // Mode 1 is "hard"; any other value, including 0, is reported as "soft", matching the 0/1
        // option values.
        if (encryptionMode == Security.MODE_HARD)
            encryptionModeValue = "hard";
        
        if (clientMode == Security.MODE_HARD)
            clientModeValue = "hard";
            
        if (serialPort)
            serialPortValue = "enabled";
            
        if (reader)
            readerValue = "enabled";
        
        if (usb)
            usbValue = "enabled";
        
        // The order of these values is positional for the audit message; the auth-up value sits
        // after the encryption mode, not beside auth-down.
        String[] args = {
            upEncValue, 
            downEncValue, 
            isAuthDownValue,
            encryptionModeValue, 
            isAuthUpValue, 
            clientModeValue,
            serialPortValue, 
            readerValue, 
            usbValue
        };
        return args;
    }
}
