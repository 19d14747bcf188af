package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The rules by which a computed variable's formula is worked out, token by token as NewVarPane stores it. */
public class CalculatorTest {

	private static double result(String formula) {
		return Double.parseDouble(new Calculator().getResult(Arrays.asList(formula.split(" "))));
	}

	@Test
	public void pointBeforeLineAndLeftToRight() {
		assertEquals(14.0, result("2.0 + 3.0 * 4.0"), 0);
		assertEquals(26.0, result("2.0 * 3.0 + 4.0 * 5.0"), 0);
		assertEquals(8.0, result("10.0 - 4.0 / 2.0"), 0);
		assertEquals(5.0, result("10.0 - 2.0 - 3.0"), 0);
		assertEquals(2.0, result("8.0 / 2.0 / 2.0"), 0);
		assertEquals(3.0, result("8.0 / 4.0 * 1.5"), 0);
	}

	@Test
	public void bracketsFirstAlsoNestedAndCalculatedVariablesInlined() {
		assertEquals(14.0, result("2.0 * ( 3.0 + 4.0 )"), 0);
		assertEquals(1.0, result("10.0 - ( 2.0 + ( 3.0 * 4.0 ) ) / 2.0 - 2.0"), 0);
		// a computed variable (a - b) used in another one comes in brackets: (207000 - 106000) * 2
		assertEquals(202000.0, result("( 207000.0 - 106000.0 ) * 2.0"), 0);
		assertEquals(-5.0, result("3.0 - ( 4.0 + 4.0 )"), 0);
	}
}
