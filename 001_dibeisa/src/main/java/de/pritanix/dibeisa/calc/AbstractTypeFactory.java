/*
 * Infers missing types over a formula tree by recursion. A Variable leaf with an undefined type
 * takes the type getType returns for its variable name, and an inner node takes its operator's
 * result type. Operands still untyped after recursion inherit the type of the first operand that
 * has one.
 */
package de.pritanix.dibeisa.calc;

import java.util.Iterator;

public abstract class AbstractTypeFactory implements TypeFactory {

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.TypeFactory#guessType(de.pritanix.dibeisa.calc.Formula)
	 */
	public void guessType(Formula f) throws TypeException {
		if (f.isAtomic()) {
			if (f instanceof Variable
				&& f.getType() == Type.TYPE_UNDEFINED) {
				f.setType(getType(((Variable)f).getVarname()));
			}
		} else {
			Operator operator = f.getOperator();
			int optype = operator.getType();
			if (optype != Type.TYPE_UNDEFINED) {
				f.setType(optype);
			}
			int argType = Type.TYPE_UNDEFINED;
			for (Iterator subIter = f.getSubFormulas().iterator(); subIter.hasNext();) {
				Formula sub = (Formula)subIter.next();
				guessType(sub);
				// Only the first defined operand type is kept. For example, operands (undefined,
				// DECIMAL, DATE) give argType DECIMAL, which is then assigned to the first operand
				// only.
				if (argType == Type.TYPE_UNDEFINED) {
					argType = sub.getType();
				}
			}
			if (argType != Type.TYPE_UNDEFINED) {
				for (Iterator subIter = f.getSubFormulas().iterator(); subIter.hasNext();) {
					Formula sub = (Formula)subIter.next();
					if (sub.getType() == Type.TYPE_UNDEFINED) {
						sub.setType(argType);
					}
				}
			}
		}
	}
	
}
