package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Drilling in an application whose descript has an EXPAND entry: each drill asks %jparams again
 * for the clicked row, and a drill that finds no data leaves the table as it was and gives the
 * application window's buttons back.
 */
@RunWith(CodebaseRunner.class)
public class MagicDrillTest {

	@BeforeClass
	public static void open() throws Exception {
		StandIn.openApplication("Drill nach Wahl");
	}

	@Test
	public void drillWithoutDataKeepsTableAndDrillPath() throws Exception {
		TableTest.start("Süd");
		TableTest.waitRows("Nord 207000 490", "Süd 139000 310");
		TableTest.pressRow(1, 1);
		TableTest.menu("Produkt");
		TableTest.waitRows("Hardware 88000 200", "Software 51000 110");
		assertEquals("Drill: Süd", ColoredTablePane.getDrillPfad());
		TableTest.pressRow(0, 3);
		TableTest.waitRows("Nord 207000 490", "Süd 139000 310");

		// Süd's figures are gone by the time it is drilled again.
		StandIn.executeSQL("DELETE FROM EADAT.F_UMSATZ WHERE REGION = 2");
		TableTest.pressRow(1, 1);
		TableTest.menu("Produkt");
		TableTest.answer("Für die Auswahl liegen keine Daten vor.");
		TableTest.waitRows("Nord 207000 490", "Süd 139000 310");
		assertEquals("Drill: ", ColoredTablePane.getDrillPfad());
		// the application window's buttons are back
		for (String text : new String[] { "Bilddefinition", "Ansichten", "Sortieren" }) TableTest.waitEnabled(text);

		TableTest.pressRow(0, 1);
		TableTest.menu("Produkt");
		TableTest.waitRows("Hardware 135000 320", "Software 72000 170");
		assertEquals("Drill: Nord", ColoredTablePane.getDrillPfad());
		TableTest.pressRow(0, 3);
		TableTest.waitRows("Nord 207000 490", "Süd 139000 310");
	}
}
