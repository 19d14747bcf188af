/*
 * Declares one hook, initSSL, for implementations that set up SSL.
 */
package de.pritanix.dibeisa;

public interface HttpsHandler {

    public void initSSL();
}
