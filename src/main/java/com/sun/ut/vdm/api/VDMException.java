package com.sun.ut.vdm.api;

/**
 * An error result from the broker, with its error code.
 */
public class VDMException extends Exception {

	private final String errorCode;

	public VDMException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
