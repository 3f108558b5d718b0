/*
 * Wraps a kiosk application record and turns its raw type and mode strings into labels from the
 * user's locale bundle.
 */
package com.sun.ut.console;

import com.sun.ut.service.KioskApplication;

public class KioskApplicationWrapper extends KioskApplication {

    public KioskApplicationWrapper(KioskApplication application) {
        super(application);
    }

    public String getTypeLabel() {
        // Only the exact, case-sensitive value "exec" gets the executable label; every other type
        // string gets the descriptor label.
        if (getType().equals("exec"))
            return I18N.getResource("kiosk_type_executable");
        else 
            return I18N.getResource("kiosk_type_descriptor");
    }

    public String getModeLabel() {
        if (getMode().equals("auto"))
            return I18N.getResource("kiosk_mode_auto");
        else if (getMode().equals("critical"))
            return I18N.getResource("kiosk_mode_critical");
        else
            return I18N.getResource("kiosk_mode_user");
    }

}
