/*
 * Holds a server host's identity, start time, trust and reachability flags, network interfaces and
 * restart tracking. Both constructors take the start time as seconds since the epoch. Type,
 * restart status and last restart type are set only through setters after construction.
 */
package com.sun.ut.service;

import java.util.Date;
import java.util.Map;

public class Host {

    /**
     * Restart status and type strings; the setters accept any string and do not check it against
     * these.
     */
    public static final String RESTART_IN_PROGRESS = "restarting";
	public static final String RESTART_DONE = "restart_done";
	public static final String RESTART_FAILED = "restart_failed";
    public static final String WARM_RESTART = "warm_restart";
    public static final String COLD_RESTART = "cold_restart";

    private static final int ONE_SECOND = 1000;
    
	
	private String name;
	private String ipAddress;
	private String type;
	private Date startTime;
	private boolean trusted;
	private boolean offline;
	private boolean enabledLAN;		// this is true if this host is responding on this LAN.
	private Map networkInterfaces;
	private String restartStatus;
	private String lastRestartType;
	
	public Host(String name, String ipAddress, int secondsSinceEpoch,
						boolean trusted, boolean offline, boolean respondingLAN) {
								
		this.name = name;
		this.ipAddress = ipAddress;
		// The cast to long happens before the multiply, so 2,000,000,000 seconds gives
		// 2,000,000,000,000 ms without int overflow.
		this.startTime = new Date((long) secondsSinceEpoch * ONE_SECOND);
		this.trusted = trusted;
		this.offline = offline;
		this.enabledLAN = respondingLAN;
		// Without a map, getInterfaces returns null.
		this.networkInterfaces = null;
	}
	
	public Host(String name, String ipAddress, int secondsSinceEpoch, boolean trusted,  
                        boolean offline, boolean respondingLAN, Map networkInterfaces) {

		this.name = name;
		this.ipAddress = ipAddress;
		this.startTime = new Date((long) secondsSinceEpoch * ONE_SECOND);
		this.trusted = trusted;
		this.offline = offline;
		this.enabledLAN = respondingLAN;
		// The map is stored as given, so later changes by the caller show through getInterfaces.
		this.networkInterfaces = networkInterfaces;
	}

	public String getName() {
		return name;
	}

	public String getPrimaryAddress() {
		return ipAddress;
	}

	public Date getStartTime() {
		return startTime;
	}
	
	public void setStartTime(Date date) {
		this.startTime = date;
	}

	public boolean isTrusted() {
		return trusted;
	}

	public boolean isOffline() {
		return offline;
	}

	public boolean isEnabledLAN() {
		return enabledLAN;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public Map getInterfaces() {
		return networkInterfaces;
	}

	public String getRestartStatus() {
		return restartStatus;
	}
	
	public void setRestartStatus(String status	) {
		this.restartStatus = status;
	}

    public String getLastRestartType() {
        return lastRestartType;
    }
    
    public void setLastRestartType(String type) {
        this.lastRestartType = type;
    }

}
