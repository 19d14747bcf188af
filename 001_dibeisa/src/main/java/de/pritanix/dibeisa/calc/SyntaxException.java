package de.pritanix.dibeisa.calc;

/**
 * Exception for reporting syntax errors
 *
 */
public class SyntaxException extends Exception {

	/**
	 * TypeException extends this class, so catching SyntaxException also catches type errors.
	 */
	public SyntaxException() {
		super();
	}
	
	public SyntaxException(String msg) {
		super( msg );
	}

}
