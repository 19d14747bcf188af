/*
 * Drives a user through the Variablen dialog to define computed variables, then checks the values
 * of their columns in the work table, deletion of one of them, and sorting and filtering by one.
 * The class-wide setup loads a table with three regions. newVariable fills and confirms both
 * dialogs. It then waits on column, which looks the variable's position up by label in
 * VariableController's selected variables and reads that model column for each row from
 * WorkTableModelManager. Because column gives null while there is no such variable, tests can wait
 * for a variable to appear or to go.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;

/** "Neue Variable" in Variablen: a variable computed from two measures, as a user defines and uses it. */
@RunWith(CodebaseRunner.class)
public class ComputedVariableTest {
	/**
	 * Set once by loadTable and shared by both tests, which therefore work on the same loaded
	 * table.
	 */
	private static AppPanel app;

	@BeforeClass
	public static void loadTable() throws Exception {
		app = StandIn.startTable("Süd", "West");
		// Both tests rely on this row set, so it is checked before either of them runs.
		assertEquals(List.of("Nord", "Süd", "West"), StandIn.tableRows());
	}

	/**
	 * Compares the trimmed text of each entry with item. A match replaces the list's selection, so
	 * with several matches the last one stays selected, and with none the list is left as it was.
	 */
	static void select(JList list, String item) {
		ListModel model = list.getModel();
		for (int k = 0; k < model.getSize(); k++) {
			if (item.equals(model.getElementAt(k).toString().trim())) list.setSelectedIndex(k);
		}
	}

	/** Variablen, Neue Variable: the label, the formula from variables (by label) and symbols, OK, OK. */
	private static void newVariable(String label, boolean noDecimals, String... formula) throws Exception {
		TableTest.clickApp("Variablen");
		VarPane vars = StandIn.showing(VarPane.class);
		StandIn.click(vars, "Neue Variable");
		NewVarPane dialog = StandIn.showing(NewVarPane.class);
		// Every list of the dialog is collected, and each token is offered to all of them in
		// formula order, so a token is picked in whichever list holds it.
		List<JList> lists = ResultFilterTest.components(dialog, JList.class, new ArrayList<>());
		// Runs on the event thread and returns only when every field and list is set, so OK is
		// pressed on a filled dialog.
		SwingUtilities.invokeAndWait(() -> {
			StandIn.find(dialog, JTextField.class).setText(label);
			for (String token : formula) {
				lists.forEach(list -> select(list, token));
			}
			// doClick toggles the box once, and only when noDecimals is true.
			if (noDecimals) StandIn.find(dialog, JCheckBox.class).doClick();
		});
		StandIn.click(dialog, "OK");
		StandIn.waitFor(() -> !dialog.isShowing());
		StandIn.click(vars, "OK");
		// Waiting until the column exists lets callers read its values as soon as this returns.
		StandIn.waitFor(() -> column(label) != null);
	}

	/** The index of the variable's column among the table's variables, -1 while there is none. */
	private static int index(String label) {
		// The position is recomputed on each call, so it stays right after another variable is
		// deleted and the columns shift.
		List selected = VariableController.getInstance().getSelectedVariables();
		for (int k = 0; k < selected.size(); k++) {
			if (label.equals(((TableEntry) selected.get(k)).getLabel())) return k;
		}
		return -1;
	}

	/** The column's value of each row, or null while the table has no such column. */
	private static Map<String, String> column(String label) {
		int k = index(label);
		if (k < 0) return null;
		Map<String, String> values = new HashMap<>();
		for (int row = 0; row < WorkTableModelManager.getInstance().getRowCount(); row++) {
			// The value is read from model column k + 1, one past the variable's index. Rows are
			// keyed by their label, so two rows with the same label would keep only the later
			// value.
			values.put(WorkTableModelManager.getInstance().getRowLabel(row),
					String.valueOf(WorkTableModelManager.getInstance().getValueAt(row, k + 1)));
		}
		return values;
	}

	@Test
	public void itsColumnShowsItsValuesWithOrWithoutDecimalsAndGoesWhenDeleted() throws Exception {
		newVariable("Summe", true, "Umsatz (EUR)", "+", "Menge (Stück)");
		newVariable("Preis", false, "Umsatz (EUR)", "/", "Menge (Stück)");
		// Summe has no decimals: Nord 207000 + 490 gives "207,490". Preis keeps two: Nord 207000 /
		// 490 = 422.449 gives "422.45", and West 53000 / 125 gives "424.00".
		assertEquals(Map.of("Nord", "207,490", "Süd", "139,310", "West", "53,125"), column("Summe"));
		assertEquals(Map.of("Nord", "422.45", "Süd", "448.39", "West", "424.00"), column("Preis"));

		StandIn.click(app, "Variablen");
		VarPane vars = StandIn.showing(VarPane.class);
		// The selection is cleared first so that only Summe is marked when Variable löschen is
		// pressed.
		StandIn.click(vars, "Auswahl löschen");
		SwingUtilities.invokeAndWait(() -> select(StandIn.find(vars, JList.class), "Summe"));
		StandIn.click(vars, "Variable löschen");
		StandIn.click(vars, "OK");
		StandIn.waitFor(() -> column("Summe") == null && !vars.isShowing());
		// Preis keeps its values after Summe's column is gone, because column finds it again by
		// label.
		assertEquals(Map.of("Nord", "422.45", "Süd", "448.39", "West", "424.00"), column("Preis"));
	}

	@Test
	public void theTableSortsAndFiltersByIt() throws Exception {
		newVariable("Marge", true, "Umsatz (EUR)", "-", "Kosten (EUR)");
		// the popup of its column: "Aufwärts sortieren"
		JTable table = WorkTableModelManager.getInstance().getColoredTable();
		SwingUtilities.invokeAndWait(() -> {
			// Converted to the view index because the view's column order may differ from the
			// model's.
			int col = table.convertColumnIndexToView(index("Marge"));
			Rectangle cell = table.getCellRect(0, col, true);
			Point p = new Point(cell.x + 5, cell.y + 5);
			// A synthetic right-button press, marked as a popup trigger, 5 pixels inside the first
			// row's cell of that column.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true, MouseEvent.BUTTON3));
		});
		StandIn.click(StandIn.windowWithButton("Aufwärts sortieren"), "Aufwärts sortieren");
		// Ascending by Marge: West 18500 < Süd 54000 < Nord 101000.
		StandIn.waitFor(() -> StandIn.tableRows().equals(List.of("West", "Süd", "Nord")));
		assertEquals(Map.of("West", "18,500", "Süd", "54,000", "Nord", "101,000"), column("Marge"));

		// Marge * 2 > 100000 holds for Nord and Süd, (Umsatz - Kosten * 2) for neither
		StandIn.click(ResultFilterTest.filter("Marge", "*", "#2", ">", "#100000"), "OK");
		// Doubled, Nord gives 202000 and Süd 108000, both over 100000, while West gives 37000. The
		// two rows that stay keep their ascending order.
		StandIn.waitFor(() -> StandIn.tableRows().equals(List.of("Süd", "Nord")));
		StandIn.waitFor(() -> StandIn.button(app, "Filter entfernen") != null);
		StandIn.click(app, "Filter entfernen");
		// Removing the filter brings all three rows back.
		StandIn.waitFor(() -> StandIn.tableRows().size() == 3);
	}
}
