/*
 * Checks the Direktexport lookup of the Bilddefinition dialog. A name typed into the lookup window
 * adds the matching member to the dialog's selection. Übernehmen keeps the dialog open and builds
 * no table, while Bericht exports the whole selection. The export's URL is read from the file
 * named by DIBEISA_URL_LOG, and the exported file itself is read from the server's export
 * directory.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;

import de.pritanix.dibeisa.dataprovider.TableEntry;

/** The Bilddefinition dialog's Direktexport: look a member up by its name, select it, export. */
@RunWith(CodebaseRunner.class)
public class DirectExportTest {

	/**
	 * Labels are sorted so the comparison does not depend on the order of selection.
	 */
	private static List<String> selection() {
		return Arrays.stream(BilddefinitionPane.getInstance().getUserSelection()).map(TableEntry::getLabel).sorted().toList();
	}

	private static void lookUp(Window bilddefinition, String name, String button) throws Exception {
		StandIn.click(bilddefinition, "Direktexport");
		Window lookup = StandIn.windowWithButton("Übernehmen");
		SwingUtilities.invokeAndWait(() -> StandIn.find(lookup, JTextField.class).setText(name));
		StandIn.click(lookup, button);
		// Waiting until the lookup window closes ensures its button has been handled before the
		// caller checks anything.
		StandIn.waitFor(() -> !lookup.isShowing());
	}

	@Test
	public void lookupSelectsTheHitAndBerichtExportsTheTable() throws Exception {
		File opened = new File(System.getenv("DIBEISA_URL_LOG"));
		// The file is removed so that only URLs opened by this test are found.
		opened.delete();
		StandIn.openApplication("Umsatzanalyse");
		Window bilddefinition = StandIn.windowWithButton("Direktexport");

		lookUp(bilddefinition, "West", "Übernehmen");
		// West is added to Nord, which was already selected.
		StandIn.waitFor(() -> selection().equals(List.of("Nord", "West")));
		assertTrue(bilddefinition.isShowing());
		assertNull(WorkTableModel.getActualWorkTableModel());

		// The lower-case "süd" still finds Süd.
		lookUp(bilddefinition, "süd", "Bericht");
		String export = StandIn.servletURL() + "/export/";
		String url = StandIn.waitFor(() -> opened.exists() ? Files.readAllLines(opened.toPath()).stream()
				.filter(u -> u.startsWith(export)).findFirst().orElse(null) : null);
		assertEquals(List.of("Nord", "Süd", "West"), selection());
		// The exported file's name is the part of the URL between the export prefix and the '?'.
		File pdf = new File(StandIn.server().getExportDir(), url.substring(export.length(), url.indexOf('?')));
		assertTrue(pdf.getName(), pdf.getName().endsWith(".pdf"));
		assertEquals(List.of("DRILL_1;JAHR;UMSATZ;MENGE", "Nord;2024;207000;490", "Süd;2024;139000;310", "West;2024;53000;125"),
				Files.readAllLines(pdf.toPath(), StandardCharsets.UTF_8));
	}
}
