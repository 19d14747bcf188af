/*
 * Builds result filters in DefaultFilter token by token, as the filter dialog does, and checks
 * checkSyntax and getCanonicalForm. The canonical form is a prefix tree written as
 * {M<opN>:left,right}, with {V:...} variables and {C:...} constants. An operator that appears
 * nested as an operand of another is applied first, so the expected strings fix precedence and
 * associativity. The last test passes the same two-group condition as text to EasyParser and
 * expects the same tree with EASY.-prefixed names and a boolean type.
 */
package de.pritanix.dibeisa.calc;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;

/**
 * The rules of the result filter as the filter dialog builds it token by token: precedence,
 * brackets, AND/OR and types; and the easy filter's parser on the same brackets.
 */
public class FilterRulesTest {

	/**
	 * The first constructor argument is the name that appears in {V:...}.
	 */
	private static final DefaultTableEntry U = new DefaultTableEntry("UMSATZ", "Umsatz");
	private static final DefaultTableEntry M = new DefaultTableEntry("MENGE", "Menge");

	/** Tokens as the dialog adds them: entries are variables, "(" and ")" brackets, "<opN>" operators, the rest constants. */
	private static DefaultFilter filter(Object... tokens) throws Exception {
		// A fresh filter is built for each call, so no state carries over between assertions.
		DefaultFilter filter = new DefaultFilter(Arrays.asList(U, M));
		for (Object token : tokens) {
			if (token instanceof DefaultTableEntry) filter.addVariable((DefaultTableEntry) token);
			else if (token.equals("(")) filter.openBracket();
			else if (token.equals(")")) filter.closeBracket();
			else if (token.toString().startsWith("<op")) filter.addOperator(Integer.parseInt(token.toString().replaceAll("\\D", "")));
			else filter.addConstant(token.toString());
		}
		return filter;
	}

	@Test
	public void multiplicationBindsBeforeAdditionAndComparisonBeforeAndBeforeOr() throws Exception {
		// op2 sits inside op0's right operand and op0 inside op4, so op2 binds tighter than op0,
		// and both bind tighter than op4.
		assertEquals("{M<op4>:{M<op0>:{V:UMSATZ},{M<op2>:{V:MENGE},{C:2}}},{C:5}}",
				filter(U, "<op0>", M, "<op2>", "2", "<op4>", "5").getCanonicalForm());
		// Two op1 in a row group to the left: ((UMSATZ op1 MENGE) op1 1).
		assertEquals("{M<op4>:{M<op1>:{M<op1>:{V:UMSATZ},{V:MENGE}},{C:1}},{C:0}}",
				filter(U, "<op1>", M, "<op1>", "1", "<op4>", "0").getCanonicalForm());
		// op11 is the root and op10 is its right operand, so op10 binds tighter than op11.
		assertEquals("{M<op11>:{M<op4>:{V:UMSATZ},{C:1}},{M<op10>:{M<op6>:{V:MENGE},{C:2}},{M<op8>:{V:UMSATZ},{C:3}}}}",
				filter(U, "<op4>", "1", "<op11>", M, "<op6>", "2", "<op10>", U, "<op8>", "3").getCanonicalForm());
	}

	@Test
	public void everyBracketGroupIsOneOperandAlsoASecondOneAndANestedOne() throws Exception {
		// Unbracketed, op11 would be the root, as above; with brackets op10 is the root and each
		// group is one operand.
		DefaultFilter two = filter("(", U, "<op4>", "1", "<op11>", M, "<op6>", "2", ")", "<op10>",
				"(", U, "<op4>", "3", "<op11>", M, "<op4>", "4", ")");
		assertTrue(two.checkSyntax());
		assertEquals("{M<op10>:{M<op11>:{M<op4>:{V:UMSATZ},{C:1}},{M<op6>:{V:MENGE},{C:2}}},"
				+ "{M<op11>:{M<op4>:{V:UMSATZ},{C:3}},{M<op4>:{V:MENGE},{C:4}}}}", two.getCanonicalForm());
		// The inner group (UMSATZ op0 MENGE) is a single operand of op2, and the outer group is a
		// single operand of op11.
		DefaultFilter nested = filter("(", "(", U, "<op0>", M, ")", "<op2>", "2", "<op4>", "1", ")", "<op11>", M, "<op4>", "4");
		assertTrue(nested.checkSyntax());
		assertEquals("{M<op11>:{M<op4>:{M<op2>:{M<op0>:{V:UMSATZ},{V:MENGE}},{C:2}},{C:1}},{M<op4>:{V:MENGE},{C:4}}}",
				nested.getCanonicalForm());
	}

	@Test
	public void onlyABalancedConditionIsAFilter() throws Exception {
		// Rejected here: an op0 expression with no further operator (first), a bracket left open
		// (second) and a trailing operator with no right operand (third).
		assertFalse(filter(U, "<op0>", M).checkSyntax());
		assertFalse(filter("(", U, "<op4>", "1").checkSyntax());
		assertFalse(filter(U, "<op4>", "1", "<op10>").checkSyntax());
		// A leading op12 before one bracketed group is accepted, so op12 takes a single operand.
		assertTrue(filter("<op12>", "(", U, "<op4>", "1", ")").checkSyntax());
	}

	@Test
	public void theEasyParserTakesBothBracketGroupsToo() throws Exception {
		Set vars = new HashSet(Arrays.asList("EASY.UMSATZ", "EASY.MENGE"));
		// Every variable is typed decimal, so the boolean result below comes from the operators
		// alone.
		Parser parser = new EasyParser(new AbstractTypeFactory() {
			public int getType(String varname) {
				return Type.TYPE_DECIMAL;
			}
		});
		String form = parser.createCanonicalForm(" ( EASY.UMSATZ <op4> 1 <op11> EASY.MENGE <op6> 2 ) <op10>"
				+ " ( EASY.UMSATZ <op4> 3 <op11> EASY.MENGE <op4> 4 )", vars);
		assertEquals("{M<op10>:{M<op11>:{M<op4>:{V:EASY.UMSATZ},{C:1}},{M<op6>:{V:EASY.MENGE},{C:2}}},"
				+ "{M<op11>:{M<op4>:{V:EASY.UMSATZ},{C:3}},{M<op4>:{V:EASY.MENGE},{C:4}}}}", form);
		// Parsing the canonical form gives a boolean-typed result, so the text is a condition and
		// not an arithmetic value.
		assertEquals(Type.TYPE_BOOLEAN, parser.parse(form).getType());
	}
}
