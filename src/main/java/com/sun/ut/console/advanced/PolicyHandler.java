package com.sun.ut.console.advanced;

import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.I18N;
import com.sun.ut.service.Policy;
import com.sun.ut.service.ServiceException;
import com.sun.web.ui.model.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>PolicyHandler</code> is the view handler for viewing and 
 * modifying the policy for the authentication server.
 */
public class PolicyHandler extends BaseHandler { 
    
    ////////////////////////////////////////////////////////////////////////////
    // Static Members
    
    private static final int ACCESS_NONE         = 0;
    /**
     * These codes double as the option values offered by getAccessOptions and the values the
     * setters accept.
     */
    private static final int ACCESS_ALL_USERS    = 1;
    private static final int ACCESS_REGISTERED_USERS  = 2;
    /**
     * Used only to size the options list; keep it equal to the number of options added there.
     */
    private static final int NUMBER_ACCESS_OPTIONS    = 3;
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Members
    
    private boolean kioskConfigured = false;
    
    /**
     * The smart card access. Can be
     * ACCESS_NONE, ACCESS_ALL_USERS, or ACCESS_REGISTERED_USERS.
     */
    private int smartCardAccess   = ACCESS_NONE;
    
    /**
     * <code>true</code> if the smart card softclient is enabled.
     */
    private boolean smartCardSoftclientEnabled = false;
    
    /**
     * <code>true</code> if the smart card kiosk is enabled.
     */
    private boolean smartCardKiosk      = false;
    
    /**
     * The default access for non-smart cards.
     */
    private int nonSmartCardAccess    = ACCESS_NONE;
    
    /**
     * <code>true</code> if the non-smart card softclient is enabled.
     */
    private boolean nonSmartCardSoftclientEnabled = false;
    
    /**
     * <code>true</code> if the non-smart card kiosk is enabled.
     */
    private boolean nonSmartCardKiosk     = false;
    
    /**
     * <code>true</code> if NSCM is supported.
     */
    private boolean nscmSupported = false;
    
    /**
     * <code>true</code> if NSCM is enabled.
     */
    private boolean nscmEnabled = false;
    
    /**
     * <code>true</code> if NSCM exit is allowed.
     */
    private boolean nscmExitAllowed = false;
    
    /**
     * <code>true</code> if self registration from the user panel is enabled 
     * for smart cards.
     */
    private boolean smartCardSelfRegistration = false;
    
    /**
     * <code>true</code> if self registration from the user panel is enabled 
     * for non-smart cards.  
     */
    private boolean nonSmartCardSelfRegistration = false;
    
    /**
     * <code>true</code> if unix authentication is enabled for smart cards.
     */
    private boolean cardUnixAuthentication  = false;
    
    /**
     * <code>true</code> if unix authentication is enabled for non-smart cards.
     */
    private boolean nonCardUnixAuthentication  = false;
    
    /**
     * <code>true</code> if the client auth confirm is enabled.
     */
    private boolean clientAuthConfirmRequired = false;
    
    /**
     * <code>true</code> if the multihead support is enabled.
     */
    private boolean multiheadEnabled    = false;
    
     /**
     * <code>true</code> if the direct session access is enabled.
     */
    private boolean directSessionAccessEnabled    = false;
    
    /**
     * Default access options.
     */
    private ArrayList accessOptions;
    
    /**
     * The Policy. 
     */
    private Policy policy;
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    
    /**
     * Constructs a new <code>PolicyHandler</code>.
     */
    public PolicyHandler() {
        // Any ServiceException leaves the rest of the fields at their defaults and leaves policy
        // null, so a later modify() saves nothing.
        try {
            kioskConfigured = getProvider().isKioskConfigured();
            nscmSupported = getProvider().isNscmSupported();
            policy = getProvider().getPolicy();
            
            cardUnixAuthentication = policy.isUnixAuthenticationRequired();
            // The policy holds a single unix authentication flag, so both card kinds start from
            // the same value.
            nonCardUnixAuthentication = cardUnixAuthentication;
            nscmEnabled = policy.isNscmEnabled();
            nscmExitAllowed = policy.isNscmExitAllowed();
            clientAuthConfirmRequired = policy.isClientAuthConfirmRequired();
            multiheadEnabled = policy.isMultiheadEnabled();
            directSessionAccessEnabled = policy.isDirectSessionAccessEnabled();
            
            // Each policy string uses "both", "card" or "pseudo"; null or any other value leaves
            // both flags false.
            String kioskMode = policy.getKioskMode();
            if (kioskMode != null)
            {
                if (kioskMode.equals("both"))
                {
                    smartCardKiosk = true;
                    nonSmartCardKiosk = true;
                }
                else if (kioskMode.equals("card"))
                    smartCardKiosk = true;
                else if (kioskMode.equals("pseudo"))
                    nonSmartCardKiosk = true;
            }
            
            String softclientAccess = policy.getSoftclientAccess();
            if (softclientAccess != null)
            {
                if (softclientAccess.equals("both"))
                {
                    smartCardSoftclientEnabled = true;
                    nonSmartCardSoftclientEnabled = true;
                }
                else if (softclientAccess.equals("card"))
                    smartCardSoftclientEnabled = true;
                else if (softclientAccess.equals("pseudo"))
                    nonSmartCardSoftclientEnabled = true;
            }

            String registeredAccess = policy.getRegisteredTokensAccess();
            if (registeredAccess != null)
            {
                if (registeredAccess.equals("both"))
                {
                    smartCardAccess = ACCESS_REGISTERED_USERS;
                    nonSmartCardAccess = ACCESS_REGISTERED_USERS;
                }
                else if (registeredAccess.equals("card"))
                    smartCardAccess = ACCESS_REGISTERED_USERS;
                else if (registeredAccess.equals("pseudo"))
                    nonSmartCardAccess = ACCESS_REGISTERED_USERS;
            }

            // Unregistered access is read after registered access so that ACCESS_ALL_USERS
            // overrides ACCESS_REGISTERED_USERS when both are set for a card kind.
            String unregisteredAccess = policy.getUnregisteredTokensAccess();
            if (unregisteredAccess != null)
            {
                if (unregisteredAccess.equals("both"))
                {
                    smartCardAccess = ACCESS_ALL_USERS;
                    nonSmartCardAccess = ACCESS_ALL_USERS;
                }
                else if (unregisteredAccess.equals("card"))
                    smartCardAccess = ACCESS_ALL_USERS;
                else if (unregisteredAccess.equals("pseudo"))
                    nonSmartCardAccess = ACCESS_ALL_USERS;
            }

            String selfRegistrationAccess = policy.getSelfRegisteredTokensAccess();
            if (selfRegistrationAccess != null)
            {
                if (selfRegistrationAccess.equals("both"))
                {
                    smartCardSelfRegistration = true;
                    nonSmartCardSelfRegistration = true;
                }
                else if (selfRegistrationAccess.equals("card"))
                    smartCardSelfRegistration = true;
                else if (selfRegistrationAccess.equals("pseudo"))
                    nonSmartCardSelfRegistration = true;
            }
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error("policy_alert_get", se);
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Public Methods
    
    /**
     * Saves the policy settings to the authentication server.
     * @return The navigation string.
     */
    public String modify() {
        if (policy == null) {
            return "success";
        }
        // Each pair of per-card flags collapses back to "both", "card", "pseudo" or null, the same
        // strings the constructor parses.
        try {
            
            // set up the kiosk mode
            if (smartCardKiosk && nonSmartCardKiosk)
            {
                policy.setKioskMode("both");
            }
            else if (smartCardKiosk)
            {
                policy.setKioskMode("card");
            }
            else if (nonSmartCardKiosk)
            {
                policy.setKioskMode("pseudo");
            }
            else
            {
                policy.setKioskMode(null);
            }
            
            // set up the softclient
            if (smartCardSoftclientEnabled && nonSmartCardSoftclientEnabled)
            {
                policy.setSoftclientAccess("both");
            }
            else if (smartCardSoftclientEnabled)
            {
                policy.setSoftclientAccess("card");
            }
            else if (nonSmartCardSoftclientEnabled)
            {
                policy.setSoftclientAccess("pseudo");
            }
            else
            {
                policy.setSoftclientAccess(null);
            }
            
            // set up the self registration
            if (smartCardSelfRegistration && nonSmartCardSelfRegistration)
            {
                policy.setSelfRegisteredTokensAccess("both");
                policy.setUnixAuthentication(nonCardUnixAuthentication);
            }
            else if (smartCardSelfRegistration)
            {
                policy.setSelfRegisteredTokensAccess("card");
                policy.setUnixAuthentication(cardUnixAuthentication);
            }
            else if (nonSmartCardSelfRegistration)
            {
                policy.setSelfRegisteredTokensAccess("pseudo");
                policy.setUnixAuthentication(nonCardUnixAuthentication);
            }
            else
            {
                policy.setSelfRegisteredTokensAccess(null);
                // always set if self registration is off
                policy.setUnixAuthentication(true);
            }
            
            // set up the registered access
            if (smartCardAccess == ACCESS_REGISTERED_USERS && 
                nonSmartCardAccess == ACCESS_REGISTERED_USERS)
            {
                policy.setRegisteredTokensAccess("both");
            }
            else if (smartCardAccess == ACCESS_REGISTERED_USERS)
            {
                policy.setRegisteredTokensAccess("card");
            }
            else if (nonSmartCardAccess == ACCESS_REGISTERED_USERS)
            {
                policy.setRegisteredTokensAccess("pseudo");
            }
            else
            {
                policy.setRegisteredTokensAccess(null);
            }
               
            // set up the unregistered access
            if (smartCardAccess == ACCESS_ALL_USERS && 
                nonSmartCardAccess == ACCESS_ALL_USERS)
            {
                policy.setUnregisteredTokensAccess("both");
            }
            else if (smartCardAccess == ACCESS_ALL_USERS)
            {
                policy.setUnregisteredTokensAccess("card");
            }
            else if (nonSmartCardAccess == ACCESS_ALL_USERS)
            {
                policy.setUnregisteredTokensAccess("pseudo");
            }
            else
            {
                policy.setUnregisteredTokensAccess(null);
            }
            
            policy.setClientAuthConfirmRequired(clientAuthConfirmRequired);
            // handle the direct session access
            policy.setDirectSessionAccess(directSessionAccessEnabled);
            policy.setMultihead(multiheadEnabled);
            
            // handle nscm
            policy.setNscm(nscmEnabled);
            if (nscmEnabled)
                policy.setNscmExit(nscmExitAllowed);
            else
                // exit is allowed whenever nscm is disabled
                policy.setNscmExit(true);
                
            // The policy content is captured before the save and passed as the audit argument.
            String[] args = {
                policy.getContent()
            };
            getProvider().modifyPolicy(policy);
            // The restart flag and the audit event follow a successful save only; on failure only
            // the error is reported.
            getNotification().setRestartRequired(true);
            getStatusMessage().restartRequired();
            
            getAuditService().publishEvent(
                "Admin", "policy_changed", args, 0);
            
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error("policy_alert_modify", se);
        }
        // "success" is returned even when the save failed; the failure shows only in the status
        // message.
        return "success";
    }
    
    /**
     * Returns a <code>List</code> of access options.
     * @return The <code>List</code> of access options.
     */
    public List getAccessOptions() {
        // The options are built once per handler and reused; their order sets the order shown to
        // the user.
        if (accessOptions == null) {
            Option none = new Option(
                new Integer(ACCESS_NONE),
                I18N.getResource("policy_access_none"));
            none.setTooltip(I18N.getResource("policy_access_tooltip_none"));
                
            Option all = new Option(
                new Integer(ACCESS_ALL_USERS),
                I18N.getResource("policy_access_all_users"));
            all.setTooltip(I18N.getResource("policy_access_tooltip_all"));
            
            Option registered = new Option(
                new Integer(ACCESS_REGISTERED_USERS), 
                I18N.getResource("policy_access_registered_users"));
            registered.setTooltip(
                I18N.getResource("policy_access_tooltip_registered"));
             
            accessOptions = new ArrayList(NUMBER_ACCESS_OPTIONS);
            accessOptions.add(none);
            accessOptions.add(all);
            accessOptions.add(registered);
        }
        return accessOptions;
    }
    
    /**
     * Returns <code>true</code> if kiosk is configured.
     * @return <code>true</code> if kiosk is configured.
     */
    public boolean isKioskConfigured() {
        return kioskConfigured;
    }
    
    /**
     * Returns <code>true</code> if nscm is supported.
     * @return <code>true</code> if nscm is supported.
     */
    public boolean isNscmSupported() {
        return nscmSupported;
    }
    
    /**
     * Returns the smart card access. Can be ACCESS_NONE, 
     * ACCESS_ALL_USERS, or ACCESS_REGISTERED_USERS.
     * @return The smart card access.
     */
    public int getSmartCardAccess() {
        return smartCardAccess;
    }
    
    /**
     * Sets the smart card access. Can be ACCESS_NONE, 
     * ACCESS_ALL_USERS, or ACCESS_REGISTERED_USERS.
     * @param value The smart card access.
     */
    public void setSmartCardAccess(int value) {
        smartCardAccess = value;
    }
    
    /**
     * Returns <code>true</code> if the smart card softclient 
     * is enabled.
     * @return <code>true</code> if the smart card softclient 
     * is enabled.
     */
    public boolean isSmartCardSoftclientEnabled() {
        return smartCardSoftclientEnabled;
    }
    
    /**
     * Sets if the smart card softclient is enabled.
     * @param enabled <code>true</code> to enable the
     * smart card softclient.
     */
    public void setSmartCardSoftclientEnabled(boolean enabled) {
        smartCardSoftclientEnabled = enabled;
    }
    
    /**
     * Returns <code>true</code> if the smart card kiosk is enabled.
     * @return <code>true</code> if the smart card kiosk is enabled.
     */
    public boolean isSmartCardKiosk() {
        return smartCardKiosk;
    }
    
    /**
     * Sets if the smart card kiosk is enabled.
     * @param enabled <code>true</code> to enable the smart card kiosk.
     */
    public void setSmartCardKiosk(boolean enabled) {
        smartCardKiosk = enabled;
    }
    
    /**
     * Returns the non-smart card access. Can be ACCESS_NONE, 
     * ACCESS_ALL_USERS, or ACCESS_REGISTERED_USERS.
     * @return The non-smart card access.
     */
    public int getNonSmartCardAccess() {
        return nonSmartCardAccess;
    }
    
    /**
     * Sets the non-smart card access. Can be ACCESS_NONE, 
     * ACCESS_ALL_USERS, or ACCESS_REGISTERED_USERS.
     * @param value The non-smart card access.
     */
    public void setNonSmartCardAccess(int value) {
        nonSmartCardAccess = value;
    }
    
    /**
     * Returns <code>true</code> if the non-smart card softclient 
     * is enabled.
     * @return <code>true</code> if the non-smart card softclient 
     * is enabled.
     */
    public boolean isNonSmartCardSoftclientEnabled() {
        return nonSmartCardSoftclientEnabled;
    }
    
    /**
     * Sets if the non-smart card softclient is enabled.
     * @param enabled <code>true</code> to enable the non-smart card softclient.
     */
    public void setNonSmartCardSoftclientEnabled(boolean enabled) {
        nonSmartCardSoftclientEnabled = enabled;
    }
    
    /**
     * Returns <code>true</code> if the non-smart card kiosk is enabled.
     * @return <code>true</code> if the non-smart card kiosk is enabled.
     */
    public boolean isNonSmartCardKiosk() {
        return nonSmartCardKiosk;
    }
    
    /**
     * Sets if the non smart card kiosk is enabled.
     * @param enabled <code>true</code> to enable the non smart card kiosk.
     */
    public void setNonSmartCardKiosk(boolean enabled) {
        nonSmartCardKiosk = enabled;
    }
    
    /**
     * Returns <code>true</code> if NSCM is enabled.
     * @return <code>true</code> if NSCM is enabled.
     */
    public boolean isNscmEnabled() {
        return nscmEnabled;
    }
    
    /**
     * Sets if NSCM is enabled.
     * @param enabled <code>true</code> to enable NSCM.
     */
    public void setNscmEnabled(boolean enabled) {
        nscmEnabled = enabled;
    }
    
    /**
     * Returns <code>true</code> if NSCM exit is allowed.
     * @return <code>true</code> if NSCM exit is allowed.
     */
    public boolean isNscmExitAllowed() {
        return nscmExitAllowed;
    }
    
    /**
     * Sets if NSCM exit is allowed.
     * @param enabled <code>true</code> to allow NSCM exit.
     */
    public void setNscmExitAllowed(boolean enabled) {
        nscmExitAllowed = enabled;
    }
    
    /**
     * Returns <code>true</code> if self registration is enabled for smart cards.
     * @return <code>true</code> if self registration is enabled for smart cards.
     */
    public boolean isSmartCardSelfRegistration() {
        return smartCardSelfRegistration;
    }
    
    /**
     * Sets if the self registration is enabled for smart cards.
     * @param enabled <code>true</code> to enable self registration for smart 
     * cards.
     */
    public void setSmartCardSelfRegistration(boolean enabled) {
        smartCardSelfRegistration = enabled;
    }
    
    /**
     * Returns <code>true</code> if self registration is enabled for non smart cards.
     * @return <code>true</code> if self registration is enabled for non smart cards.
     */
    public boolean isNonSmartCardSelfRegistration() {
        return nonSmartCardSelfRegistration;
    }
    
    /**
     * Sets if the self registration is enabled for non smart cards.
     * @param enabled <code>true</code> to enable self registration for non smart 
     * cards.
     */
    public void setNonSmartCardSelfRegistration(boolean enabled) {
        nonSmartCardSelfRegistration = enabled;
    }
    
    /**
     * Returns <code>true</code> if unix authentication is required for 
     * smart cards.
     * @return <code>true</code> if unix authentication is required for 
     * smart cards.
     */
    public boolean isCardUnixAuthentication() {
        return cardUnixAuthentication;
    }
    
    /**
     * Sets if the unix authentication is required for smart cards.
     * @param enabled <code>true</code> to enable unix authentication for smart 
     * cards.
     */
    public void setCardUnixAuthentication(boolean enabled) {
        cardUnixAuthentication = enabled;
    }
    
     /**
     * Returns <code>true</code> if unix authentication is required for 
     * non smart cards.
     * @return <code>true</code> if unix authentication is required for 
     * non smart cards.
     */
    public boolean isNonCardUnixAuthentication() {
        return nonCardUnixAuthentication;
    }
    
    /**
     * Sets if the unix authentication is required for non smart cards.
     * @param enabled <code>true</code> to enable unix authentication for non smart 
     * cards.
     */
    public void setNonCardUnixAuthentication(boolean enabled) {
        nonCardUnixAuthentication = enabled;
    }
    
    /**
     * Gets whether user confirmation is required for client authentication.
     * @return <code>true</code> if user confirmation is required for client 
     * authentication, or <code>false</code> otherwise.
     */
    public boolean isClientAuthConfirmRequired() {
        return clientAuthConfirmRequired;
    }
    
    /**
     * Sets whether user confirmation is required for client authentication.
     * @param required <code>true</code> if confirmation is required for 
     * client authentication, or <code>false</code> otherwise.
     */
    public void setClientAuthConfirmRequired(boolean required) {
        clientAuthConfirmRequired = required;
    }
    
    /**
     * Gets whether multihead is enabled.
     * @return <code>true</code> if multihead is enabled, or <code>false</code> 
     * otherwise.
     */
    public boolean isMultiheadEnabled() {
        return multiheadEnabled;
    }
    
    /**
     * Sets whether multihead is enabled.
     * @param enabled <code>true</code> if multihead is enabled, or 
     * <code>false</code> otherwise.
     */
    public void setMultiheadEnabled(boolean enabled) {
        multiheadEnabled = enabled;
    }
    
    /**
     * Gets whether direct session access is enabled.
     * @return <code>true</code> if direct session access is enabled, or <code>false</code> 
     * otherwise.
     */
    public boolean isDirectSessionAccessEnabled() {
        return directSessionAccessEnabled;
    }
    
    /**
     * Sets whether direct session access is enabled.
     * @param enabled <code>true</code> if direct session access is enabled, or 
     * <code>false</code> otherwise.
     */
    public void setDirectSessionAccessEnabled(boolean enabled) {
        directSessionAccessEnabled = enabled;
    }
}
