package com.sun.ut.console.advanced;

import com.sun.data.provider.RowKey;
import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.Context;
import com.sun.ut.console.I18N;
import com.sun.ut.console.KioskApplicationWrapper;
import com.sun.ut.console.SelectHelper;
import com.sun.ut.service.Kiosk;
import com.sun.ut.service.KioskApplication;
import com.sun.ut.service.KioskDescriptor;
import com.sun.ut.service.ServiceException;
import com.sun.web.ui.component.TableRowGroup;
import com.sun.web.ui.model.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This handler is used with the Kiosk service.
 */

public class KioskHandler extends BaseHandler {
    private static final int MODE_OPTION_NUMBER = 3;
    private static final String DELETE_ACTION = "DeleteAction";
    
    // Fields to express the state of the service
    private boolean sessionDescriptorsInstalled, configured, installed, notSaved, kioskBroken, deleteAlert;
    private String kioskBrokenSummary;
    private Kiosk kiosk;
    private KioskApplication selectedApplication;
    
    // Fields for the settings
    private Option[] sessionOptions;
    
    // Fields for a new application
    private boolean predefined = true, custom = false;
    private Option[] applicationOptions, typeOptions, modeOptions;
    private String session, hiddenKiosk, application, path, type = "desc", mode = "user", args;
    private File selectedPath;
    
    // Fields to manage the Applications table
    private TableRowGroup tableRowGroup;
    private SelectHelper selectHelper = new SelectHelper("#{kioskRowGroup.tableRow}");
    
    /**
     * Creates a new instance of the KioskHandler and calls getKiosk() to initialize the state
     * of the service and the fields.
     */
    public KioskHandler() {
        // Fill the options lists and the select settings of the service when they exist
        typeOptions = new Option[2];
        typeOptions[0] = new Option("desc", I18N.getResource("kiosk_type_descriptor"));
        typeOptions[0].setTooltip(I18N.getResource("kiosk_type_descriptor_tooltip"));
        typeOptions[1] = new Option("exec", I18N.getResource("kiosk_type_executable"));
        typeOptions[1].setTooltip(I18N.getResource("kiosk_type_executable_tooltip"));
        modeOptions = new Option[MODE_OPTION_NUMBER];
        modeOptions[0] = new Option("user", I18N.getResource("kiosk_mode_user") +
                                            " - " + I18N.getResource("kiosk_mode_user_help"));
        modeOptions[0].setTooltip(I18N.getResource("kiosk_mode_user_tooltip"));
        modeOptions[1] = new Option("auto", I18N.getResource("kiosk_mode_auto") +
                                            " - " + I18N.getResource("kiosk_mode_auto_help"));
        modeOptions[1].setTooltip(I18N.getResource("kiosk_mode_auto_tooltip"));
        modeOptions[2] = new Option("critical", I18N.getResource("kiosk_mode_critical") +
                                             " - " + I18N.getResource("kiosk_mode_critical_help"));
        modeOptions[2].setTooltip(I18N.getResource("kiosk_mode_critical_tooltip"));
        getKiosk();
    }
    
    /**
     * @return whether the Kiosk is installed
     */
    public boolean isInstalled() {
        return installed;
    }
    
    /**
     * @return whether the Kiosk is configured
     */
    public boolean isConfigured() {
        return configured;
    }
    
    /**
     * @return whether the Kiosk session descriptors are installed.
     */
    public boolean isSessionDescriptorsInstalled() {
        return sessionDescriptorsInstalled;
    }
    
    /**
     * @return whether the Kiosk configuration is not saved.
     */
    public boolean isNotSaved() {
        return notSaved;
    }
    
    /**
     * @return whether figuring out the state of the Kiosk failed for some other reason.
     */
    public boolean isKioskBroken() {
        return kioskBroken;
    }
    
    /**
     * @return the alert message for the current state.
     */
    public String getAlert() {
        String alert = "";
        // The checks run in a fixed priority, so only the first failing condition produces an
        // alert. For example, an uninstalled Kiosk hides every later alert. getAlertSummary() must
        // keep the same order.
        if (!installed) {
            alert = I18N.getResource("kiosk_not_installed_alert");
        } else if (!sessionDescriptorsInstalled) {
            alert = I18N.getResource("kiosk_no_descriptors_alert");
        }else if (!configured) {
            alert = I18N.getResource("kiosk_unconfigured_alert");
        } else if (deleteAlert) {
            alert = I18N.getResource("kiosk_alert_delete_warn");
        } else if (notSaved) {
            alert = I18N.getResource("kiosk_no_settings_alert");
        } else if (kioskBroken) {
            alert = I18N.getResource("kiosk_alert_get");
        }
        return alert;
    }
    
    /**
     * @return the alert message summary for the current state.
     */
    public String getAlertSummary() {
        String summary = "";
        if (!installed) {
            summary = I18N.getResource("kiosk_not_installed_summary");
        } else if (!sessionDescriptorsInstalled) {
            summary = I18N.getResource("kiosk_no_descriptors_summary");  
        }else if (!configured) {
            summary = I18N.getResource("kiosk_unconfigured_summary");  
        } else if (deleteAlert) {
            summary = I18N.getResource("kiosk_alert_restart_required");
            summary += "<br>";
            summary += I18N.getResource("kiosk_new_settings_summary");
        } else if (notSaved) {
            summary = I18N.getResource("kiosk_no_settings_summary");  
        } else if (kioskBroken) {
            // Without a specific summary, only the generic unstable-state text is shown, with no
            // leading line break.
            if (kioskBrokenSummary != null) {
                summary = kioskBrokenSummary;
                summary += "<br>";
            }
            summary += I18N.getResource("kiosk_unstable_state_summary");
        }
        return summary;
    }
    
    /**
     * @return whether to render the alert for the current state
     */
    public boolean isAlertRendered() {
        // Must stay in step with the conditions tested in getAlert(), so the alert is rendered
        // exactly when a message exists.
        return (!installed || !sessionDescriptorsInstalled || !configured ||
                deleteAlert || notSaved || kioskBroken);
    }
    
    /**
     * @return whether to render the edit button for the current state.
     */
    public boolean isEditButtonRendered() {
        return installed && sessionDescriptorsInstalled && configured;
    }
    
    /**
     * Makes sure that the Kiosk local variable is initialized.
     * @return the Kiosk
     */
    public Kiosk getKiosk() {
        // The lookup runs only while kiosk is null, so deleteApplication() setting it to null
        // forces a fresh read of every state flag on the next call. If the service is not
        // installed, the method returns null and every flag keeps its default of false.
        if (kiosk == null && getProvider().isKioskInstalled()) {
            installed = true;
            // Placeholder descriptor with every field empty, used when no session descriptor is
            // installed, so the default Kiosk is never built without one.
            KioskDescriptor sessionDescriptor = new KioskDescriptor(null, null, false, null, null, null);
            List sessionDescriptors = getProvider().getKioskSessionDescriptors();
            if (sessionDescriptors != null && sessionDescriptors.size() > 0) {
                sessionDescriptorsInstalled = true;
                // The first installed session descriptor becomes the default session for a new,
                // unsaved Kiosk.
                sessionDescriptor = (KioskDescriptor)sessionDescriptors.get(0);
            }
            // Initialize the Kiosk
            kiosk = new Kiosk(sessionDescriptor, "12000", null, null, null, null, null, null, null);
            // If it exists, use the saved one
            try {
                if (getProvider().isKioskConfigured()) {
                    configured = true;
                    // The saved Kiosk replaces the default only when a session descriptor exists.
                    // Otherwise the page keeps the placeholder and the alert reports the missing
                    // descriptors.
                    if (sessionDescriptorsInstalled) {
                        kiosk = getProvider().getKiosk();
                    }
                }
            } catch (ServiceException se) {
                // Error code -4: the settings are not saved
                if (se.getErrorCode() == ServiceException.UT_NOTFOUND) {
                    // Error code -4 does not count as a broken state. It only flags the
                    // configuration as unsaved.
                    notSaved = true;
                    // Last action was a delete, so show the delete warning
                    String deleteAction = (String)Context.getSessionAttribute(DELETE_ACTION);
                    // The delete warning is shown once. The marker set by delete() is cleared as
                    // soon as it has been consumed.
                    if (deleteAction != null && deleteAction.equals("true")) {
                        deleteAlert = true;
                        Context.setSessionAttribute(DELETE_ACTION, null);
                    }
                } else {
                    kioskBroken = true;
                    String errorKey = se.getMessageKey();
                    Object[] errorKeyArgs = se.getMessageArgs();
                    if (errorKeyArgs != null) {
                        // The summary comes from the message key carried by the exception,
                        // formatted with its arguments when the exception supplies any.
                        kioskBrokenSummary = I18N.getResource(errorKey, errorKeyArgs);
                    } else {
                        kioskBrokenSummary = I18N.getResource(errorKey);
                    }
                    getLogger().severe(se.toString());
                    getStatusMessage().error("kiosk_alert_get", se);
                }
            }
        }
        return kiosk;
    }

    /**
     * @return the hidden value for the Kiosk
     */
    public String getHiddenKiosk() {
        // If necessary generate hidden value from Kiosk
        if (hiddenKiosk == null) {
            // An unsaved Kiosk yields an empty hidden value instead of reading the settings of the
            // placeholder Kiosk.
            if (notSaved) {
                hiddenKiosk = "";
            } else {
                StringBuffer b = new StringBuffer();
                // Space-separated snapshot of the settings in a fixed order: session, timeout,
                // maxCPU, maxVM, maxFiles, maxFileSize, locale, args. Null fields appear as
                // "null".
                b.append(getSession()).append(" ").append(kiosk.getTimeout()).append(" ").
                  append(kiosk.getMaxCPU()).append(" ").append(kiosk.getMaxVM()).append(" ").
                  append(kiosk.getMaxFiles()).append(" ").append(kiosk.getMaxFileSize()).append(" ").
                  append(kiosk.getLocale()).append(" ").append(kiosk.getArgs());
                hiddenKiosk = b.toString();
            }
        }
        return hiddenKiosk;
    }

    /**
     * Hidden value setter used when performing editing operations
     * @param newHiddenKiosk the hidden value to set from the edited form.
     */
    public void setHiddenKiosk(String newHiddenKiosk) {
        hiddenKiosk = newHiddenKiosk;
    }
    
    public Option[] getSessionOptions() {
        // Built once per handler and then reused.
        if (sessionOptions == null) {
            List list = getProvider().getKioskSessionDescriptors();
            sessionOptions = new Option[list.size()];
            Iterator it = list.iterator();
            for (int i = 0; i < sessionOptions.length; i++) {
                KioskDescriptor descriptor = (KioskDescriptor)it.next();
                sessionOptions[i] = new Option(descriptor.getId(), descriptor.getLabel());
            }
        }
        return sessionOptions;
    }

    public void setPredefined(boolean predefined) {
        this.predefined = predefined;
    }

    public boolean isPredefined() {
        return predefined;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isCustom() {
        return custom;
    }
    
    /**
     * @return an array of the application descriptor options without any registered descriptors included.
     */
    public Option[] getApplicationOptions() {
        // This method and getEditApplicationOptions() share one cache, so the first one called
        // decides whether the selected application's descriptor is included.
        if (applicationOptions == null) {
            applicationOptions = getApplicationOptions(false);
        }
        return applicationOptions;
    }
    
    /**
     * @return an array of the application descriptor options for editing an application.
     */
    public Option[] getEditApplicationOptions() {
        if (applicationOptions == null) {
            applicationOptions = getApplicationOptions(true);
        }
        return applicationOptions;
    }

    public Option[] getTypeOptions() {
        return typeOptions;
    }

    public Option[] getModeOptions() {
        return modeOptions;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getApplication() {
        return application;
    }

    public void setPath(String path) {
        if (path != null) {
            // Whitespace-only input becomes null, so addApplication() treats it as no path.
            path = path.trim();
            if (path.length() == 0) {
                path = null;
            }
        }
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getArgs() {
        return args;
    }

    /**
     * @return whether the user has specified a path to an executable file
     */
    public boolean isPathSpecified() {
        if (getSelectedApplication() != null) {
            String appPath = selectedApplication.getPath();
            // Only an absolute path counts as specified. Descriptor-based applications fail this
            // check.
            if (appPath != null && appPath.startsWith("/")) {
                    return true;
            }
        }
        return false;
    }
    
    /**
     * @param session the session to be set
     */
    public void setSession(String session) {
        this.session = session;
        KioskDescriptor descriptor = kiosk.getDescriptor();
        // The descriptor is replaced only when the chosen id differs. An unknown id leaves the
        // current descriptor unchanged while the session field still changes.
        if (!session.equals(descriptor.getId())) {
            List list = getProvider().getKioskSessionDescriptors();
            for (Iterator it = list.iterator(); it.hasNext();) {
                KioskDescriptor d = (KioskDescriptor)it.next();
                if (session.equals(d.getId())) {
                    kiosk.setDescriptor(d);
                    break;
                }
            }
        }
    }

    /**
     * @return effective session value
     */
    public String getSession() {
        // Defaults to the id of the current Kiosk descriptor until a session is set explicitly.
        if (session == null) {
            KioskDescriptor descriptor = kiosk.getDescriptor();
            if (descriptor != null) {
                session = descriptor.getId();
            }
        }
        return session;
    }
    
    /**
     * @return Data provider for the applications table
     */
    public ObjectListDataProvider getApplications() {
        // The rows are wrapped in KioskApplicationWrapper, and a missing Kiosk or application list
        // yields an empty table.
        List applications = new ArrayList();
        if (kiosk != null) {
            List apps = kiosk.getApplications();
            if (apps != null) {
                for (int i = 0; i < apps.size(); i++) {
                    applications.add(new KioskApplicationWrapper((KioskApplication)apps.get(i)));
                }
            }
        }
        return new ObjectListDataProvider(applications);
    }
    
    /**
     * Caches the id of the selected application and selects the edit JSP for the application
     * hyperlink.
     * @return the edit application navigation value
     */
    public String selectApplication() {
        String selectedId = Context.getRequestParameter("selectedId");
        // The id is kept in the session so that getSelectedApplication() can find the application
        // on the later edit request.
        Context.setSessionAttribute("selectedId", selectedId);
        return "kioskApplicationEdit";
    }
    
    /**
     * @return the cached selected application
     */
    public KioskApplication getSelectedApplication() {
        // Cached per handler. An id that matches no application leaves the result null, so the
        // lookup repeats on the next call.
        if (selectedApplication == null) {
            String selectedId = (String)Context.getSessionAttribute("selectedId");
            List applications = kiosk.getApplications();
            if (applications != null) {
                for (int i = 0; i < applications.size(); i++) {
                    KioskApplication a = (KioskApplication)applications.get(i);
                    if (selectedId.equals(a.getId())) {
                        selectedApplication = a;
                        break;
                    }
                }
            }
        }
        return selectedApplication;
    }
    
    /**
     * Adds a new application to the Kiosk, or replaces the selected one, and saves the Kiosk.
     * @param isNew specifies whether a new application is being added or one is being edited.
     * @return the new application if added successfully, otherwise null.
     */
    public KioskApplication addApplication(boolean isNew) {
        KioskApplication newApplication = null;
        
        // Error check
        if (application == null && path == null) {
            getStatusMessage().warning("kiosk_alert_application", "kiosk_alert_application_details");
            return null;
        }
        // A custom application needs an absolute path, which means it starts with "/".
        if (custom && (path == null || !path.startsWith("/"))) {
            getStatusMessage().warning("kiosk_alert_path", "kiosk_alert_path_details");
            return null;
        }
        if (!custom) {
            // Make sure the descriptor exists
            List list = getProvider().getKioskApplicationDescriptors();
            for (int i = 0; i < list.size(); i++) {
                KioskDescriptor descriptor = (KioskDescriptor)list.get(i);
                // No application chosen matches no descriptor, and is refused below.
                if (descriptor.getId().equals(application)) {
                    newApplication = new KioskApplication(descriptor, mode, args);
                    break;
                }
            }
            if (newApplication == null) {
                getStatusMessage().warning("kiosk_alert_application", "kiosk_alert_application_details");
                return null;
            }
        } else {
            // Make sure the executable exists
            File applicationFile = new File(path);
            if (!applicationFile.exists()) {
                getStatusMessage().warning("kiosk_alert_no_path", "kiosk_alert_no_path_details");
                return null;
            } else if (applicationFile.isDirectory()){
                    getStatusMessage().warning("kiosk_alert_dir_path", "kiosk_alert_no_path_details");
                    return null;
            } else {
                newApplication = new KioskApplication(path, type, mode, args);
            }
        }
        // A new application is appended to the list. An edit replaces the contents of the cached
        // selected application in place, so the Kiosk list sees the change without being rebuilt.
        if (isNew) {
            // Get the list of applications and add the new application to the local Kiosk.
            List applications = kiosk.getApplications();
            if (applications == null) {
                applications = new ArrayList();
                kiosk.setApplications(applications);
            }
            applications.add(newApplication);
        } else {
            // Set the cached application to the new one
            selectedApplication.setApplication(newApplication);
        }
        // Save the Kiosk
        try {
            // The Kiosk in memory is already changed before the save. A failed save leaves that
            // change in place and returns null.
            getProvider().saveKiosk(kiosk);
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error("kiosk_alert_save", se);
            return null;
        }
        return newApplication;
    }
    
    /**
     * Adds a new application to the Kiosk and saves it.
     * @return the new application navigation value
     */
    public String addApplication() {
        KioskApplication addedApp = addApplication(true);
        if (addedApp == null) {
            return "kioskApplicationNew";
        } else {
            // Get a name for the application for logging
            String addedAppLabel = getApplicationLabel(addedApp);
            Object[] auditArgs = {addedAppLabel, addedApp.getType(), addedApp.getMode(),
                                  addedApp.getArgs()};
            // Audit arguments: label, type, mode, args.
            getAuditService().publishEvent("Kiosk", "kiosk_new_app", auditArgs, 0);
            getStatusMessage().info("kiosk_alert_application_add", "kiosk_alert_restart_required", true);
        }
        return "kiosk";
    }
  
    /**
     * Modifies a selected application in the Kiosk and saves it.
     * @return the modify navigation value
     */
    public String modifyApplication() {
        // Loads the cached application. The field values below are taken from it so that a
        // redisplayed form shows its current values.
        getSelectedApplication();
        // Make sure the field values are set correctly for the cached application so that
        // if we redisplay the form with error messages it is correct.
        application = selectedApplication.getDescriptorId();
        path = selectedApplication.getPath();
        custom = selectedApplication.isCustomPath();
        type = selectedApplication.getType();
        mode = selectedApplication.getMode();
        args = selectedApplication.getArgs();
     
        // Get a name for the original application for logging
        String originalName = getApplicationLabel(selectedApplication);
        
        // Runs the shared validation and save path in edit mode.
        KioskApplication editedApp = addApplication(false);

        // If the error check in addApplication() fails, just redisplay
        if (editedApp == null) {
            return "kioskApplicationEdit";
        } else {
            // Get a name for the edited application for logging
            String editedAppLabel = getApplicationLabel(editedApp);
            Object[] auditArgs = {originalName, editedAppLabel, editedApp.getType(), editedApp.getMode(),
                                  editedApp.getArgs()};
            getAuditService().publishEvent("Kiosk", "kiosk_edit_app", auditArgs, 0);
            getStatusMessage().info("kiosk_alert_application_modify", "kiosk_alert_restart_required", true);
        }
        return "kiosk";
    }
    
    /** 
     * The delete selected applications button was pressed, so delete the selected applications
     * from the Kiosk and save it.
     * @return navigation action: success
     */
    public String deleteApplication() {
        // Check the selected rows
        RowKey[] rowKeys = tableRowGroup.getRenderedSelectedRowKeys();
        // No selection means there is nothing to delete, so nothing is saved.
        if (rowKeys == null) {
            return "success";
        }
        // Create a list of the deleted applications for logging
        ObjectListDataProvider oldp = getApplications();
        String label = null;
        ArrayList deletedApps = new ArrayList();
        // Now delete the application from the Kiosk before saving
        for (int i = 0; i < rowKeys.length; i++) {
            RowKey rowKey = rowKeys[i];
            // Rows come from a fresh provider built from the current Kiosk, so each row key must
            // refer to that same ordering.
            KioskApplication kioskApplication = (KioskApplication)oldp.getObject(rowKey);
            String id = kioskApplication.getId();
            deletedApps.add(kioskApplication);
            // if a Kiosk element was passed, remove it from the Kiosk
            List applications = kiosk.getApplications();
            for (int j = 0; j < applications.size(); j++) {
                KioskApplication a = (KioskApplication)applications.get(j);
                // Only the first application with a matching id is removed for each selected row.
                if (id.equals(a.getId())) {
                    applications.remove(a);
                    break;
                }
            }
            if (i == 0) {
                // Get the label of the first application
                label = kioskApplication.getLabel();
            }
        }
        try {
            getProvider().saveKiosk(kiosk);
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error("kiosk_alert_save", se);
            return "success";
        }
        // Clearing the field makes the next getKiosk() reload the saved state and flags.
        kiosk = null;  // reinitialize
        // Cleared so that the row keys of deleted applications do not stay selected.
        selectHelper.clear();  // Make sure we don't keep selected state of deleted applications
        // Record the deleted applications in the audit log
        Object[] auditArgs = {getApplicationsString(deletedApps)};
        getAuditService().publishEvent("Kiosk", "kiosk_delete_app", auditArgs, 0);
        getStatusMessage().info("kiosk_alert_application_delete", "kiosk_alert_restart_required");
        return "success";
    }
 
    /**
     * Deletes all the Kiosk settings.
     * @return the delete navigation value.
     */
    public String delete() {
        // The audit arguments are collected before the delete, while the settings can still be
        // read.
        try {
            // Get the Kiosk status before deleting for recording the settings in the audit log.
            Object[] auditArgs = {getSession(), kiosk.getTimeout(), kiosk.getMaxCPU(),
                                  kiosk.getMaxVM(), kiosk.getMaxFiles(), kiosk.getMaxFileSize(),
                                  kiosk.getLocale(), kiosk.getArgs(),
                                  getApplicationsString(kiosk.getApplications())};
            getProvider().deleteKiosk();
            // Save the session to give the warning when the page is redisplayed and audit the op
            Context.setSessionAttribute(DELETE_ACTION, "true");
            getAuditService().publishEvent("Kiosk", "kiosk_delete", auditArgs, 0);
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error("kiosk_alert_delete", se);
        }
        return "kiosk";
    }

    /**
     * Modifies the Kiosk settings.
     * @return the edit navigation value.
     */
    public String modify() {
        // The numeric settings should be numbers greater than 0
        if (!(isValidNumeric(I18N.getResource("kiosk_timeoutLabel"), kiosk.getTimeout()) &&
              isValidNumeric(I18N.getResource("kiosk_maxCPULabel"), kiosk.getMaxCPU()) &&
              isValidNumeric(I18N.getResource("kiosk_maxVMLabel"), kiosk.getMaxVM()) &&
              isValidNumeric(I18N.getResource("kiosk_maxFilesLabel"), kiosk.getMaxFiles()) &&
              isValidNumeric(I18N.getResource("kiosk_maxFileSizeLabel"), kiosk.getMaxFileSize()))) {
            // An empty outcome keeps the user on the current page.
            return "";  // Stay on page
        }
        try {
            getProvider().saveKiosk(kiosk);
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error("kiosk_alert_save", se);
            return "edit";
        }
        // Add to the audit log
        Object[] auditArgs = {getSession(), kiosk.getTimeout(), kiosk.getMaxCPU(),
                              kiosk.getMaxVM(), kiosk.getMaxFiles(), kiosk.getMaxFileSize(),
                              kiosk.getLocale(), kiosk.getArgs(),
                              getApplicationsString(kiosk.getApplications())};
        getAuditService().publishEvent("Kiosk", "kiosk_save", auditArgs, 0);
        getStatusMessage().info("kiosk_alert_modify", "kiosk_alert_restart_required", true);
        return "kiosk";
    }
    
    /**
     * Displays an error and returns false if the value is not a positive integer.
     * @param label the label of the field into which invalid data was entered.
     * @param value the value to check.
     * @return whether the value is valid.
     */
    public boolean isValidNumeric(String label, String value) {
        // An empty or null value counts as valid, meaning the setting is left unset.
        if (value == null || value.length() == 0) {
            return true;
        }
        int i;
        try {
            i = Integer.parseInt(value);
            // Zero and negative values are rejected through the same error path as text that is
            // not a number.
            if (i <= 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException nfe) {
            getStatusMessage().error(I18N.getResource("kiosk_alert_invalid_summary"),
                                     label + " " + I18N.getResource("kiosk_alert_invalid_detail"));
            return false;
        }
        return true;
    }
    
    /**
     * @return the action given when the Browse button is pushed.
     */
    public String getBrowseOnClick() {
        StringBuffer buffer = new StringBuffer();
        // Uses the platform file separator as the starting custom path, for example "/" on Unix.
        buffer.append("javascript:setCustomPath('").
               append(System.getProperty("file.separator")).
               append("');top.window.close(); return false;");
        return buffer.toString();
    }
    
    /**
     * @return the action given when the Delete button is pushed.
     */
    public String getDeleteOnClick() {
        StringBuffer buffer = new StringBuffer();
        // The confirm dialog cancels the delete action when the user declines.
        buffer.append("javascript:return confirm(\"").append(I18N.getResource("kiosk_confirm_delete")).
               append("\");");
        return buffer.toString();
    }
    
    /**
     * @return the table row group for the application table
     */
    public TableRowGroup getTableRowGroup() {
        return tableRowGroup;
    }

    /**
     * Table row group setter.
     * @param tableRowGroup the application table row group.
     */
    public void setTableRowGroup(TableRowGroup tableRowGroup) {
        this.tableRowGroup = tableRowGroup;
    }
    
    /**
     * Select helper getter.
     * @return the select helper
     */
    public SelectHelper getSelectHelper() {
        return selectHelper;
    }
    

    /**
     * Utility method to get the application options.
     * @return the application options without registered applications.
     */
    private Option[] getApplicationOptions(boolean includeSelected) {
        // Set up application options to match only those applications not yet added
        List list = getProvider().getKioskApplicationDescriptors();
        // The descriptor list returned by the provider is changed in place by the removals below.
        List applications = kiosk.getApplications();
        KioskApplication editedApp = null;
        if (includeSelected) {
            editedApp = getSelectedApplication();
        }
        if (applications != null) {
            for (int i = 0; i < applications.size(); i++) {
                KioskApplication a = (KioskApplication)applications.get(i);
                String id = a.getId();
                for (int j = 0; j < list.size(); j++) {
                    KioskDescriptor d = (KioskDescriptor)list.get(j);
                    // Remove all descriptors except for the selected descriptor
                    if (id.equals(d.getId()) && (editedApp == null || !includeSelected || !id.equals(editedApp.getId()))) {
                        list.remove(d);
                        break;
                    }
                }
            }
        }
        Option[] options = new Option[list.size()];
        Iterator it = list.iterator();
        for (int i = 0; i < options.length; i++) {
            KioskDescriptor descriptor = (KioskDescriptor)it.next();
            options[i] = new Option(descriptor.getId(), descriptor.getLabel());
        }
        return options;
    }
    
    /** 
     * Utility method that returns a string representing the label of all the inputted applications.
     * @param appsList the List of applications.
     * @return a string with the labels of the applications.
     */
    private String getApplicationsString(List appsList) {
        String apps = "";
        // An empty or null list yields "" instead of "[]". Otherwise the result looks like "[A,
        // B]".
        if (appsList == null || appsList.size() == 0) {
            return apps;
        }
        apps += "[";
        for (int i = 0; i < appsList.size(); i++) {
            KioskApplication app = (KioskApplication)appsList.get(i);
            if (i==0) {
                apps += app.getLabel();
            } else {
                apps += ", " + app.getLabel();
            }
        }
        apps += "]";
        return apps;
    }
    
    /**
     * Utility method that gets a label for the application.
     * @param app the application from which to derive the label.
     */
    private String getApplicationLabel(KioskApplication app) {
        // A descriptor label takes precedence. Custom applications fall back to their path.
        String label = app.getPath();
        if (app.getDescriptor() != null) {
            label = app.getDescriptor().getLabel();
        }
        return label;
    }
}
