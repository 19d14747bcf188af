/*
 * Drives the Absatz je Produkt application: it picks two products, starts, and checks the loaded
 * figures. It also checks that there is no selected time and no time buttons, and that one column
 * group spans both figure columns.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;

import de.pritanix.dibeisa.auswview.ChoiceTree;
import de.pritanix.dibeisa.dataprovider.descript.ColGroup;
import de.pritanix.dibeisa.tablegrouping.GroupableTableHeader;

/** Absatz je Produkt: an application without a time dimension, with drill alternatives (SDEF) and a column group (BKOPF). */
@RunWith(CodebaseRunner.class)
public class AbsatzTest {

	@Test
	public void figuresOfAllYearsUnderAGroupedHeaderAndNoPeriods() throws Exception {
		StandIn.openApplication("Absatz je Produkt");
		Window dialog = StandIn.windowWithButton("Start");
		ChoiceTree tree = StandIn.find(dialog, ChoiceTree.class);
		SwingUtilities.invokeAndWait(() -> tree.expandRow(1));
		// The tree's children come in after the expand, so the test waits for four rows before it
		// selects anything.
		StandIn.waitFor(() -> tree.getRowCount() == 4);
		// the first drill alternative (SDEF), "nach Produkt", is preselected
		StandIn.selectInTree(dialog, "Hardware", "Software");
		TableTest.started(dialog);
		TableTest.waitRows("Hardware 1200 498000", "Software 595 261000");
		assertNull(WorkTableModelManager.getInstance().getSelectedTime());
		assertNotNull(StandIn.button(AppPanel.getInstance(), "Ansichten"));
		assertNull(StandIn.button(AppPanel.getInstance(), "Zeiträume"));
		assertNull(StandIn.button(AppPanel.getInstance(), "Zeit-Drill"));
		GroupableTableHeader header = (GroupableTableHeader) WorkTableModelManager.getInstance().getColoredTable().getTableHeader();
		for (int column = 0; column < 2; column++) {
			// As getGroups reads them, parents run from the top down, so index 1 is the level just
			// below the root. Both figure columns must share that group.
			ColGroup group = (ColGroup) header.getColGroup(column).getParents().get(1);
			assertEquals("Absatzwerte", group.getLabel());
			assertEquals(2, group.getLeaves().size());
		}
		// The group row adds a header row, which makes the header taller than two table rows.
		assertTrue(header.getPreferredSize().height > WorkTableModelManager.getInstance().getRowHeaderTable().getRowHeight() * 2);
	}
}
