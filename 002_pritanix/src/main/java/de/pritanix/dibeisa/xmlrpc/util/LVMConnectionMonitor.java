/*
 * Connection monitor for the Apache XML-RPC client, built on the library's abstract monitor. The
 * constructor runs the superclass setup and then the private init hook, and send hands each
 * request and its auth string to the inherited implementation unchanged.
 */
package de.pritanix.dibeisa.xmlrpc.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.xmlrpc.AbstractConnectionMonitor;
import org.apache.xmlrpc.ConnectionMonitor;

public class LVMConnectionMonitor extends AbstractConnectionMonitor 
	implements ConnectionMonitor {

	/**
	 * Read from the JVM system property each time an instance is created; it is null when the
	 * property is not set.
	 */
	private String authUser = System.getProperty("de.lvm.ivuser");
	
	private static final String HTML_ID_STRING = "<!DOCTYPE HTML"; 
	private static final String LOGIN_ID_STRING = "<!-- *** Policy Director Login *** -->";
	private static final String FIELDNAME_USER = "username";
	private static final String FIELDNAME_PASSWORD = "password";
	private static final String LOGIN_URL = "/pkmslogin.form";
		
	public LVMConnectionMonitor () {
		super();
		init();
	}
	
	
	/** 
	 * @see org.apache.xmlrpc.ConnectionMonitor#send(byte[], java.lang.String)
	 */
	public InputStream send(byte[] request, String auth) 
		throws IOException {
		return super.send(request, auth);
	}
	
	
	private class CancelException extends Exception {
		
		public CancelException(String msg) {
			super(msg);
		}
		
	}
	
	
	
	/* initializing */
	private void init () {

	}
	
}
