/*
 * Runs a host restart through the Provider on its own thread and records progress on the Host as
 * restart status strings.
 */
package com.sun.ut.console.server;

import com.sun.ut.service.AdminContext;
import com.sun.ut.service.Host;
import com.sun.ut.service.ServiceException;

/**
 * This class handles restarting of services.  The AdminContext is
 * passed to give access to the Provider.
 */
public class RestartServicesTask extends Thread {

    private AdminContext ctx;
    private Host host;
    private boolean isColdRestart;
    
    public RestartServicesTask(AdminContext ctx, Host host, boolean isColdRestart) {
        this.ctx = ctx;
        this.host = host;
        this.isColdRestart = isColdRestart;
    }
    
    /**
     * Status moves from restarting to restart_done, or to restart_failed after a ServiceException;
     * the early return in that case keeps restart_done from being set.
     */
    public void run() {
	host.setRestartStatus("restarting");
	try {
	    ctx.getProvider().restartHost(host.getName(), isColdRestart);
	} catch (ServiceException se) {
	    ctx.getLogger().severe(se.toString());
	    host.setRestartStatus("restart_failed");
	    return;
	}
	host.setRestartStatus("restart_done");
    }
	    
    public boolean isColdRestart() {
        return this.isColdRestart;
    }

}
