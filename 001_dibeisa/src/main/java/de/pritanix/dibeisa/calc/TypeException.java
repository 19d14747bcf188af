/*
 * Signals type errors, and as a SyntaxException existing syntax handlers catch it.
 */
package de.pritanix.dibeisa.calc;

public class TypeException extends SyntaxException {

	public TypeException() {
		super();
	}
	
	public TypeException(String msg) {
		super( msg );
	}

}
