package de.pritanix.dibeisa.calc;

import static org.junit.Assert.*;

import org.junit.Test;

/** The formula parser's self-check of calc.Test, as assertions. */
public class ParserRoundTripTest {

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
		assertEquals(form, f.getCanonicalForm());
		return f;
	}

	@Test
	public void canonicalFormParsesBackToItself() throws Exception {
		assertEquals(Type.TYPE_BOOLEAN, roundTrip("V_STR <op13> c").getType());
		assertEquals(Type.TYPE_BOOLEAN, roundTrip("V_DATE <op4> d").getType());
		assertEquals(Type.TYPE_DECIMAL, roundTrip("V_DECIMAL <op0> ( b <op2> c )").getType());
		Formula f = roundTrip("(V_DECIMAL <op0> b ) <op5> c <op10> V_STR <op8> x");
		assertEquals(Type.TYPE_BOOLEAN, f.getType());
		assertEquals("{M<op10>:{M<op5>:{M<op0>:{V:V_DECIMAL},{C:b}},{C:c}},{M<op8>:{V:V_STR},{C:x}}}",
				f.getCanonicalForm());
		assertEquals("(V_DECIMAL + b) >= c AND V_STR = x", DefaultFormatter.getInstance().format(f).trim());
	}

	@Test
	public void wrongTypeIsRejected() throws Exception {
		String form = parser.createCanonicalForm("V_STR <op0> V_DECIMAL", de.pritanix.dibeisa.calc.Test.varNames);
		try {
			parser.parse(form);
			fail("a character variable was added");
		} catch (TypeException expected) {
		}
	}
}
