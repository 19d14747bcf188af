/*
 * Atomic formula for a named variable, written as {V:name}, whose type starts undefined and
 * changes only through setType.
 */
package de.pritanix.dibeisa.calc;

public class Variable extends AbstractAtomicFormula {

	private String varname;
	private int type;
	

	public Variable( String varname ) {
		super();
		this.type = Type.TYPE_UNDEFINED;
		this.varname = varname;
	}

	public String getVarname() {
		return varname;
	}

	public int getType() {
		return type;
	}	

	public void setType( int type ) throws TypeException { 
		this.type = type;
	}
	
	public String getCanonicalForm() {
		return "{V:" + varname + "}";
	}
	
	
}
