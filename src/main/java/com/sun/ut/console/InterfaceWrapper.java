package com.sun.ut.console;

import com.sun.ut.service.Interface;

/**
 * Wrapper for network interfaces and Interconnects.  The class extends
 * <code>Interface</code> and adds localization methods.
 */
public class InterfaceWrapper extends Interface {

    /**
     * Constructs <code>InterfaceWrapper</code>
     *
     * @param interfaceInfo instance of <code>Interface</code>
     */
    public InterfaceWrapper(Interface interfaceInfo) {
        super(interfaceInfo);
    }
    
    /**
     * Retrieves status of the network interface in the user's locale.  
     */
    public String getStatus() {
        // The label is chosen from the up flag only; there is no separate unknown state.
        if (isUp())
            return I18N.getResource("network_status_up");
        else
            return I18N.getResource("network_status_down");
    }

    /**
     * Retrieves type of the network interface in the user's locale.  
     */
    public String getType() {
        // Anything that is not an interconnect is labelled as a LAN.
        if (isInterconnect())
            return I18N.getResource("network_type_interconnect");
        else
            return I18N.getResource("network_type_lan");
    }

}
