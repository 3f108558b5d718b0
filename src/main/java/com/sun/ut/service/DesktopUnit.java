/*
 * Value object for a desktop unit built from string attributes. It turns null location and
 * description into empty strings and second-count strings into Dates. It also falls back to the
 * IEEE802 namespace when none is given. Client key state is an integer code tested against the
 * constants, connection is inferred from a non-null server, and the multihead group is attached
 * later through its setter.
 */
package com.sun.ut.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A DesktopUnit represents a remote desktop registered to receive mouse,
 * keyboard and screen output from a UT server.
 * 
 */
public class DesktopUnit {

    /**
     * Used when no namespace is supplied, and stripped as a prefix by convertIdsForDisplay.
     */
    public static final String DEFAULT_NAMESPACE = "IEEE802";

    /**
     * Codes held in clientKeyStatus, each tested by one isClientKey predicate; the short
     * constructor passes 0, which reads as unconfirmed.
     */
    public static final int CLIENT_KEY_UNCONFIRMED = 0; 
    public static final int CLIENT_KEY_CONFIRMED = 1;
    public static final int CLIENT_KEY_NEW = 2;
    public static final int CLIENT_KEY_AUTOCONFIRMED = 3;
    public static final int CLIENT_KEY_CONFLICT = 4;
    public static final int CLIENT_KEY_INVALID = 5;
    
    private static final int ONE_SECOND = 1000;

    private String id;
    /**
     * Starts empty, and the constructor keeps that value when passed null.
     */
    private String location = "";
    private String description = "";
    private String model;
    private String firmwareRev;
    private String group;
    private String server;
    private List clientKeys;
    private int clientKeyStatus;
    private String namespace;   // identifies the namespace that this DTU belongs to
    
    private Date lastStatusUpdate;
    private Date firstConnection;
    private boolean isTokenReader;	// Indicates if DTU has a token reader
    private boolean isRegistered;	// Indicates if DTU is registered

    private MultiheadGroup multiheadGroup;

    /** Constructor for testing and simplifying constructors instantiation */
    public DesktopUnit(String dtuId, boolean hasTokenReader, String group, 
                       String desktopUnitNamespace,boolean isRegistered) {
       
        // Passes null for every other string and 0 for key status, so location and description
        // stay empty, both dates are null, and isConnected returns false.
        this(dtuId, null, null, null, null, null, null, null, null, 0, 
                hasTokenReader, group, desktopUnitNamespace, isRegistered);

    }

    /**
     * Constructor to create a DTU with attributes values given.
     * Time arguments are passed as strings of seconds, so they are
     * converted to their respective data types in class fields.
     */
    public DesktopUnit(
            String dtuId,
            String location,
            String description,
            String model,
            String firmwareRev,
            String server,
            String firstConnection,
            String lastStatusUpdate,
            List clientKeys,
            int clientKeyStatus,
            boolean isTokenReader,
            String group,
            String desktopUnitNamespace,
            boolean isRegistered) {
        this.id = dtuId;
        if (location != null) {
            this.location = location;
        }
        if (description != null) {
            this.description = description;
        }
        this.model = model;
        this.firmwareRev = firmwareRev;
        this.server = server;
        this.lastStatusUpdate = getDateForString(lastStatusUpdate);
        this.clientKeys = clientKeys;
        this.clientKeyStatus = clientKeyStatus;
        this.firstConnection = getDateForString(firstConnection);
        this.isTokenReader = isTokenReader;
        this.isRegistered = isRegistered;
        this.group = group;
        // An empty namespace is treated like null, so an id abc with namespace "" gets the
        // canonical id IEEE802.abc.
        if (desktopUnitNamespace != null && desktopUnitNamespace.length() > 0) {
            this.namespace = desktopUnitNamespace;
        } else {
            this.namespace = DEFAULT_NAMESPACE;	// The IEEE802 is the default namespace
        }
    }

    /**
     * Returns null for null, empty or non-numeric input; "1000" becomes a Date 1,000,000 ms after
     * the epoch.
     */
    private Date getDateForString(String time) {
        Date result = null;
        if (time != null && time.length() > 0) {
            try {
                result = new Date(Long.parseLong(time) * ONE_SECOND);
            } catch (NumberFormatException ex) {
            }
        }
        return result;
    }
    
    public String getId() {
        return id;
    }
    
    /**
     * Joins namespace and id with a dot, e.g. namespace IEEE802 and id abc give IEEE802.abc.
     */
    public String getCanonicalId() {
        StringBuffer buffer = new StringBuffer(namespace);
        buffer.append(".");
        buffer.append(id);
        return buffer.toString();
    }
    
    public String getNamespace() {
        return namespace;
    }
    
    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getModel() {
        return model;
    }

    public String getFirmwareRev() {
        return firmwareRev;
    }

    public Date getFirstConnection() {
        return firstConnection;
    }

    public Date getLastUpdate() {
        return lastStatusUpdate;
    }

    public boolean isClientKeyUnconfirmed() {
        return clientKeyStatus == CLIENT_KEY_UNCONFIRMED;
    }

    public boolean isClientKeyConfirmed() {
        return clientKeyStatus == CLIENT_KEY_CONFIRMED;
    }

    public boolean isClientKeyAutomatic() {
        return clientKeyStatus == CLIENT_KEY_AUTOCONFIRMED;
    }

    public boolean isClientKeyConflicting() {
        return clientKeyStatus == CLIENT_KEY_CONFLICT;
    }

    public boolean isClientKeyInvalid() {
        return clientKeyStatus == CLIENT_KEY_INVALID;
    }

    public boolean isClientKeyNew() {
        return clientKeyStatus == CLIENT_KEY_NEW;
    }

    public int getClientKeyStatus() {
        return clientKeyStatus;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this unit.
     */
    public List getClientKeys() {
        return clientKeys;
    }

    public void setClientKeys(ArrayList keys) {
        clientKeys = keys;
    }

    public boolean isTokenReader() {
        return isTokenReader;
    }
    
    /**
     * Any non-null server name counts as connected, whatever the other fields hold.
     */
    public boolean isConnected() {
        return (server != null);
    }
    
    public String getGroup() {
        return group;
    }
    
    public void setGroup(String group) {
    	this.group = group;
    }
    
    public String getCurrentTokenId() {
        // The current token is not tracked; always null.
        return null;
    }
    
    public String getServer() {
        return server;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

	/**
	 * Rewrites the array in place and returns it: an id starting with IEEE802 loses that prefix
	 * plus the next character, so IEEE802.abc becomes abc. Every element must be non-null.
	 */
	private String[] convertIdsForDisplay(String[] dtuIds) {
	    int len = dtuIds.length;
	    for (int i = 0; i < len; i++) {
	        if (dtuIds[i].startsWith(DEFAULT_NAMESPACE)) {
                dtuIds[i] = dtuIds[i].substring(DEFAULT_NAMESPACE.length()+1);
	        }
	    }
		return dtuIds;
	}

    /**
     * Null until set here, since neither constructor takes a group.
     */
    public void setMultiheadGroup(MultiheadGroup multiheadGroup) {
        this.multiheadGroup = multiheadGroup;
    }
	
	public MultiheadGroup getMultiheadGroup() {
	    return multiheadGroup;
	}

}
