package de.pritanix.dibeisa.calc;

import java.util.Set;

/**
 * Parser for logical expressions
 *
 */
public interface Parser {

	/**
	 * Parse the given canonical form into an object representing a logical expression
	 * 
	 * @param canonicalForm the canonical form of a logical expression
	 * @return the object representing the logical expression
	 * @throws SyntaxException if the canonical form has a syntax error
	 */
	public Formula parse(String canonicalForm) throws SyntaxException;

	/**
	 * Create the canonical form for the given logical expression
	 * 
	 * @param input logical expression to be converted into a canonical form
	 * @param variables set variables may occur in a logical expression (required for
	 * creating the canonical form correctly) 
	 * @return the canonical form of the given logical expression
	 * @throws SyntaxException if the input has syntax errors
	 */
	public String createCanonicalForm(String input, Set variables) throws SyntaxException;

	/**
	 * Does not check correctness.
	 * 
	 * @param canonicalForm canonical logical expression
	 * @return set of string representing the variables of the logical expression (duplicates are not permitted)
	 */
	public Set extractVarnames(String canonicalForm);
	
}
