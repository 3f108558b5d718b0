/*
 * Extends a raw token with display helpers: an icon id and a localized label for its enabled
 * state, and a localized label for its session type.
 */
package com.sun.ut.console;

import com.sun.ut.service.Provider;
import com.sun.ut.service.RawToken;

/**
 * Wrapper for <code>RawToken</code> which adds several convenience 
 * localization methods.
 */
public class RawTokenWrapper extends RawToken {

    /**
     * Constructs <code>RawTokenWrapper</code>
     *
     * @param token instance of <code>RawToken</code>
     */
    public RawTokenWrapper(RawToken token) {
        super(token);
    }

    /**
     * Returns theme image names, not localized text: enabled maps to the OK icon and disabled to
     * the down alarm icon.
     */
    public String getStatusIcon() {
        if (isEnabled())
            return "ALERT_OK_SMALL";
        else
            return "ALARM_DOWN_MEDIUM";
    }

    public String getStatus() {
        if (isEnabled())
            return I18N.getResource("tokens_enabled_label");
        else
            return I18N.getResource("tokens_disabled_label");
   }

    public String getSessionTypeDescription() {
        String type;

        // Only the kiosk and regular session type constants get their own labels; any other value
        // falls to the default label.
        switch(getSessionType()) {
            case Provider.SESSTYPE_KIOSK:
                type = I18N.getResource("tokens_session_type_kiosk");
                break;
            case Provider.SESSTYPE_REGULAR:
                type = I18N.getResource("tokens_session_type_regular");
                break;
            default:
                type = I18N.getResource("tokens_session_type_default");
                break;
        }
        
        return type;
    }

}
