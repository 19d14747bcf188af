package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The easy pre-filter ("Filter" in the Bilddefinition dialog of an application named easy, with
 * DATEN types) goes with Start to %jparams as "where =", from a loaded report and from its dialog;
 * the dialog's help button opens its page.
 */
@RunWith(CodebaseRunner.class)
public class EasyFilterTest {

	/** Umsatz of each row of the table; empty while the table is still being built. */
	private static Map<String, String> umsatz() {
		WorkTableModelManager table = WorkTableModelManager.getInstance();
		Map<String, String> values = new HashMap<>();
		try {
			for (int row = 0; row < table.getRowCount(); row++) {
				values.put(table.getRowLabel(row), String.valueOf(table.getValueAt(row, 1)));
			}
		} catch (RuntimeException building) {
			values.clear();
		}
		return values;
	}

	private static void assertUmsatz(Map<String, String> expected) throws Exception {
		try {
			StandIn.waitFor(() -> umsatz().equals(expected));
		} catch (AssertionError timedOut) {
			assertEquals(expected, umsatz());
		}
	}

	@Test
	public void theFilterOfALoadedReportAndOfTheDialogLimitTheRows() throws Exception {
		File reports = new File(StandIn.server().getExportDir().getParentFile(), "reports/demo/EASY");
		reports.mkdirs();
		Files.write(new File(reports, "gross.ber").toPath(), List.of("Id=-1", "ReportVersion=1.3",
				"ChoiceTreeSelection=Umsatz;EASY;K_U;K;1;KENNZ;0;false;true;UMSATZ;",
				"ChoiceTreeSelection=Nord;REGION;R_1;R;1;REGION;0;true;false;REGION;",
				"ChoiceTreeSelection=Süd;REGION;R_2;R;2;REGION;0;true;false;REGION;",
				"ChoiceTreeSelection=West;REGION;R_3;R;3;REGION;0;true;false;REGION;",
				"DrillListSelection=REGION;Region;", "DrillListSelectedIndex=0", "VarListSelectedIndex=0",
				"EasyFilter={M<op4>:{V:EASY.UMSATZ},{C:100000}}", "Picture=STANDARD;"), StandardCharsets.UTF_8);
		StandIn.openApplication("Freie Auswertung");
		// the report pane comes first: the report is loaded; of the 2024 facts only Nord's 135000 are > 100000
		Window reportPane = StandIn.windowWithButton("Laden");
		SwingUtilities.invokeAndWait(() -> StandIn.find(reportPane, JList.class).setSelectedValue("gross.ber", false));
		StandIn.waitFor(() -> StandIn.button(reportPane, "Laden").isEnabled());
		StandIn.click(reportPane, "Laden");
		assertUmsatz(Map.of("Nord", "135000"));
		assertEquals(" ( EASY.UMSATZ > 100000 )", BilddefinitionPane.getInstance().getFilterFormula());

		// the dialog: Umsatz < 80000 AND Nord <> 1 (a tree member, sent as REGION.REGION), OK, Start
		TableTest.clickApp("Bilddefinition");
		Window bilddefinition = StandIn.windowWithButton("Filter");
		StandIn.click(bilddefinition, "Filter");
		EasyFilterPane dialog = StandIn.waitFor(() -> {
			EasyFilterPane pane = BilddefinitionPane.getInstance().getEasyFilterPane();
			return pane.isShowing() ? pane : null;
		});
		new File(System.getenv("DIBEISA_URL_LOG")).delete();
		StandIn.click(dialog, "Hilfe zu diesem Thema");
		HelpTest.assertOpened("/hilfe/auswahl-filter.htm");
		StandIn.click(dialog, "Zurücksetzen");
		List<JList> lists = ResultFilterTest.components(dialog, JList.class, new ArrayList<>());
		SwingUtilities.invokeAndWait(() -> {
			JTextField constant = StandIn.find(dialog, JTextField.class);
			for (String token : new String[] {"Umsatz", "<", "80000", "AND", "Nord", "<>", "1"}) {
				if (Character.isDigit(token.charAt(0))) {
					constant.setText(token);
					constant.postActionEvent();
				}
				for (JList list : lists) {
					ListModel model = list.getModel();
					for (int k = 0; k < model.getSize(); k++) {
						if (token.equals(model.getElementAt(k).toString())) list.setSelectedIndex(k);
					}
				}
			}
		});
		StandIn.click(dialog, "OK");
		StandIn.waitFor(() -> !dialog.isShowing());
		StandIn.click(bilddefinition, "Start");
		assertUmsatz(Map.of("Süd", "51000", "West", "53000"));
	}
}
