/*
 * Holds one integer SC bus version, which is set by a constructor, by the setter or by copying
 * another instance, and prints it as "scbus Version=" followed by the number.
 */
package com.sun.ut.service;

public class DeviceProtocol {
	private int scBusVersion;

	public DeviceProtocol() {}

	public DeviceProtocol(int scBusVersion) {
		this.scBusVersion = scBusVersion;
	}

	/**
	 * Copies only the version field; a null argument throws NullPointerException.
	 */
	public DeviceProtocol(DeviceProtocol deviceProtocol) {
		this.scBusVersion = deviceProtocol.scBusVersion;
	}

	public int getScBusVersion() {
		return this.scBusVersion;
	}

	public void setScBusVersion(int version) {
		this.scBusVersion = version;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("scbus Version=");
		sb.append(this.scBusVersion);
		return sb.toString();
	}
}
