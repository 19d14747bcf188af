/*
 * Checks that the formula parser turns an input into a canonical form that parses back to the same
 * text, and that types are assigned and enforced. roundTrip builds the canonical form with
 * Test.varNames, parses it and compares the result's canonical form with that text. The test
 * methods then inspect the types of the returned formulas.
 */
package de.pritanix.dibeisa.calc;

import static org.junit.Assert.*;

import org.junit.Test;

/** The formula parser's self-check of calc.Test, as assertions. */
public class ParserRoundTripTest {

	/**
	 * Only the three names below get a type; every other variable name is TYPE_UNDEFINED.
	 */
	private final DefaultParser parser = new DefaultParser(new AbstractTypeFactory() {
		public int getType(String varName) {
			if (varName.equals("V_STR")) return Type.TYPE_CHARACTER;
			if (varName.equals("V_DATE")) return Type.TYPE_DATE;
			if (varName.equals("V_DECIMAL")) return Type.TYPE_DECIMAL;
			return Type.TYPE_UNDEFINED;
		}
	});

	private Formula roundTrip(String input) throws Exception {
		String form = parser.createCanonicalForm(input, de.pritanix.dibeisa.calc.Test.varNames);
		Formula f = parser.parse(form);
		// This is the round-trip property: parsing the canonical form and asking for it again must
		// give identical text.
		assertEquals(form, f.getCanonicalForm());
		return f;
	}

	@Test
	public void canonicalFormParsesBackToItself() throws Exception {
		Formula f = roundTrip("V_STR <op13> c");
		assertEquals(Type.TYPE_BOOLEAN, f.getType());
		assertEquals(Type.TYPE_CHARACTER, ((Formula) f.getSubFormulas().get(0)).getType());
		f = roundTrip("V_DATE <op4> d");
		assertEquals(Type.TYPE_DATE, ((Formula) f.getSubFormulas().get(0)).getType());
		assertEquals(Type.TYPE_DECIMAL, roundTrip("V_DECIMAL <op0> ( b <op2> c )").getType());
		f = roundTrip("(V_DECIMAL <op0> b )<op5> c");
		// The parenthesised part becomes the inner M node, which is the outer operator's first
		// sub-formula.
		assertEquals("{M<op5>:{M<op0>:{V:V_DECIMAL},{C:b}},{C:c}}", f.getCanonicalForm());
		assertEquals(Type.TYPE_BOOLEAN, f.getType());
	}

	@Test
	public void wrongTypeIsRejected() throws Exception {
		Formula comparison = roundTrip("V_DATE <op4> d");
		ComplexFormula sum = new ComplexFormula();
		sum.setOperator(new DefaultOperator(0));
		try {
			// A boolean comparison given to operator 0 must throw TypeException; reaching fail
			// means the type check let it through.
			sum.addSubFormula(comparison);
			fail("a comparison was added as a number");
		} catch (TypeException expected) {
		}
	}
}
