package com.sun.ut.vdm.api;

/**
 * The desktop could not be connected to.
 */
public class DesktopConnectException extends Exception {

	public DesktopConnectException(String message) {
		super(message);
	}
}
