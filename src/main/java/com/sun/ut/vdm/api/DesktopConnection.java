package com.sun.ut.vdm.api;

/**
 * Where and as whom to connect to a desktop.
 */
public class DesktopConnection {
	public String id;
	public String address;
	public int port;
	public String protocol;
	public String username;
	public String password;
	public String domain;
	public boolean enableUsb;
}
