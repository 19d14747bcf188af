/*
 * Starts Drill nach Wahl without a second drill level and shows variable 0 as chart type 9. It
 * then clicks a bar, picks Produkt in the window offered, and checks that the chart shows the
 * drilled product figures.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import de.pritanix.dibeisa.chart.TableChart;

/** Drills from the chart of an application whose descript has an EXPAND entry (magic drill). */
@RunWith(CodebaseRunner.class)
public class ChartMagicDrillTest {

	@Test
	public void clickOnABarOffersTheDrillVariablesAndDrillsIntoItsRow() throws Exception {
		AppPanel app = ChartTest.start("Drill nach Wahl", false);
		TableChart chart = ChartTest.showChart(app, 9, 0);
		ChartTest.click(chart, 0, 1);
		StandIn.click(StandIn.windowWithButton("Produkt"), "Produkt");
		StandIn.waitFor(() -> ColoredTablePane.areMouseListenersEnabled() && "Hardware".equals(ChartTest.data(chart).getPointLabels()[0]));
		assertEquals(88000.0, ChartTest.data(chart).getTableModel().getValueAt(0, 0));
	}
}
