/*
 * Drives the result filter of the Umsatzanalyse table through its dialog, as a user would, and
 * checks the rows, the window title and the overview text that result. loadTable starts one table
 * once for the whole class, so both tests work on the same table. Each test builds its formula
 * with filter, which fills the dialog on the event thread. Each test then polls with
 * StandIn.waitFor, because the program applies OK and "Filter entfernen" after the click returns.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** "Ergebnis filtern" and "Filter entfernen" on the table of three regions, as a user does them. */
@RunWith(CodebaseRunner.class)
public class ResultFilterTest {
	private static AppPanel app;

	@BeforeClass
	public static void loadTable() throws Exception {
		// startTable keeps Nord preselected, so two regions give three rows; the assert fixes the
		// baseline that the filters narrow.
		app = StandIn.startTable("Süd", "West");
		assertEquals(List.of("Nord", "Süd", "West"), StandIn.tableRows());
	}

	/**
	 * Opens the filter dialog, empties its formula ("Zurücksetzen") and enters the tokens: variables
	 * by label, "#" constants, the rest symbols.
	 */
	static Window filter(String... tokens) throws Exception {
		TableTest.clickApp("Ergebnis filtern");
		Window dialog = StandIn.showing(FilterPane.class);
		StandIn.click(dialog, "Zurücksetzen");
		// Every JList of the dialog is gathered once, and each token is offered to all of them, so
		// a label is picked in whichever list holds it.
		List<JList> lists = components(dialog, JList.class, new ArrayList<>());
		JTextField constant = StandIn.find(dialog, JTextField.class);
		// The whole token sequence runs in one event-thread block, so the dialog receives the
		// tokens in the given order.
		SwingUtilities.invokeAndWait(() -> {
			for (String token : tokens) {
				// "#100000" puts 100000 into the constant field, and postActionEvent fires the
				// field's action as Enter would; continue keeps a constant from also being offered
				// to the lists.
				if (token.startsWith("#")) {
					constant.setText(token.substring(1));
					constant.postActionEvent();
					continue;
				}
				for (JList list : lists) ComputedVariableTest.select(list, token);
			}
		});
		return dialog;
	}

	static <T> List<T> components(Container c, Class<T> type, List<T> found) {
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp)) found.add(type.cast(comp));
			// A matching container is both added and searched, so nested components of the type
			// are found too.
			if (comp instanceof Container) components((Container) comp, type, found);
		}
		return found;
	}

	static String title(AppPanel app) {
		// The cast assumes the panel sits in a JFrame; any other ancestor throws
		// ClassCastException.
		return ((JFrame) SwingUtilities.getWindowAncestor(app)).getTitle();
	}

	@Test
	public void aFilterWithTwoBracketGroupsOfOrKeepsTheRowsItHolds() throws Exception {
		Window dialog = filter("(", "Umsatz (EUR)", ">", "#100000", "OR", "Menge (Stück)", "<", "#200", ")", "AND",
				"(", "Umsatz (EUR)", ">", "#60000", "OR", "Menge (Stück)", ">", "#300", ")");
		StandIn.click(dialog, "OK");
		// Both conditions must hold in the same poll: West is dropped and the title ends with " -
		// gefiltert". StandIn.waitFor fails after 30 seconds.
		StandIn.waitFor(() -> StandIn.tableRows().equals(List.of("Nord", "Süd")) && title(app).endsWith(" - gefiltert"));
		// the overview ("Anzeige") shows the filter
		String shown = "( Umsatz (EUR) > 100000 OR Menge (Stück) < 200 ) AND ( Umsatz (EUR) > 60000 OR Menge (Stück) > 300 )";
		// Whitespace is collapsed and trimmed before comparing, so line breaks in the area do not
		// matter; only one text area of the pane has to match.
		StandIn.waitFor(() -> components(TabPanel.getAnzeigePane(), JTextArea.class, new ArrayList<>()).stream()
				.anyMatch(area -> area.getText().replaceAll("\\s+", " ").trim().equals(shown)));
	}

	@Test
	public void removingTheFilterShowsAllRowsAndTheTableTakesClicksAgain() throws Exception {
		Window dialog = filter("Umsatz (EUR)", ">", "#100000");
		StandIn.click(dialog, "OK");
		// The dialog must be closed and "Filter entfernen" must show before the click, because
		// StandIn.click throws AssertionError when no showing button has that text.
		StandIn.waitFor(() -> !dialog.isShowing() && StandIn.tableRows().equals(List.of("Nord", "Süd")) && StandIn.button(app, "Filter entfernen") != null);
		StandIn.click(app, "Filter entfernen");
		StandIn.waitFor(() -> StandIn.tableRows().equals(List.of("Nord", "Süd", "West")) && !title(app).endsWith("gefiltert"));
		// The button has to disappear and the table's mouse listeners must be enabled again, which
		// the test name calls taking clicks.
		StandIn.waitFor(() -> StandIn.button(app, "Filter entfernen") == null && ColoredTablePane.areMouseListenersEnabled());
		// Besides the view, the filter pane's own flag must also be cleared.
		assertFalse(BilddefinitionPane.getInstance().getTabPanel().getFilterPane().isFilterUsed());
	}
}
