package com.sun.ut.vdm.api;

/**
 * A desktop the broker offers: type 0 free, 1 auto, 2 sticky; session 0 none,
 * 1 disconnected, 2 connected.
 */
public class Desktop {
	public String id;
	public String name;
	public String sessionId;
	public int type;
	public int session;
	public boolean resetAllowed;
	public boolean resetAllowedOnSession;
}
