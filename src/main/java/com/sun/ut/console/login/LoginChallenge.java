package com.sun.ut.console.login;

import com.sun.ut.console.I18N;

/**
 * LoginChallenge represents a single challenge-response interaction in the
 * login authentication. The data in this class includes:
 * <ul>
 * <li><B>number:</B> the number of this challenge.
 * <li><B>challenge:</B> the challenge string to be presented to the user.
 * <li><B>type:</B> the type of challenge request, a numeric string.
 * <li><B>input:</B> the input string that the user should enter as a
 *	response to the challenge string.
 * </ul>
 *
 */
public class LoginChallenge {

	// The challenge text for this challenge.
	private String challenge;
	// The type of challenge for this text, a numeric string. 
	private String type;
	// The number for this challenge. 
	private int number;
	// The input string to be entered as a response to the challenge.
	private String input;

	
    /**
	 * Builds a login challenge. The parameters are: <br>
     * <dl>
     *	<dt>number</dt>
     *		<dd> - the number for this challenge.</dd>
     *	<dt>challenge</dt>
     *		<dd> - the challenge text for this challenge.</dd>
     *	<dt>type</dt>
     *		<dd> - the type of challenge.</dd>
     * </dl>
     * @param number the number of this challenge.
     * @param challenge the challenge message for the user.
     * @param type the type of challenge request.
	 */
    public LoginChallenge(int number, String challenge, String type) {
		this.number = number;
        this.challenge = challenge;
        this.type = type;
    }

	/**
	 * Returns the challenge text of this challenge, a message presented to the 
	 * user to enter some input.
	 * @return the challenge text for this challenge.
	 */
	public String getChallenge() {
		return localizeMessage(challenge);
	}

	/**
	 * Returns the value of input that the user typed in the input field.
	 * @return the value that the user typed in the input field.
	 */
	public String getInput() {
		return input;
	}

	/**
	 * Returns the obfuscated input that the user typed in the input field.
	 * @return the obfuscated value that the user typed in the input field.
	 */
	public String getObfuscatedInput() {
		//
		// Input of prompts shown without echo (PAM_PROMPT_ECHO_OFF) is
		// masked with one '*' per character.
		//
		if (isPromptEchoOff()) {
			StringBuffer buffer = new StringBuffer();
			if (input != null) {
				for (int i = 0; i < input.length(); i++) {
					buffer.append("*");
				}
			}
			return buffer.toString();
		} else {
			return input;
		}
	}
	
	/**
	 * Sets the user input for this challenge.
	 * @param input the user input for this challenge.
	 */
	public void setInput(String input) {
		this.input = input;
	}

	/**
	 * Returns the challenge number.
	 * @return the challenge number.
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * Returns the challenge type.
	 * @return the challenge type.
	 */
	public String getType() {
		return type;
	}

	public boolean isPromptEchoOff() {
		//
		// The type number for the prompt message which is displayed on screen 
		// without echoing the user typed response is '1'.  This is from the C 
		// definition of PAM_PROMPT_ECHO_OFF
		//
		return type.compareTo("\u00001") == 0;
	}

	public boolean isPromptEchoOn() {
		//
		// The type number for the prompt message which is displayed on screen 
		// with echoing the user typed response is '2'.  This is from the C 
		// definition of PAM_PROMPT_ECHO_ON
		//
		return type.compareTo("\u00002") == 0;
	}

	public boolean isTextInfo() {
		//
		// The type number for an informational text message is '4'.
		// This is from the C definition of PAM_TEXT_INFO
		//
		return type.compareTo("\u00004") == 0;
	}


	/**
	 * Localize the strings "Please enter user name: ", "login: " and
	 * "Password: " for the login page. Other strings are not localized. 
	 */
	private String localizeMessage (String message) {
		//
		// Prompts are received as plain English strings, so the known
		// ones are matched by their text.
		//
		if (message.compareTo("Please enter user name: ") == 0) {
			return I18N.getResource("login_user_name");
		} else if (message.compareTo("login: ") == 0) {
			return I18N.getResource("login_user_name");
		} else if (message.compareTo("Password: ") == 0) {
			return I18N.getResource("login_password");
		} else {
			return message;
		}
	}	
}
