/*
 * Names made of letters, including umlauts, digits and underscores pass the factory's validator;
 * empty, null, spaces, dots and path separators fail.
 */
package de.pritanix.dibeisa.report;

import static org.junit.Assert.*;

import org.junit.Test;

public class LetterDigitUnderscoreValidatorTest {

	@Test
	public void acceptsOnlyLettersDigitsAndUnderscores() {
		NameValidator v = NameValidatorFactory.getValidator();
		assertTrue(v.validateName("Umsatz_2024"));
		assertTrue(v.validateName("Übersicht"));
		assertFalse(v.validateName(""));
		assertFalse(v.validateName(null));
		assertFalse(v.validateName("Umsatz 2024"));
		assertFalse(v.validateName("a.ber"));
		assertFalse(v.validateName("../x"));
	}
}
