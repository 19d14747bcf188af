package de.pritanix.dibeisa;

/**
* Registriert das Paket de.lvm.basis.httpclient als Protokoll-Handler
**/

public class LVMHttpsHandler implements HttpsHandler {

	public LVMHttpsHandler(){
	}

	/**
	 * Replaces any earlier handler-package list; takes effect only for protocols not yet resolved.
	 */
	public void initSSL(){
		System.setProperty("java.protocol.handler.pkgs","de.lvm.basis.httpclient");
	}
}
