/*
 * Supplies the leaf behaviour for atomic formulas such as Constant. A leaf has no operator and no
 * children, so setting an operator or adding a sub-formula raises a SyntaxException, while type,
 * value and canonical form are left to subclasses.
 */
package de.pritanix.dibeisa.calc;

import java.util.Collections;
import java.util.List;

public abstract class AbstractAtomicFormula implements Formula {
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#getOperator()
	 */
	public Operator getOperator() {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#setOperator(de.pritanix.dibeisa.calc.Operator)
	 */
	public void setOperator(Operator op) throws SyntaxException {
		throw new SyntaxException();
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#addSubFormula(de.pritanix.dibeisa.calc.Formula)
	 */
	public void addSubFormula(Formula f) throws SyntaxException {
		throw new SyntaxException();
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#getSubFormulas()
	 */
	public List getSubFormulas() {
		// Recursive walks over getSubFormulas stop at leaves without a special case, because the
		// list is always empty here.
		return Collections.EMPTY_LIST;
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#isAtomic()
	 */
	public boolean isAtomic() {
		return true;
	}
	
}
