/*
 * Represents an operator node in the formula tree and checks operand count and operand types
 * however the tree is built. If operands are added before the operator, setOperator checks the
 * collected operands; if the operator comes first, addSubFormula checks each new operand. An
 * untyped operand takes the type the operator accepts at its position, and a typed operand of
 * another type raises a TypeException. The canonical form serialises the node and its children
 * recursively.
 */
package de.pritanix.dibeisa.calc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComplexFormula implements Formula {

	/**
	 * Null until setOperator succeeds; while null, addSubFormula accepts any number of operands
	 * without checks.
	 */
	private Operator operator;
	private List subFormulas = new ArrayList();
	
	private Formula parent;
	
	private int type = Type.TYPE_UNDEFINED;
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#getOperator()
	 */
	public Operator getOperator() {
		return operator;
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#setOperator(de.pritanix.dibeisa.calc.Operator)
	 */
	public void setOperator(Operator op) throws SyntaxException {
		// Only too many operands is rejected here; fewer than the operand count is allowed, so
		// more operands can still follow through addSubFormula.
		if (subFormulas.size() > op.getOperandCount()) {
			throw new SyntaxException(
				"operator " + op.getCanonicalForm() + " does not accept "
				+ subFormulas.size() + " arguments");
		}
		int k = 0;
		for (Iterator subFormulaIter = subFormulas.iterator(); subFormulaIter.hasNext(); k++) {
			Formula subFormula = (Formula)subFormulaIter.next();
			int subType = subFormula.getType();
			int opType = op.accepts(k);
			if (opType != Type.TYPE_UNDEFINED) {
				if (subType == Type.TYPE_UNDEFINED) {
					subFormula.setType(opType);
				} else if (subType != opType) {
					throw new TypeException(
						"Type mismatch: formula type was " + subType
						+ ", but operator expected " + opType);
				}
			}
		}
		// Stored only after every operand has passed the count and type checks, so a failed call
		// leaves the previous operator in place.
		operator = op;
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#getType()
	 */
	public int getType() throws TypeException {
		return type;
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#setType(int)
	 */
	public void setType(int type) throws TypeException {
		this.type = type;
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#addSubFormula(de.pritanix.dibeisa.calc.Formula)
	 */
	public void addSubFormula(Formula f) throws SyntaxException {
		if (operator != null) {
			// Uses >= because the new operand would sit at index size; for example, a two-operand
			// operator that already has two children rejects a third.
			if (subFormulas.size() >= operator.getOperandCount()) {
				throw new SyntaxException(
					"operator " + operator.getCanonicalForm() + " does not accept additional arguments");
			}
			int opType = operator.accepts(subFormulas.size());
			int subType = f.getType();
			if (opType != Type.TYPE_UNDEFINED) {
				if (subType == Type.TYPE_UNDEFINED) {
					f.setType(opType);
				} else if (subType != opType) {
					throw new TypeException(
						"Type mismatch: formula type was " + subType
						+ ", but operator expected " + opType);
				}
			}
		}
		subFormulas.add(f);
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#getSubFormulas()
	 */
	public List getSubFormulas() {
		return subFormulas;
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#getParent()
	 */
	public Formula getParent() {
		return parent;
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#setParent(de.pritanix.dibeisa.calc.Formula)
	 */
	public void setParent(Formula f) {
		parent = f;
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#isAtomic()
	 */
	public boolean isAtomic() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formula#getCanonicalForm()
	 */
	public String getCanonicalForm() {
		// For an operator whose canonical form is <op10> with constant operands 1 and 2, this
		// produces {M<op10>:{C:1},{C:2}}; the operator must be set before this is called.
		StringBuffer canonicalForm = new StringBuffer("{M");
		canonicalForm.append(operator.getCanonicalForm());
		canonicalForm.append(":");
		for (Iterator subIter = subFormulas.iterator(); subIter.hasNext();) {
			Formula sub = (Formula)subIter.next();
			canonicalForm.append(sub.getCanonicalForm());
			if (subIter.hasNext()) {
				canonicalForm.append(",");
			}
		}
		canonicalForm.append("}");
		return canonicalForm.toString();
	}
	
}
