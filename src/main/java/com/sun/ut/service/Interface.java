/*
 * Immutable record of one network interface's address, up state and interconnect flag; the copy
 * constructor duplicates all three fields.
 */
package com.sun.ut.service;

public class Interface {

	private String address;
	private boolean up;
	private boolean interconnect;

	public Interface(String address, boolean up, boolean interconnect) {
		this.address = address;
		this.up = up;
		this.interconnect = interconnect;
	}

	public Interface(Interface iface ) {
		this.address = iface.address;
		this.up = iface.up;
		this.interconnect = iface.interconnect;
	}

	public String getAddress() {
		return address;
	}

	public boolean isUp() {
		return up;
	}

	public boolean isInterconnect() {
		return interconnect;
	}
}
