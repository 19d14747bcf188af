package de.pritanix.dibeisa.calc;

/**
 * Defines the protocol for representing operators used in formulas
 *
 */
public interface Operator {

	public int getOperandCount();
	public int accepts( int type );
	public int getType();
	/**
	 * createCanonicalForm splits at the operator with the highest priority value, so that operator
	 * becomes the outermost term and binds loosest.
	 */
	public int getPriority();
	public String getCanonicalForm();
	public String getDisplayString();

}
