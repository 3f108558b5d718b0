package com.sun.ut.vdm;

/**
 * A screen of the client: the form can be locked while a request runs, and it has
 * a status line for text and errors.
 */
public interface Dialog {

	void disableForm();

	void enableForm();

	void showText(String mesg);

	void showError(String mesg);

	void clearText();
}
