/*
 * Declares an empty public class with no fields or methods.
 */
package de.pritanix.dibeisa.remote;

public class DibEisaAdminRequest {
}
