package de.pritanix.dibeisa.calc;

public interface TypeFactory {

	/**
	 * Returns a Type constant, or TYPE_UNDEFINED when no type can be found for the name.
	 */
	public int getType( String varname );
	
	/**
	 * tries to determine the types of the top formula by inspecting the types of the subformulas 
	 * @param formula
	 * @throws TypeException
	 */
	public void guessType( Formula formula ) throws TypeException;
	
}
