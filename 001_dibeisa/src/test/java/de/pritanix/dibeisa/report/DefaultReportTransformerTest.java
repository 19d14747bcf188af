/*
 * Fills the State singleton with a value for each report field the test checks, builds a Report
 * from it and serializes it to bytes. It then parses the bytes back into the State, builds a
 * second Report and compares the two field by field. Everything passes through ReportController's
 * transformer, so a field that serialize or parse drops or alters fails its assertion.
 */
package de.pritanix.dibeisa.report;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import de.pritanix.dibeisa.DecimalFormatFactory;
import de.pritanix.dibeisa.DrillEvent;
import de.pritanix.dibeisa.dataprovider.CalculatedTableEntry;
import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.dibeisa.datasource.Ordering;

/** A report written from the State and parsed back into it gives the same State. */
public class DefaultReportTransformerTest {

	@Test
	public void writtenThenParsedBackGivesTheSameState() throws Exception {
		DecimalFormatFactory.createDecimalFormatFactory("US");
		String nl = System.lineSeparator();
		State state = State.getInstance();
		state.setReportId(3);
		// The description uses the platform line separator, so multi-line text is part of the
		// round trip.
		state.setDescription("Drill: Nord" + nl + "Zeitraum: 2023" + nl);
		state.setDListSelection(Arrays.asList(new DefaultTableEntry("REGION", "Region"), new DefaultTableEntry("PRODUKT", "Produkt")));
		state.setDListSelectedIndices(new int[] {0, 1});
		// The formula is a list of mixed items, strings and a Boolean. The read-back list must
		// equal it element by element, so the Boolean's type has to survive as well.
		state.setNewVariables(Arrays.asList(new CalculatedTableEntry("V17", "Marge", Arrays.asList("UMSATZ", "-", "KOSTEN", Boolean.FALSE))));
		// Stored as plain indices; they must come back as {0, 1, 3}.
		state.setVarListSelectedIndices(new int[] {0, 1, 3});
		state.setOrdering(new Ordering("KOSTEN", false));
		// One drill step with child index 0, value "Nord" and name "1", and a single descript
		// entry of type DDEF; each part is checked after reading.
		state.setDrillEvents(Arrays.asList(new DrillEvent(this, 0, "Nord", "1",
				new DescriptTableEntry[] {new DescriptTableEntry("PRODUKT", "Produkt", "DDEF", "X", "DEFAULT")})));
		state.setFilterFormula("{M<op4>:{V:UMSATZ},{C:50000}}");
		state.setTime(new TimeTableEntry("2023", "2023", "2023"));
		state.setView("KALK");
		state.setSchedule("T");
		state.setType("pdf");
		state.setPersonalized(false);
		state.setJparamsCall("%jparams(U1, REGION = REGION 1, drill = REGION PRODUKT);");
		state.setUserInput(Arrays.asList(Arrays.asList("", "3")));
		state.setJeisaoutCall("%jeisaout(html, D1001, U1, 2, %bquote( ( UMSATZ > 50000 )));");
		// The first Report is built from the State as filled above and is the reference for the
		// read-back report.
		Report written = ReportController.getInstance().createReport(state);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ReportController.getInstance().getTransformer().serialize(written, out);
		// The parsed report is written back into the State before the second report is built from
		// it.
		ReportController.getInstance().setStateFromReport(
				ReportController.getInstance().getTransformer().parse(new ByteArrayInputStream(out.toByteArray())));
		// Built from the State after the round trip, so each assertion below shows what survived
		// serialize and parse.
		Report read = ReportController.getInstance().createReport(state);

		assertEquals(3, read.getId());
		assertEquals(written.getDescription(), read.getDescription());
		assertEquals(written.getDListSelections(), read.getDListSelections());
		assertArrayEquals(written.getDListSelectionIndices(), read.getDListSelectionIndices());
		CalculatedTableEntry var = (CalculatedTableEntry) read.getNewVariables().get(0);
		assertEquals("V17/Marge", var.getVarname() + "/" + var.getLabel());
		assertEquals(Arrays.asList("UMSATZ", "-", "KOSTEN", Boolean.FALSE), var.getFormula());
		assertArrayEquals(new int[] {0, 1, 3}, read.getVarListSelectionIndices());
		assertEquals("KOSTEN", read.getOrdering().getOrderingVarName());
		assertFalse(read.getOrdering().isAscending());
		DrillEvent drill = (DrillEvent) read.getDrillEvents().get(0);
		// Joined into one string, so a single assertion checks index, value and name in that
		// order.
		assertEquals("0/Nord/1", drill.getChildIndex() + "/" + drill.getChildValue() + "/" + drill.getChildName());
		List elements = drill.getDrillElements();
		assertEquals("PRODUKT", ((DescriptTableEntry) elements.get(0)).getVarname());
		assertTrue(((DescriptTableEntry) elements.get(0)).isOfType(DescriptTableEntry.TYPE_DDEF));
		assertEquals(written.getFilterFormula(), read.getFilterFormula());
		assertEquals("2023", read.getTime().getVarname());
		// The time's key value is a double: "2023" must come back as exactly 2023.0, with zero
		// delta.
		assertEquals(2023d, read.getTime().getKeyValue(), 0d);
		assertEquals("KALK", read.getView());
		assertEquals("T/pdf/false", read.getSchedule() + "/" + read.getType() + "/" + read.isPersonalized());
		assertEquals(written.getJparamsCall(), read.getJparamsCall());
		assertEquals(written.getJeisaoutCall(), read.getJeisaoutCall());
		assertEquals(Arrays.asList(Arrays.asList("", "3")), read.getUserInput());
	}
}
