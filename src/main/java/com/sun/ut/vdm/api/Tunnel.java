package com.sun.ut.vdm.api;

import java.net.URL;

/**
 * The tunnel to reach desktops through, or bypass to reach them directly.
 */
public class Tunnel {
	public boolean bypass;
	public String id;
	public int statusPort;
	public int generation;
	public URL server1;
	public URL server2;
}
