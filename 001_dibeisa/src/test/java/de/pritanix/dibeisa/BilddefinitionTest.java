/*
 * Drives the Bilddefinition dialog of Umsatzanalyse through its tree, search, direct input and
 * lists. The class setup changes the descript and adds a region Ost with no data before the
 * application opens. Before each test the dialog is opened if it is hidden and then reset, so
 * every test starts with Nord as the only selection. The helpers click tree rows and list cells
 * with mouse events and read the tree's rows and selection on the event thread.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import de.pritanix.dibeisa.auswview.ChoiceTree;

/**
 * The Bilddefinition dialog of Umsatzanalyse, with a descript that allows one product only, has a
 * direct-input field for regions and a trans list, and a tree with a region without data.
 */
@RunWith(CodebaseRunner.class)
public class BilddefinitionTest {
	/**
	 * The helpers share this window. A test that reopens the dialog assigns it again.
	 */
	private static Window dialog;

	@BeforeClass
	public static void open() throws Exception {
		// This is the descript change under which the dialog keeps only one product, as the tree
		// test checks.
		StandIn.executeSQL("UPDATE DESCRIPT.UMSATZ SET BILD = '1' WHERE TYP = 'AUSWAHL' AND VARNAME = 'PRODUKT'");
		// Adds region Ost to the tree with no figures behind it, for the no-data test.
		StandIn.executeSQL("INSERT INTO EADAT.A_UMSATZ VALUES ('REGION_4', 'R', 'Ost', 'REGION', 4, '', 'REGION', 0)");
		StandIn.openApplication("Umsatzanalyse");
	}

	@Before
	public void reset() throws Exception {
		// Opens the dialog only when it is hidden, because an earlier test may have left it open
		// or closed.
		if (!BilddefinitionPane.getInstance().isShowing()) TableTest.clickApp("Bilddefinition");
		dialog = StandIn.windowWithButton("Start");
		StandIn.click(dialog, "Zurücksetzen");
		// The reset shows up later, so this waits until Nord alone is selected.
		StandIn.waitFor(() -> selection().equals(Arrays.asList("Nord")));
	}

	private static ChoiceTree tree() {
		return StandIn.find(dialog, ChoiceTree.class);
	}

	/** Clicks the shown tree entry with this label. */
	private static void clickTree(String label) throws Exception {
		ChoiceTree tree = tree();
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				if (label.equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
					Rectangle r = tree.getRowBounds(row);
					// Sends only a press, 5 pixels into the row at half its height. The tests rely
					// on the tree reacting to that alone. Every row with a matching label gets a
					// press.
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
							r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
				}
			}
		});
	}

	private static List<String> selection() throws Exception {
		List<String> labels = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> tree().getSelection().forEach(e -> labels.add(String.valueOf(e))));
		// Sorted so that comparisons do not depend on the order of the selection.
		Collections.sort(labels);
		return labels;
	}

	private static List<String> rows() throws Exception {
		List<String> rows = new ArrayList<>();
		ChoiceTree tree = tree();
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) rows.add(String.valueOf(tree.getPathForRow(row).getLastPathComponent()));
		});
		return rows;
	}

	@Test
	public void treeShowsEachEntryOnceLoadsChildrenOnExpandingAndKeepsOneProduct() throws Exception {
		ChoiceTree tree = tree();
		// Collapses Produkte first, so that the expand after it shows that the children load on
		// expanding.
		int products = rows().indexOf("Produkte");
		SwingUtilities.invokeAndWait(() -> tree.collapseRow(products));
		assertEquals(Arrays.asList("Auswahl", "Regionen", "Nord", "Süd", "West", "Ost", "Produkte"), rows());
		SwingUtilities.invokeAndWait(() -> tree.expandRow(products));
		// The product children arrive after the expand, so the test waits for them.
		StandIn.waitFor(() -> rows().equals(Arrays.asList("Auswahl", "Regionen", "Nord", "Süd", "West", "Ost", "Produkte", "Hardware", "Software")));
		clickTree("Nord");
		// Clicking Nord while it is the only selection deselects it. That leaves nothing selected
		// and Start disabled.
		assertEquals(Collections.emptyList(), selection());
		assertFalse(StandIn.button(dialog, "Start").isEnabled());
		clickTree("Hardware");
		clickTree("Software");
		clickTree("Süd");
		// Clicking Hardware and then Software keeps only Software, since one product is allowed.
		// Süd becomes the only region.
		assertEquals(Arrays.asList("Software", "Süd"), selection());
		TableTest.started(dialog);
		TableTest.waitRows("Süd 51000 110");
	}

	@Test
	public void searchInTheTreeSelectsTheFoundEntry() throws Exception {
		takeOverTheOnlyHit("soft", "Software");
		// The found entry joins the preselected Nord.
		StandIn.waitFor(() -> selection().equals(Arrays.asList("Nord", "Software")));
	}

	@Test
	public void takingOverTheNoHitEntryClosesTheSearchAndKeepsTheSelection() throws Exception {
		Window search = takeOverTheOnlyHit("xyz", "keine Daten gefunden");
		// Taking over the no-hit entry closes the search window and leaves Nord as the only
		// selection.
		StandIn.waitFor(() -> !search.isShowing());
		assertEquals(Arrays.asList("Nord"), selection());
	}

	/** Searches as a user types the text, clicks the one entry shown, which must be hit, and takes it over. */
	private static Window takeOverTheOnlyHit(String typed, String hit) throws Exception {
		StandIn.click(dialog, "Suchen");
		Window search = StandIn.windowWithButton("Übernehmen");
		JTextField field = StandIn.find(search, JTextField.class);
		JList results = StandIn.find(search, JList.class);
		// After setText, a key release of the last typed character follows, as a user's typing
		// would produce.
		char last = typed.charAt(typed.length() - 1);
		SwingUtilities.invokeAndWait(() -> {
			field.setText(typed);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(last), last));
		});
		// Waits until the result list holds exactly one entry, the expected one.
		StandIn.waitFor(() -> results.getModel().getSize() == 1 && hit.equals(String.valueOf(results.getModel().getElementAt(0))));
		Rectangle cell = results.getCellBounds(0, 0);
		SwingUtilities.invokeAndWait(() -> results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_PRESSED, 0,
				InputEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 2, 1, false, MouseEvent.BUTTON1)));
		StandIn.click(search, "Übernehmen");
		return search;
	}

	@Test
	public void directInputAddsItsValuesToTheSelection() throws Exception {
		// Region value 3 is added to Nord: the call then names REGION 1 3, and the table shows
		// Nord and West.
		directInput("3");
		TableTest.started(dialog);
		TableTest.waitRows("Nord 207000 490", "West 53000 125");
		assertTrue(AppPanel.getInstance().getJparamsCall().contains("REGION = REGION 1 3"));
		TableTest.clickApp("Bilddefinition");
		dialog = StandIn.windowWithButton("Start");
		// Clears the direct input again so that later tests start without it. The dialog reference
		// was refreshed just before, because the dialog reopened.
		directInput("");
	}

	private static void directInput(String text) throws Exception {
		StandIn.click(dialog, "Direkteingabe");
		Window input = StandIn.windowWithButton("Abbrechen");
		JTextField field = StandIn.find(input, JTextField.class);
		SwingUtilities.invokeAndWait(() -> field.setText(text));
		StandIn.click(input, "Übernehmen");
		StandIn.waitFor(() -> !input.isShowing());
	}

	@Test
	public void drillAndTransListsGoIntoTheCallAndTheOverview() throws Exception {
		OrderedList drills = StandIn.find(dialog, OrderedList.class);
		// The drill list is the OrderedList, so the trans list is the first GenericList that is
		// not one.
		GenericList trans = TableTest.all(dialog, GenericList.class).stream().filter(l -> !(l instanceof OrderedList)).findFirst().get();
		SwingUtilities.invokeAndWait(() -> {
			// Index 1 in each list is what puts "drill = REGION PRODUKT, trans = USD" into the
			// call that the test checks.
			drills.setSelectedIndex(1);
			trans.setSelectedIndex(1);
		});
		TableTest.started(dialog);
		String call = AppPanel.getInstance().getJparamsCall();
		assertTrue(call, call.contains("drill = REGION PRODUKT, trans = USD,"));
		TableTest.clickApp("Anzeige");
		// Waits until the Anzeige pane shows and then returns it.
		AnzeigePane overview = StandIn.waitFor(() -> TabPanel.getAnzeigePane().isShowing() ? TabPanel.getAnzeigePane() : null);
		assertTrue(overview.getTList().isShowing());
		assertEquals("in Dollar", String.valueOf(overview.getTList().getModel().getElementAt(0)));
		StandIn.click(overview, "Schließen");
	}

	@Test
	public void selectionWithoutDataIsReportedAndTheNextStartWorks() throws Exception {
		clickTree("Nord");
		clickTree("Ost");
		StandIn.click(dialog, "Start");
		// Clicking Nord dropped the preselection, so only Ost, which has no data, was asked for.
		// Here the no-data message is answered.
		TableTest.answer("Für die Auswahl liegen keine Daten vor.");
		// After the answer the dialog closes and the pane holds no tab panel. Then reset reopens
		// the dialog for a normal start.
		StandIn.waitFor(() -> !dialog.isShowing() && BilddefinitionPane.getInstance().getTabPanel() == null);
		reset();
		TableTest.started(dialog);
		TableTest.waitRows("Nord 207000 490");
	}
}
