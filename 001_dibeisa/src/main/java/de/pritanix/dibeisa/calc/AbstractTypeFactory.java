package de.pritanix.dibeisa.calc;

import java.util.Iterator;

public abstract class AbstractTypeFactory implements TypeFactory {

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.TypeFactory#guessType(de.pritanix.dibeisa.calc.Formula)
	 */
	public void guessType(Formula f) throws TypeException {
		// Only variables of unknown type are looked up by name; constants keep their type.
		if (f.isAtomic()) {
			if (f instanceof Variable
				&& f.getType() == Formula.TYPE_UNKNOWN) {
				f.setType(getType(((Variable)f).getVarname()));
			}
		} else {
			Operator operator = f.getOperator();
			int optype = operator.getType();
			// A known operator result type overrides the formula's own type.
			if (optype != Formula.TYPE_UNKNOWN) {
				f.setType(optype);
			}
			int argType = Formula.TYPE_UNKNOWN;
			for (Iterator subIter = f.getSubFormulas().iterator(); subIter.hasNext();) {
				Formula sub = (Formula)subIter.next();
				guessType(sub);
				// Children are typed first; the first known child type, in order, is then given to
				// untyped siblings, e.g. x + 3 gives 3 the type of x.
				if (argType == Formula.TYPE_UNKNOWN) {
					argType = sub.getType();
				}
			}
			if (argType != Formula.TYPE_UNKNOWN) {
				for (Iterator subIter = f.getSubFormulas().iterator(); subIter.hasNext();) {
					Formula sub = (Formula)subIter.next();
					if (sub.getType() == Formula.TYPE_UNKNOWN) {
						sub.setType(argType);
					}
				}
			}
		}
	}
	
}
