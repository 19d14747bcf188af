/*
 * Starts Umsatzanalyse once for the class, with three regions and Produkt as the second drill
 * level. Each test then drives the chart through its type and variable dialogs, clicks on bars and
 * legend entries, or changes rows in Anpassen. start, showChart, data and click also serve
 * ChartMagicDrillTest. After each test the chart is hidden again, so the next test can show a
 * fresh one.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.klg.jclass.chart.JCDataIndex;
import com.klg.jclass.chart.data.JCChartSwingDataSource;

import de.pritanix.dibeisa.chart.ChartRowPane;
import de.pritanix.dibeisa.chart.ChartType;
import de.pritanix.dibeisa.chart.ChartTypePane;
import de.pritanix.dibeisa.chart.ChartVarPane;
import de.pritanix.dibeisa.chart.TableChart;

/** The chart of the loaded table, shown with "Grafik" and set up in its dialogs as a user does. */
@RunWith(CodebaseRunner.class)
public class ChartTest {
	/**
	 * The one application that every test in the class shares.
	 */
	private static AppPanel app;

	@BeforeClass
	public static void loadTable() throws Exception {
		app = start("Umsatzanalyse", true);
	}

	/** The application started with Nord, Süd and West, and with Produkt as drill level 2 if asked. */
	static AppPanel start(String application, boolean produktLevel) throws Exception {
		AppPanel app = StandIn.openApplication(application);
		Window bilddefinition = StandIn.windowWithButton("Start");
		// Nord is preselected; Süd, West and Produkt are added as clicks add them
		StandIn.selectInTree(bilddefinition, "Süd", "West");
		// Index 1 of the drill list is taken as the level that puts Produkt below the regions.
		if (produktLevel) {
			OrderedList drillLevels = StandIn.find(bilddefinition, OrderedList.class);
			SwingUtilities.invokeAndWait(() -> drillLevels.setSelectedIndex(1));
		}
		StandIn.click(bilddefinition, "Start");
		// Waits for both the chart button and the three region rows before returning.
		StandIn.waitFor(() -> StandIn.button(app, "Grafik einblenden") != null && StandIn.tableRows().size() == 3);
		return app;
	}

	/** "Grafik einblenden" with this chart type and these variables; the chart opens in its own window. */
	static TableChart showChart(AppPanel app, int type, int... vars) throws Exception {
		StandIn.click(app, "Grafik einblenden");
		ChartTypePane typePane = StandIn.showing(ChartTypePane.class);
		SwingUtilities.invokeAndWait(() -> {
			ListModel types = typePane.getChartList().getModel();
			for (int k = 0; k < types.getSize(); k++) {
				// Chart types are matched by their type number, not by their position in the list.
				if (((ChartType) types.getElementAt(k)).getType() == type) typePane.getChartList().setSelectedIndex(k);
			}
		});
		StandIn.click(typePane, "OK");
		ChartVarPane varPane = StandIn.showing(ChartVarPane.class);
		SwingUtilities.invokeAndWait(() -> varPane.getVarList().setSelectedIndices(vars));
		StandIn.click(varPane, "OK");
		// the button's text changes after the chart shows
		return StandIn.waitFor(() -> varPane.getChart() != null && varPane.getChart().isShowing()
				&& StandIn.button(app, "Grafik ausblenden") != null ? varPane.getChart() : null);
	}

	@After
	public void hideChart() throws Exception {
		if (StandIn.button(app, "Grafik ausblenden") != null) {
			StandIn.click(app, "Grafik ausblenden");
			StandIn.waitFor(() -> StandIn.button(app, "Grafik einblenden") != null);
		}
	}

	/** What the chart draws: each column a series, each row a point. */
	static JCChartSwingDataSource data(TableChart chart) {
		// Reads only the first data view.
		return (JCChartSwingDataSource) chart.getDataView(0).getDataSource();
	}

	/** A left click on the item (point -1: the series' legend entry), as the mouse gives it. */
	static void click(TableChart chart, int series, int point) throws Exception {
		// Retries until the data view gives a coordinate, because the chart may not have one yet.
		Point p = StandIn.waitFor(() -> {
			Point[] at = new Point[1];
			SwingUtilities.invokeAndWait(() -> at[0] = chart.getDataView(0).dataIndexToCoord(new JCDataIndex(series, point)));
			return at[0];
		});
		// Sends a press and then a release at the same point, 2 pixels below the item's
		// coordinate, with the button mask only on the press. Posting both with invokeLater keeps
		// them in order on the event queue.
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
			SwingUtilities.invokeLater(() -> chart.dispatchEvent(new MouseEvent(chart, id, System.currentTimeMillis(),
					id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, p.x, p.y + 2, 1, false, MouseEvent.BUTTON1)));
		}
	}

	@Test
	public void grafikShowsTheTableAsSeriesAndPointsAndHidesItAgain() throws Exception {
		TableChart chart = showChart(app, 9, 0, 1);
		TableModel values = data(chart).getTableModel();
		// Each table row is a point, here the three regions. Each selected variable is a series,
		// named after its column.
		assertArrayEquals(new String[] {"Nord", "Süd", "West"}, data(chart).getPointLabels());
		assertEquals("Umsatz (EUR)", values.getColumnName(0));
		assertEquals("Menge (Stück)", values.getColumnName(1));
		// Row 1 is Süd, and column 0 is its turnover.
		assertEquals(139000.0, values.getValueAt(1, 0));
		assertEquals(125.0, values.getValueAt(2, 1));
		// Called directly so that the test can check the chart is gone. The @After method then
		// finds nothing to hide.
		hideChart();
		assertFalse(chart.isShowing());
	}

	@Test
	public void stackedBarsSwapRowsAndColumns() throws Exception {
		// Type 10 swaps the axes: the regions become the columns, and the one variable becomes the
		// single point.
		TableChart chart = showChart(app, 10, 0);
		assertEquals(10, chart.getDataView(0).getChartType());
		TableModel values = data(chart).getTableModel();
		assertEquals("West", values.getColumnName(2));
		assertEquals(53000.0, values.getValueAt(0, 2));
		assertArrayEquals(new String[] {"Umsatz (EUR)"}, data(chart).getPointLabels());
	}

	@Test
	public void pickOnAStackedBarDrillsIntoItsRowAndALegendEntryDrillsUp() throws Exception {
		TableChart chart = showChart(app, 10, 0);
		// Series 2, point 0 is West's bar. Picking it drills into its row, so the first column
		// becomes Hardware.
		click(chart, 2, 0);
		StandIn.waitFor(() -> ColoredTablePane.areMouseListenersEnabled() && "Hardware".equals(data(chart).getTableModel().getColumnName(0)));
		assertEquals(35000.0, data(chart).getTableModel().getValueAt(0, 0));
		// Point -1 is the legend entry of series 0. Clicking it drills back up to the three
		// regions.
		click(chart, 0, -1);
		StandIn.waitFor(() -> ColoredTablePane.areMouseListenersEnabled() && WorkTableModelManager.getInstance().getRowCount() == 3
				&& "Nord".equals(data(chart).getTableModel().getColumnName(0)));
	}

	@Test
	public void anpassenShowsTheChartsRowsAndChangesThem() throws Exception {
		TableChart chart = showChart(app, 9, 0);
		StandIn.click(app, "Anpassen");
		JList rows = StandIn.find(StandIn.showing(ChartRowPane.class), JList.class);
		// All three rows start out selected.
		assertArrayEquals(new int[] {0, 1, 2}, rows.getSelectedIndices());
		SwingUtilities.invokeAndWait(() -> rows.setSelectedIndices(new int[] {0, 2}));
		// Dropping Süd takes its point out of the chart at once.
		assertArrayEquals(new String[] {"Nord", "West"}, data(chart).getPointLabels());
		// Selects all three rows again before OK.
		SwingUtilities.invokeAndWait(() -> rows.setSelectedIndices(new int[] {0, 1, 2}));
		StandIn.click(StandIn.showing(ChartRowPane.class), "OK");
	}
}
