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
		StandIn.executeSQL("ALTER TABLE EADAT.F_UMSATZ ADD BCOLOR_ VARCHAR(20)");
		StandIn.executeSQL("UPDATE EADAT.F_UMSATZ SET BCOLOR_ = CASE REGION WHEN 1 THEN 'CXFFFF99' ELSE 'pink' END");
		File opened = new File(System.getenv("DIBEISA_URL_LOG"));
		opened.delete();
		StandIn.openApplication("Umsatzanalyse");
		DibEisa.getResource().getProperties().setProperty("columnHelp", "1");
		TableTest.start("Süd");
		TableTest.waitRows("Nord 207000 490", "Süd 139000 310");
		assertEquals(new Color(0xFFFF99), TableTest.cell(0, 1).getBackground());
		assertEquals(Color.pink, TableTest.cell(1, 1).getBackground());
		TableTest.pressRow(1, 1);
		TableTest.waitRows("Hardware 88000 200", "Software 51000 110");
		assertEquals(Color.pink, TableTest.cell(0, 0).getBackground());

		TableTest.pressHeader(1, 3);
		TableTest.menu("Hilfe zu dieser Spalte");
		String page = StandIn.servletURL().toString().replace("/xmlrpc", "/hilfe/MENGE.htm");
		StandIn.waitFor(() -> opened.exists() && Files.readAllLines(opened.toPath()).contains(page));
	}
}
