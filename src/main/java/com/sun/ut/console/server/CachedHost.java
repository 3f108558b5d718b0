/*
 * Takes a snapshot of one host's figures when constructed: the current DTU count, user and greeter
 * session counts (connected and disconnected), and root, /tmp and swap space usage. All of these
 * are read from the Provider once in init, and the getters then return them unchanged. The disk
 * rows are wrapped in an ObjectListDataProvider of DiskSpaceInfo rows for table display. The
 * restart time is never loaded from the Provider; it stays 0 until setRestartTime is called.
 */
package com.sun.ut.console.server;

import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.I18N;
import com.sun.ut.service.Host;
import com.sun.ut.service.Provider;
import com.sun.ut.service.ServiceException;

import java.util.ArrayList;

/**
 * Wrapper class for the Host class that gets the host information once
 * and caches the host information for its life time.
 */
public class CachedHost {
    private Host host;
    private Provider provider;
    private ObjectListDataProvider diskSpaceProvider;
    private int totalDtus;
    private int totalUserSessions;
    private int totalDisconnectedUserSessions;
    private int totalGreeterSessions;
    private int totalDisconnectedGreeterSessions;
    private long restartTime;

    /** Creates a new instance of CachedHost */
    public CachedHost(Host host, Provider provider) {
        this.host = host;
        this.provider = provider;
        // Every Provider query runs here, so building an instance pays for the lookups and the
        // later count and disk getters do none.
        init();    
    }
    
    private void init() {
	totalDtus = provider.getCurrentDTUsNumber(host.getName());
	
	// A ServiceException from any call below ends init early: fields not yet set keep their
	// defaults and diskSpaceProvider stays null, so getDiskSpaceInfo can then return null.
	try {
	    int[] sessions = provider.getSessionNumbers(host.getName());
	    // When the Provider returns no session array, all four session counts keep their default
	    // of 0.
	    if (sessions != null) {
		    totalUserSessions = sessions[ServerDetailsHandler.USER_SESSIONS];
		    totalDisconnectedUserSessions = sessions[ServerDetailsHandler.USER_SESSIONS_DISC];
		    totalGreeterSessions = sessions[ServerDetailsHandler.IDLE_SESSIONS];
		    totalDisconnectedGreeterSessions = sessions[ServerDetailsHandler.IDLE_SESSIONS_DISC];
	    }
	    
	    // Each Provider array is read as [0] total, [1] available, [2] used, and is passed in the
	    // order DiskSpaceInfo's constructor takes: used, available, total.
	    ArrayList list = new ArrayList();
	    long[] info = provider.getDiskSpace("/");
        list.add(new DiskSpaceInfo(I18N.getResource("serverDetails_root"), info[2], info[1], info[0]));
        info = provider.getDiskSpace("/tmp");
        list.add(new DiskSpaceInfo(I18N.getResource("serverDetails_tmp"), info[2], info[1], info[0]));
        info = provider.getSwapSpace();
        list.add(new DiskSpaceInfo(I18N.getResource("serverDetails_swap"), info[2], info[1], info[0]));           

	    diskSpaceProvider = new ObjectListDataProvider(list);
	}catch( ServiceException se) { }
    }
    
    public Host getHost() {
        return this.host;
    }

    public ObjectListDataProvider getDiskSpaceInfo() {
        return this.diskSpaceProvider;
    }
    
    public int getTotalDtus() {
        return totalDtus;
    }
    
    public int getTotalUserSessions() {
        return totalUserSessions;
    }

    public int getTotalDisconnectedUserSessions() {
        return totalDisconnectedUserSessions;
    }

    public int getTotalGreeterSessions() {
        return totalGreeterSessions;
    }

    public int getTotalDisconnectedGreeterSessions() {
        return totalDisconnectedGreeterSessions;
    }

    public String getName() {
        return host.getName();
    }

    public long getRestartTime() {
        return this.restartTime;
    }
    
    public void setRestartTime(long restartTime) {
        this.restartTime = restartTime;
    }
    
}
