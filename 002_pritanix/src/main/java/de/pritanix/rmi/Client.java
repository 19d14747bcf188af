/*
 * Minimal client contract that only requires the ability to log out.
 */
package de.pritanix.rmi;

public interface Client {

	public void logout ();
}
