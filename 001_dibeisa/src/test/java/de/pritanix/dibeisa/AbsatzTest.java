package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;

import de.pritanix.dibeisa.auswview.ChoiceTree;
import de.pritanix.dibeisa.dataprovider.descript.ColGroup;
import de.pritanix.dibeisa.tablegrouping.GroupableTableHeader;

/** Absatz je Produkt: an application without a time dimension, here with a column group (BKOPF). */
@RunWith(CodebaseRunner.class)
public class AbsatzTest {

	@Test
	public void figuresOfAllYearsUnderAGroupedHeaderAndNoPeriods() throws Exception {
		// the group header comes before the columns it spans
		StandIn.executeSQL("CREATE TABLE DESCRIPT.ABSATZ_ALT AS SELECT * FROM DESCRIPT.ABSATZ");
		StandIn.executeSQL("DELETE FROM DESCRIPT.ABSATZ");
		StandIn.executeSQL("INSERT INTO DESCRIPT.ABSATZ VALUES ('WERTE', 'Absatzwerte', 'BKOPF', '', '', '0')");
		StandIn.executeSQL("INSERT INTO DESCRIPT.ABSATZ SELECT * FROM DESCRIPT.ABSATZ_ALT");
		StandIn.openApplication("Absatz je Produkt");
		ChoiceTree tree = StandIn.find(StandIn.windowWithButton("Start"), ChoiceTree.class);
		SwingUtilities.invokeAndWait(() -> tree.expandRow(1));
		StandIn.waitFor(() -> tree.getRowCount() == 4);
		TableTest.start("Hardware", "Software");
		TableTest.waitRows("Hardware 1200 498000", "Software 595 261000");
		assertNull(WorkTableModelManager.getInstance().getSelectedTime());
		assertNotNull(StandIn.button(AppPanel.getInstance(), "Ansichten"));
		assertNull(StandIn.button(AppPanel.getInstance(), "Zeiträume"));
		assertNull(StandIn.button(AppPanel.getInstance(), "Zeit-Drill"));
		GroupableTableHeader header = (GroupableTableHeader) WorkTableModelManager.getInstance().getColoredTable().getTableHeader();
		for (int column = 0; column < 2; column++) {
			ColGroup group = (ColGroup) header.getColGroup(column).getParents().get(1);
			assertEquals("Absatzwerte", group.getLabel());
			assertEquals(2, group.getLeaves().size());
		}
		assertTrue(header.getPreferredSize().height > WorkTableModelManager.getInstance().getRowHeaderTable().getRowHeight() * 2);
	}
}
