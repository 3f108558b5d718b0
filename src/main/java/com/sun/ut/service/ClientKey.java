package com.sun.ut.service;

/**
 * A ClientKey object represents a DTU's client key fingerprint together
 * with its confirmation status.
 */
public class ClientKey {
/*********************** FIELD SUMMARY *******************/
    public static final String UNCONFIRMED = "unconfirmed";
    public static final String CONFIRMED = "confirmed";
    public static final String INVALID = "invalid";
/*********************** END FIELD SUMMARY ***************/    

    String id;
    String fingerprint;
    String status;

/*********************** CONSTRUCTOR SUMMARY *************/
public ClientKey(String id, String fingerprint, String status) {
	this.id = id;
	this.fingerprint = fingerprint;
	this.status = status;
}
/*********************** END CONSTRUCTOR SUMMARY *********/


/*********************** METHOD SUMMARY ******************/
	public String getId() {
		return id;
	}

	public String getFingerprint() {
		return fingerprint;
	}
	
	/**
	 * The status must not be null; these checks are case-sensitive matches against the three
	 * constants.
	 */
	public boolean isConfirmed() {
		return status.equals(CONFIRMED);		
	}

	public boolean isUnconfirmed() {
		return status.equals(UNCONFIRMED);		
	}
	
	public boolean isInvalid() {
		return status.equals(INVALID);		
	}
	
	/**
	 * Any string is accepted here, so a value outside the three constants makes all three checks
	 * false.
	 */
	public void setKeyStatus(String status) {
		this.status = status;	
	}
/*********************** END METHOD SUMMARY **************/

}
