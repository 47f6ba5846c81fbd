package com.hp.mx.portal.applet.baseapplet;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

/** Applet that asks the hosting page to show the logon screen. */
public class testApplet extends Applet {
	
	boolean myInit = false;
	
	/** Marks the applet initialized and asks the page to show the logon screen. */
	
	public void init() {
		myInit = true;
		try {
			// The javascript: URL asks the browser to run the page's showLogonScreen function. If
			// the URL is rejected as malformed, the error is ignored, and myInit stays true.
			getAppletContext().showDocument(new URL("javascript:showLogonScreen();"));
		} catch (MalformedURLException me) {}
	}

	public boolean isInit() {
		return myInit;
	}

	
}
