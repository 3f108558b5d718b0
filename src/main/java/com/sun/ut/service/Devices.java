package com.sun.ut.service;

/**
 * The Devices class represents a UltraThin host internal devices.
 * 
 */
public class Devices {

	/**
	 * All devices are disabled when the no-argument constructor is used.
	 */
	private boolean internalSerialEnabled;
	private boolean internalSmartCardReaderEnabled;
	private boolean usbEnabled;

	/**
	 * Constructor for the Devices class.
	 */
	public Devices() {
	}

	/**
	 * Constructor for the Devices class.
	 * 
	 * @param internalSerial enables the internal serial port.
	 * @param internalSmartCard enables the smart card reader.
	 * @param usb enables all the USB ports.
	 */
	public Devices(boolean internalSerial, boolean internalSmartCard, boolean usb) {
		this.internalSerialEnabled = internalSerial;
		this.internalSmartCardReaderEnabled = internalSmartCard;
		this.usbEnabled = usb;
    }

	/**
	 * Constructor for the Devices class.
	 * 
	 * @param devices the Devices instance whose settings are copied.
	 */
	public Devices(Devices devices) {
	    internalSerialEnabled = devices.internalSerialEnabled;
	    internalSmartCardReaderEnabled = devices.internalSmartCardReaderEnabled;
	    usbEnabled = devices.usbEnabled;
	}

    public boolean isInternalSerialEnabled() {
		return internalSerialEnabled;
	}

	public boolean isInternalSmartCardReaderEnabled() {
		return internalSmartCardReaderEnabled;
	}

	public boolean isUsbEnabled() {
		return usbEnabled;
	}

	public void setInternalSerialEnabled(boolean b) {
		internalSerialEnabled = b;
	}

	public void setInternalSmartCardReaderEnabled(boolean b) {
		internalSmartCardReaderEnabled = b;
	}

	public void setUsbEnabled(boolean b) {
		usbEnabled = b;
	}

	/**
	 * The output lists the flags by field name, for example "internalSerialEnabled=true,
	 * internalSmartCardReaderEnabled=false, usbEnabled=true".
	 */
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("internalSerialEnabled=");
	    sb.append(internalSerialEnabled);
	    sb.append(", internalSmartCardReaderEnabled=");
	    sb.append(internalSmartCardReaderEnabled);
	    sb.append(", usbEnabled=");
	    sb.append(usbEnabled);
	    return sb.toString();
	}
}
