package com.sun.ut.vdm.api;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The broker's answer to an authentication step: its result, the next screen
 * to show and that screen's parameters, or the error of a failed step.
 */
public class AuthenticationResponse {

	public enum AuthResult { NO_RESULT, DONE, FAILED, PARTIAL }

	public enum AuthType { NONE, DISCLAIMER, WINDOWS_PASSWORD, WINDOWS_PASSWORD_EXPIRED }

	private AuthResult result;
	private AuthType type = AuthType.NONE;
	private String errorCode;
	private String errorMessage;
	private String userMessage;
	private Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

	public AuthenticationResponse(AuthResult result, String errorCode,
	    String errorMessage, String userMessage) {
		this.result = result;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.userMessage = userMessage;
	}

	public AuthenticationResponse(AuthType type, AuthResult result) {
		this.type = type;
		this.result = result;
	}

	public void addParam(String name, String value) {
		if (!params.containsKey(name)) {
			params.put(name, new LinkedList<String>());
		}
		params.get(name).add(value);
	}

	public AuthResult getResult() {
		return result;
	}

	public AuthType getType() {
		return type;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/** The message for the user, else the broker's error message. */
	public String getMessage() {
		return userMessage != null && userMessage.length() > 0 ? userMessage : errorMessage;
	}

	/** All values of the parameter, empty when there are none. */
	public List<String> getParams(String name) {
		return params.containsKey(name) ? params.get(name) : new LinkedList<String>();
	}
}
