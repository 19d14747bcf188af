/*
 * Works through the jobs in the Umsatzanalyse table as a user does them. The application is opened
 * once per class in open, and all tests share its window and the singletons WorkTableModelManager,
 * BilddefinitionPane and DescriptController; that is why every test begins with its own start.
 * start resets the selection dialog, ticks the given labels beside Nord and ensures two drill
 * levels. started then presses Start and waits for a new table manager. Helpers read the shown
 * table on the event thread and dispatch mouse events straight to the row header, body or header
 * components. waitRows polls until the listeners are enabled and the rows match.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.fonts.FontController;

/**
 * The jobs in the table of Umsatzanalyse, each after its own Start with both drill levels, done as
 * a user does them: clicks on rows and headers, popup menus and the dialogs of the application
 * window.
 */
@RunWith(CodebaseRunner.class)
public class TableTest {
	private static AppPanel app;

	@BeforeClass
	public static void open() throws Exception {
		// The one window that every test of the class reuses.
		app = StandIn.openApplication("Umsatzanalyse");
	}

	/** Start with Nord (preselected) and the given tree entries, with both drill levels. */
	static void start(String... labels) throws Exception {
		// The dialog is opened only when it is not already showing; clickApp waits until the
		// button is enabled.
		if (!BilddefinitionPane.getInstance().isShowing()) clickApp("Bilddefinition");
		Window dialog = StandIn.windowWithButton("Start");
		// Resetting clears the previous test's ticks, so only Nord and the given labels stay
		// selected.
		StandIn.click(dialog, "Zurücksetzen");
		StandIn.selectInTree(dialog, labels);
		OrderedList drills = StandIn.find(dialog, OrderedList.class);
		SwingUtilities.invokeAndWait(() -> {
			// When the current descript uses magic drill it is left as it is; otherwise, if fewer
			// than two levels are selected, index 1 is selected.
			if (!DescriptController.getInstance().getCurrentDescript().isMagicDrill() && drills.getSelectionSize() < 2) drills.setSelectedIndex(1);
		});
		started(dialog);
	}

	/** Presses Start and waits for the new table. */
	static void started(Window dialog) throws Exception {
		// The old manager is kept so the wait can recognise the new table by identity rather than
		// by its rows.
		WorkTableModelManager old = WorkTableModelManager.getInstance();
		StandIn.click(dialog, "Start");
		// A new manager, a closed dialog, re-enabled mouse listeners and at least one row must all
		// hold in one poll.
		StandIn.waitFor(() -> WorkTableModelManager.getInstance() != old && !dialog.isShowing()
				&& ColoredTablePane.areMouseListenersEnabled() && rows().size() > 0);
	}

	/** Clicks a button of the application window once it is shown and enabled. */
	static void clickApp(String text) throws Exception {
		waitEnabled(text);
		StandIn.click(AppPanel.getInstance(), text);
	}

	/** Waits until the application window shows this button enabled. */
	static void waitEnabled(String text) throws Exception {
		// The first lookup guards against null; the second reads isEnabled.
		StandIn.waitFor(() -> StandIn.button(AppPanel.getInstance(), text) != null && StandIn.button(AppPanel.getInstance(), text).isEnabled());
	}

	/** The rows as shown: label and cell texts. */
	static List<String> rows() throws Exception {
		List<String> rows = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			WorkTableModelManager manager = WorkTableModelManager.getInstance();
			// Before any Start the manager is null; the loop then does not run and the list is
			// empty.
			JTable head = manager == null ? null : manager.getRowHeaderTable();
			JTable body = manager == null ? null : manager.getColoredTable();
			for (int r = 0; body != null && head != null && r < body.getRowCount(); r++) {
				// Column 0 of the row header gives the label, and each body cell is appended after
				// a space, e.g. "Nord 207000 490".
				StringBuilder row = new StringBuilder(String.valueOf(head.getValueAt(r, 0)));
				for (int c = 0; c < body.getColumnCount(); c++) row.append(' ').append(body.getValueAt(r, c));
				rows.add(row.toString());
			}
		});
		return rows;
	}

	static void waitRows(String... expected) throws Exception {
		// The expected rows are compared as an ordered list, so order matters.
		StandIn.waitFor(() -> ColoredTablePane.areMouseListenersEnabled() && Arrays.asList(expected).equals(rows()));
	}

	/** Presses (and for the left button releases) a mouse button on a cell of a table or on its header. */
	static void press(Component c, Rectangle cell, int button) throws Exception {
		// Only 1 and 3 are meant; any other value gets BUTTON3's mask.
		int mask = button == 1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		// The event is aimed at the centre of the cell or header rectangle.
		int x = cell.x + cell.width / 2, y = cell.y + cell.height / 2;
		SwingUtilities.invokeAndWait(() -> {
			// The press is marked as popup trigger only for button 3.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask, x, y, 1, button == 3, button));
			if (button == 1) c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), mask, x, y, 1, false, button));
		});
	}

	static void pressRow(int row, int button) throws Exception {
		JTable head = WorkTableModelManager.getInstance().getRowHeaderTable();
		// includeSpacing true gives the full cell rectangle of column 0 of the row header.
		press(head, head.getCellRect(row, 0, true), button);
	}

	static void pressHeader(int column, int button) throws Exception {
		JTable body = WorkTableModelManager.getInstance().getColoredTable();
		press(body.getTableHeader(), body.getTableHeader().getHeaderRect(column), button);
	}

	/** Clicks the shown menu item with this text. */
	static void menu(String text) throws Exception {
		// A menu item is an AbstractButton, so the window holding it is found by its text like any
		// other button.
		StandIn.click(StandIn.windowWithButton(text), text);
	}

	/** Confirms the message dialog showing this message. */
	static void answer(String message) throws Exception {
		// The button text comes from UIManager, so it matches the look and feel's own label for
		// OK.
		answer(message, "OptionPane.okButtonText");
	}

	/** Waits for the message with this text and presses its button of this UIManager key. */
	static void answer(String message, String button) throws Exception {
		JOptionPane pane = StandIn.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? StandIn.find(w, JOptionPane.class) : null;
				if (p != null && message.equals(p.getMessage())) return p;
			}
			return null;
		});
		StandIn.click(pane, UIManager.getString(button));
	}

	static Component cell(int row, int column) throws Exception {
		Component[] c = new Component[1];
		SwingUtilities.invokeAndWait(() -> {
			JTable body = WorkTableModelManager.getInstance().getColoredTable();
			// prepareRenderer returns the component configured for this very cell, so its colours
			// and font are what the table paints.
			c[0] = body.prepareRenderer(body.getCellRenderer(row, column), row, column);
		});
		return c[0];
	}

	/** All components of this type inside the container, in layout order. */
	static <T> List<T> all(java.awt.Container c, Class<T> type) {
		List<T> all = new ArrayList<>();
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp)) all.add(type.cast(comp));
			// Each level returns a fresh list that is appended in component order.
			if (comp instanceof java.awt.Container) all.addAll(all((java.awt.Container) comp, type));
		}
		return all;
	}

	@Test
	public void startWithTwoRegionsGivesTheirRowsForTheNewestPeriodWithTrafficLights() throws Exception {
		start("Süd");
		waitRows("Nord 207000 490", "Süd 139000 310");
		assertEquals("2024", WorkTableModelManager.getInstance().getSelectedTime());
		// the call's jformat macro carries its number and the drill levels
		assertTrue(CalledMacros.getActualMacro().getFormat().matches("%jformat\\(datei = " + DibEisa.getLibName() + "\\.D1\\d{3}, drill = REGION PRODUKT\\);"));
		// the traffic lights load on their own thread; until then the cells are black
		StandIn.waitFor(() -> new Color(67, 188, 77).equals(cell(0, 0).getForeground())
				&& new Color(0xFF9900).equals(cell(1, 0).getForeground()));
		// After the first column's colours arrive, Süd's second cell keeps a black foreground.
		assertEquals(Color.black, cell(1, 1).getForeground());
	}

	@Test
	public void drillDownByClickAndPopupAndUpAgain() throws Exception {
		start("Süd");
		// A left click on Nord's row header drills down to Nord's products.
		pressRow(0, 1);
		waitRows("Hardware 135000 320", "Software 72000 170");
		assertEquals("Drill: Nord", ColoredTablePane.getDrillPfad());
		StandIn.waitFor(() -> Color.red.equals(cell(1, 0).getForeground()));
		// A right press on the row header leads back up to the regions.
		pressRow(0, 3);
		waitRows("Nord 207000 490", "Süd 139000 310");
		JTable body = WorkTableModelManager.getInstance().getColoredTable();
		// A right press on a body cell opens the popup menu, whose item drills into that row, here
		// Süd.
		press(body, body.getCellRect(1, 0, true), 3);
		menu("Abwärts drillen");
		waitRows("Hardware 88000 200", "Software 51000 110");
		assertEquals("Drill: Süd", ColoredTablePane.getDrillPfad());
	}

	@Test
	public void otherPeriodAndTimeDrillGiveThatPeriodsFigures() throws Exception {
		start("Süd");
		clickApp("Zeiträume");
		// The supplier returns null until the time pane shows, which keeps the poll going.
		TimeBox periods = StandIn.waitFor(() -> BilddefinitionPane.getInstance().getTabPanel().getTimePane().isShowing()
				? BilddefinitionPane.getInstance().getTabPanel().getTimePane().getTimeBox() : null);
		// Index 1 is another period, which changes the figures, e.g. Nord from 207000 490 to
		// 180000 450.
		SwingUtilities.invokeAndWait(() -> periods.setSelectedIndex(1));
		StandIn.click(BilddefinitionPane.getInstance().getTabPanel().getTimePane(), "OK");
		waitRows("Nord 180000 450", "Süd 130000 300");
		pressRow(1, 1);
		waitRows("Hardware 90000 210", "Software 40000 90");
		// After the switch the button reads "Produkt-Drill", so the same place toggles the drill
		// kind.
		clickApp("Zeit-Drill");
		StandIn.waitFor(() -> StandIn.button(app, "Produkt-Drill"));
		pressRow(0, 1);
		// Drilling Hardware of Süd by time shows 88000 200, the figures of the first period's
		// drill, beside 90000 210 from the period just chosen.
		waitRows("2024 88000 200", "2023 90000 210");
	}

	@Test
	public void sortDialogAndHeaderPopupOrderTheRows() throws Exception {
		start("Süd", "West");
		clickApp("Sortieren");
		SortPane sort = BilddefinitionPane.getInstance().getTabPanel().getSortPane();
		StandIn.waitFor(sort::isShowing);
		// Entry 0 sorts the rows ascending: West 53000, Süd 139000, Nord 207000.
		SwingUtilities.invokeAndWait(() -> sort.getVarList().setSelectedIndex(0));
		StandIn.click(sort, "OK");
		waitRows("West 53000 125", "Süd 139000 310", "Nord 207000 490");
		// The right press on the header of column 1 opens its popup, and "Abwärts sortieren"
		// reverses the order, 490 > 310 > 125.
		pressHeader(1, 3);
		menu("Abwärts sortieren");
		waitRows("Nord 207000 490", "Süd 139000 310", "West 53000 125");
	}

	@Test
	public void viewVariablesAndColumnDragChangeTheColumns() throws Exception {
		// No labels means Nord alone, giving one row.
		start();
		clickApp("Ansichten");
		ViewPane views = BilddefinitionPane.getInstance().getTabPanel().getPicPane();
		StandIn.waitFor(views::isShowing);
		// View index 1 changes the columns, so column 0 then shows "Kosten (EUR)".
		SwingUtilities.invokeAndWait(() -> views.getBList().setSelectedIndex(1));
		StandIn.click(views, "OK");
		waitRows("Nord 106000 207000");
		assertEquals("Kosten (EUR)", WorkTableModelManager.getInstance().getColoredTable().getColumnName(0));
		clickApp("Variablen");
		VarPane vars = BilddefinitionPane.getInstance().getTabPanel().getVarPane();
		OrderedList list = StandIn.waitFor(() -> vars.isShowing() ? StandIn.find(vars, OrderedList.class) : null);
		// Index 2 of the variable list adds a third column, the 490 at the end.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(2));
		StandIn.click(vars, "OK");
		waitRows("Nord 106000 207000 490");
		JTable body = WorkTableModelManager.getInstance().getColoredTable();
		// Pressing on header 2 and releasing over header 0 drags the third column to the front, so
		// 490 moves first.
		Rectangle from = body.getTableHeader().getHeaderRect(2), to = body.getTableHeader().getHeaderRect(0);
		SwingUtilities.invokeAndWait(() -> {
			body.getTableHeader().dispatchEvent(new MouseEvent(body.getTableHeader(), MouseEvent.MOUSE_PRESSED, 0,
					InputEvent.BUTTON1_DOWN_MASK, from.x + from.width / 2, from.y + 5, 1, false, 1));
			body.getTableHeader().dispatchEvent(new MouseEvent(body.getTableHeader(), MouseEvent.MOUSE_RELEASED, 0,
					InputEvent.BUTTON1_DOWN_MASK, to.x + to.width / 2, to.y + 5, 1, false, 1));
		});
		waitRows("Nord 490 106000 207000");
	}

	/** With a report's own view (no view current), the view picked in "Ansichten" is applied and made current. */
	@Test
	public void viewPickedInAUserDefinedViewIsAppliedAndCurrent() throws Exception {
		start();
		// The flag is set before "Ansichten" opens, so the dialog works on a user-defined
		// selection.
		BilddefinitionPane.setUserDefinedSelection(true);
		clickApp("Ansichten");
		ViewPane views = BilddefinitionPane.getInstance().getTabPanel().getPicPane();
		StandIn.waitFor(views::isShowing);
		SwingUtilities.invokeAndWait(() -> views.getBList().setSelectedIndex(1));
		// The picked value is read before OK, to compare it with the current view afterwards.
		Object picked = views.getBList().getSelectedValue();
		StandIn.click(views, "OK");
		waitRows("Nord 106000 207000");
		assertEquals(picked, DescriptController.getInstance().getCurrentDescript().getCurrentBdef());
	}

	@Test
	public void overviewShowsSelectionDrillAndPeriod() throws Exception {
		start("Süd");
		clickApp("Anzeige");
		AnzeigePane overview = StandIn.waitFor(() -> TabPanel.getAnzeigePane().isShowing() ? TabPanel.getAnzeigePane() : null);
		List<String> texts = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			// Texts are trimmed and whitespace-collapsed, and the drill list entries are added as
			// they are.
			all(overview, javax.swing.text.JTextComponent.class).forEach(a -> texts.add(a.getText().trim().replaceAll("\\s+", " ")));
			for (int k = 0; k < overview.getDrillList().getModel().getSize(); k++) {
				texts.add(String.valueOf(overview.getDrillList().getModel().getElementAt(k)));
			}
		});
		assertTrue(texts.toString(), texts.contains("Region: Nord Süd"));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Region", "Produkt", "2024")));
		StandIn.click(overview, "Schließen");
	}

	@Test
	public void searchInTheDataMarksTheFoundRow() throws Exception {
		start("Süd");
		clickApp("Suchen");
		Window search = StandIn.windowWithButton("Weitersuchen");
		JTextField field = StandIn.find(search, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			// Lower-case "süd" still marks the Süd row.
			field.setText("süd");
			field.postActionEvent();
		});
		// The found row turns darkGray while Nord's row stays white.
		StandIn.waitFor(() -> Color.darkGray.equals(cell(1, 0).getBackground()));
		assertEquals(Color.white, cell(0, 0).getBackground());
		StandIn.click(search, "Abbruch");
	}

	@Test
	public void chosenFontIsUsedByTheTable() throws Exception {
		start();
		clickApp("Schriftart");
		// The chooser counts as ready only once its third list has a selected value, i.e. it has
		// been filled.
		Window chooser = StandIn.waitFor(() -> app.getFontChooser().isShowing()
				&& all(app.getFontChooser(), JList.class).get(2).getSelectedValue() != null ? app.getFontChooser() : null);
		SwingUtilities.invokeAndWait(() -> {
			// Lists are taken in layout order: index 1 of the second list and "18" in the third;
			// the wait below expects a bold size-18 font.
			all(chooser, JList.class).get(1).setSelectedIndex(1);
			all(chooser, JList.class).get(2).setSelectedValue("18", false);
		});
		StandIn.click(chooser, "OK");
		StandIn.waitFor(() -> cell(0, 0).getFont().getSize() == 18 && cell(0, 0).getFont().isBold());
		assertEquals(18, FontController.getInstance().getFont().getSize());
	}
}
