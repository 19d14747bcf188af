/*
 * Leaf formula that holds a literal exactly as written. Its type starts undefined and is set later
 * by type inference or by the enclosing operator, and its canonical form wraps the raw text, so
 * value 42 gives {C:42}.
 */
package de.pritanix.dibeisa.calc;

public class Constant extends AbstractAtomicFormula {

	private String value;
	private int type = Type.TYPE_UNDEFINED;

	public Constant(String value) {
		this.value = value;
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#getType()
	 */
	public int getType() {
		return type;
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#setType(int)
	 */
	public void setType(int type) throws TypeException {
		this.type = type;
	}
	
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#getCanonicalForm()
	 */
	public String getCanonicalForm() {
		return "{C:" + value + "}";
	}

}
