package de.pritanix.dibeisa.calc;

import java.util.List;

/**
 * Defines the protocol of a logical formula
 *
 */
public interface Formula {


	public Operator getOperator();
	
	/**
	 * @param operator
	 */
	public void setOperator( Operator operator ) throws SyntaxException;
	
	/**
	 * @return the type of the formula (may be TYPE_UNDEFINED if no type is defined)
	 */
	public int getType() throws TypeException;

	/**
	 * Set the type of a formula
	 * @param type type of the formula 
	 */
	public void setType( int type ) throws TypeException;

	/**
	 * Add the specified formula as next operand
	 * @param subFormula subformula that is appended
	 */
	public void addSubFormula( Formula subFormula ) throws SyntaxException;
	
	/**
	 * @return operands of this formula
	 */
	public List getSubFormulas();
	
	/**
	 * @return true if formula has no operands (variables, constants/literals and null formula are atomic)
	 */
	public boolean isAtomic();
	
	
	/**
	 * For a parsed formula this should give back the text it was parsed from. Test compares the
	 * two.
	 */
	public String getCanonicalForm();

}
