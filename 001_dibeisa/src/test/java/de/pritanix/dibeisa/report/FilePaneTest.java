/*
 * Drives the application's UI end to end. It opens Umsatzanalyse, selects a second drill level,
 * starts it and sets a filter, then saves, reloads and deletes a report named t1 through the
 * Berichte dialog. UI changes run on the event dispatch thread through invokeAndWait, and each
 * StandIn.waitFor call waits on a condition until the asynchronous result shows. The saved file is
 * also read directly through the client to check the filter reached the jeisaout call. After
 * deletion the client's file list is checked as well.
 */
package de.pritanix.dibeisa.report;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;

import de.pritanix.dibeisa.AppPanel;
import de.pritanix.dibeisa.BilddefinitionPane;
import de.pritanix.dibeisa.CodebaseRunner;
import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.OrderedList;
import de.pritanix.dibeisa.StandIn;
import de.pritanix.dibeisa.TabPanel;
import de.pritanix.dibeisa.WorkTableModelManager;
import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;
import de.pritanix.rmi.client.sas.DibeisaXmlRpcClientAdapter;

/** "Berichte": a report saved, listed, loaded and run, then deleted, as a user does it. */
@RunWith(CodebaseRunner.class)
public class FilePaneTest {

	@Test
	public void reportIsSavedListedLoadedWithItsDrillLevelsAndFilterAndDeleted() throws Exception {
		AppPanel app = StandIn.openApplication("Umsatzanalyse");
		Window bilddefinition = StandIn.windowWithButton("Start");
		BilddefinitionPane bp = BilddefinitionPane.getInstance();
		OrderedList drillList = StandIn.find(bilddefinition, OrderedList.class);
		SwingUtilities.invokeAndWait(() -> drillList.setSelectedIndex(1)); // a click on "Produkt"
		StandIn.click(bilddefinition, "Start");
		StandIn.waitFor(() -> StandIn.button(app, "Berichte"));
		// Set on the current tab panel's filter pane; the saved jeisaout call and the reloaded
		// filter are both checked against it.
		bp.getTabPanel().getFilterPane().setFilterFormula("{M<op4>:{V:UMSATZ},{C:50000}}");

		FilePane files = open(app);
		JTextField name = StandIn.find(files, JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			name.setText("t1");
			// The focus listeners are called by hand with FOCUS_LOST, as leaving the field would
			// call them, so whatever they do with the typed name happens before Speichern is
			// clicked.
			for (FocusListener l : name.getFocusListeners()) l.focusLost(new FocusEvent(name, FocusEvent.FOCUS_LOST));
		});
		StandIn.click(files, "Speichern");
		// The saved file is listed under the typed name t1 with the .ber suffix added.
		StandIn.waitFor(() -> ((DefaultListModel) files.getFileList().getModel()).contains("t1.ber"));
		DibeisaXmlRpcClientAdapter client = (DibeisaXmlRpcClientAdapter) DibEisa.getClient();
		// Reads the stored bytes through the client and parses them with the same transformer,
		// independent of the dialog.
		Report saved = ReportController.getInstance().getTransformer().parse(new ByteArrayInputStream(client.load("t1.ber")));
		assertTrue(saved.getJeisaoutCall(), saved.getJeisaoutCall().contains("%bquote( ( UMSATZ > 50000 ))"));
		StandIn.click(files, "Beenden");

		// Kept to recognise the reload: the wait below requires a tab panel that is different from
		// this one and not null.
		TabPanel before = bp.getTabPanel();
		open(app);
		SwingUtilities.invokeAndWait(() -> files.getFileList().setSelectedValue("t1.ber", false));
		StandIn.click(files, "Laden");
		// Waits until the new panel and its filter pane exist and the work table holds exactly one
		// row.
		StandIn.waitFor(() -> bp.getTabPanel() != before && bp.getTabPanel() != null
				&& bp.getTabPanel().getFilterPane() != null && WorkTableModelManager.getInstance().getRowCount() == 1);
		// Both drill levels come back: Region, and Produkt as selected before saving.
		assertEquals(Arrays.asList(new DefaultTableEntry("REGION", "Region"), new DefaultTableEntry("PRODUKT", "Produkt")), bp.getDListSelection());
		assertEquals("{M<op4>:{V:UMSATZ},{C:50000}}", bp.getTabPanel().getFilterPane().getFilter().getCanonicalForm());

		open(app);
		SwingUtilities.invokeAndWait(() -> files.getFileList().setSelectedValue("t1.ber", false));
		StandIn.click(files, "Löschen");
		// The confirmation is found by scanning the showing windows for a JOptionPane; the wait
		// ends on the first non-null result.
		JOptionPane confirm = StandIn.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() ? StandIn.find(w, JOptionPane.class) : null;
				if (pane != null) return pane;
			}
			return null;
		});
		// Setting YES_OPTION as the pane's value answers the question as a click on Yes would.
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
		StandIn.waitFor(() -> !((DefaultListModel) files.getFileList().getModel()).contains("t1.ber"));
		// Checked through the client too, not only through the dialog's list model.
		assertFalse(client.getFileList().contains("t1.ber"));
	}

	/** Clicks "Berichte" and waits for its dialog. */
	private static FilePane open(AppPanel app) throws Exception {
		// The button must both exist and be enabled before it is clicked.
		StandIn.waitFor(() -> StandIn.button(app, "Berichte") != null && StandIn.button(app, "Berichte").isEnabled());
		StandIn.click(app, "Berichte");
		// The dialog is recognised by its Laden button and cast to FilePane.
		return (FilePane) StandIn.windowWithButton("Laden");
	}
}
