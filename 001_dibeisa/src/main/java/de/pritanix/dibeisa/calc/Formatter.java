/*
 * Renders a formula tree as text, reporting failures as SyntaxException.
 */
package de.pritanix.dibeisa.calc;

public interface Formatter {

	public String format(Formula formula) throws SyntaxException;
	
}
