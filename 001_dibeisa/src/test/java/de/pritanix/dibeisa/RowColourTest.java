package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Row colours from the work table's BCOLOR_ column, and the help link of a column's header popup
 * (setting columnHelp=1).
 */
@RunWith(CodebaseRunner.class)
public class RowColourTest {

	@Test
	public void rowsTakeTheirColourAndColumnHelpOpensThePageOfTheColumn() throws Exception {
		File opened = new File(System.getenv("DIBEISA_URL_LOG"));
		opened.delete();
		StandIn.openApplication("Umsatzanalyse");
		DibEisa.getResource().getProperties().setProperty("columnHelp", "1");
		// West's facts have colours: Hardware CXFFFF99, Software pink
		TableTest.start("West");
		TableTest.waitRows("Nord 207000 490", "West 53000 125");
		assertEquals(Color.white, TableTest.cell(0, 1).getBackground());
		assertEquals(Color.pink, TableTest.cell(1, 1).getBackground());
		TableTest.pressRow(1, 1);
		TableTest.waitRows("Hardware 35000 90", "Software 18000 35");
		assertEquals(new Color(0xFFFF99), TableTest.cell(0, 0).getBackground());

		TableTest.pressHeader(1, 3);
		TableTest.menu("Hilfe zu dieser Spalte");
		String page = StandIn.servletURL().toString().replace("/xmlrpc", "/hilfe/MENGE.htm");
		StandIn.waitFor(() -> opened.exists() && Files.readAllLines(opened.toPath()).contains(page));
	}
}
