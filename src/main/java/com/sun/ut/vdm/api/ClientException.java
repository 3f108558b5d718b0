package com.sun.ut.vdm.api;

/**
 * A failure on the client side: bad settings, an unreadable reply, a broken connection.
 */
public class ClientException extends Exception {

	public ClientException(String message) {
		super(message);
	}
}
