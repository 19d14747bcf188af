/*
 * Checks that JFormat instances keep their own format, and checks how values are parsed and
 * exported under US number settings.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The number and time formats that cells are read and exported with. */
public class JFormatTest {

	@BeforeClass
	public static void numbersAsInTheUS() {
		DecimalFormatFactory.createDecimalFormatFactory("US");
	}

	@Test
	public void eachFormatKeepsItsOwnInstance() {
		JFormat.getInstance(JFormat.FORMAT_INTEGER_GERMAN);
		// After an instance of another format is created, each format still gives its own code.
		assertEquals(JFormat.FORMAT_DECIMAL2_SWISS, JFormat.getInstance(JFormat.FORMAT_DECIMAL2_SWISS).getFormat());
	}

	@Test
	public void paddedValueIsReadAndSecondsExportAsATime() {
		// " 1.234,567" is read with its padding and German separators as 1234.567, which is
		// rounded to 1234.57.
		assertEquals(1234.57, JFormat.getInstance(JFormat.FORMAT_DECIMAL_GERMANY).parseValueString(" 1.234,567"), 0d);
		// 3725 seconds are 1 hour, 2 minutes and 5 seconds, which gives "01:02:05".
		assertEquals("01:02:05", JFormat.getInstance(JFormat.FORMAT_TIMES).getExcelString("3725"));
	}
}
