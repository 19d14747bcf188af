/*
 * Contract for a check that accepts or rejects a name string.
 */
package de.pritanix.dibeisa.report;

public interface NameValidator {

    boolean validateName(String name);
}
