/*
 * Loads an Umsatzanalyse table with the regions Nord and Süd once for the class. From that table
 * it exports a chosen row to a text file, mails a chosen row, and prints the table. Each action
 * starts from its tool button through invokeLater, and the test thread then drives the dialogs
 * that follow. The results are read where they land: the browser URL log and the export directory
 * for the export, mail.log in the export directory for the mail, and an in-memory PostScript
 * stream for the print.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Export, mail and print of a loaded table, each started from its button as a user does. */
@RunWith(CodebaseRunner.class)
public class OutputTest {
	/**
	 * Shared by all tests, each of which starts from the table that loadTable left.
	 */
	private static AppPanel app;
	private static File exportDir;

	@BeforeClass
	public static void loadTable() throws Exception {
		exportDir = StandIn.server().getExportDir();
		// Removes old URLs so that an export's URL is found only from this run.
		new File(System.getenv("DIBEISA_URL_LOG")).delete();
		// the descript's FORMAT column gives an export type its file extension
		StandIn.executeSQL("ALTER TABLE DESCRIPT.UMSATZ ADD FORMAT VARCHAR(8) DEFAULT ''");
		// Only the descript rows of type EXPORT get the csv extension.
		StandIn.executeSQL("UPDATE DESCRIPT.UMSATZ SET FORMAT = 'csv' WHERE TYP = 'EXPORT'");
		app = StandIn.openApplication("Umsatzanalyse");
		Window bilddefinition = StandIn.windowWithButton("Start");
		// Nord is preselected
		StandIn.selectInTree(bilddefinition, "Süd");
		StandIn.click(bilddefinition, "Start");
		// Two rows are expected: Nord, already selected, and Süd.
		StandIn.waitFor(() -> StandIn.buttonWithTip(app, "Drucken").isEnabled() && WorkTableModelManager.getInstance() != null
				&& WorkTableModelManager.getInstance().getColoredTable().getRowCount() == 2);
	}

	@Test
	public void exportOfARowSubsetWritesThoseRows() throws Exception {
		// invokeLater leaves the test thread free to drive the dialogs the click opens.
		SwingUtilities.invokeLater(StandIn.buttonWithTip(app, "Datenaustausch mit Excel")::doClick);
		Window dialog = StandIn.windowWithButton("Textdatei");
		StandIn.click(dialog, "Textdatei");
		StandIn.click(dialog, "OK");
		RowChooseDialog rows = StandIn.showing(RowChooseDialog.class);
		// Index 1 is the second row, Süd, as the file's content shows.
		SwingUtilities.invokeAndWait(() -> StandIn.find(rows, JList.class).setSelectedIndex(1));
		StandIn.click(rows, "OK");
		// the file opens in the browser: its URL names it
		File opened = new File(System.getenv("DIBEISA_URL_LOG"));
		String export = StandIn.servletURL() + "/export/";
		String url = StandIn.waitFor(() -> opened.exists() ? Files.readAllLines(opened.toPath()).stream()
				.filter(u -> u.startsWith(export) && u.contains(".csv?jsessionid=")).findFirst().orElse(null) : null);
		// The file name lies between the export prefix and the '?' of the URL.
		File csv = new File(exportDir, url.substring(export.length(), url.indexOf('?')));
		assertEquals(List.of("DRILL_1;JAHR;UMSATZ;MENGE", "Süd;2024;139000;310"), Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8));
	}

	@Test
	public void mailSendsAddressesTextAndTheAttachmentOfItsType() throws Exception {
		SwingUtilities.invokeLater(StandIn.buttonWithTip(app, "Mail")::doClick);
		Window dialog = StandIn.windowWithButton("Senden");
		SwingUtilities.invokeAndWait(() -> {
			// The fields are taken in container order, and the third is left empty.
			List<JTextField> fields = fields(dialog, new ArrayList<>());
			fields.get(0).setText("chef@example.com");
			fields.get(1).setText("team@example.com");
			fields.get(3).setText("Umsatz (Nord)");
			StandIn.find(dialog, JTextArea.class).setText("anbei, 100% 'aktuell'");
		});
		// the descript's export type TXT, whose file extension is its FORMAT, asks for the rows
		StandIn.click(dialog, "Textdatei");
		StandIn.click(dialog, "Senden");
		RowChooseDialog rows = StandIn.showing(RowChooseDialog.class);
		SwingUtilities.invokeAndWait(() -> StandIn.find(rows, JList.class).setSelectedIndex(1));
		StandIn.click(rows, "OK");
		File log = new File(exportDir, "mail.log");
		String mail = StandIn.waitFor(() -> log.exists() ? Files.readString(log.toPath()).trim() : null);
		// mail.log holds one tab-separated line. The attachment is a name of word characters
		// ending in .csv.
		assertTrue(mail, mail.matches("to=chef@example.com\tcc=team@example.com\tsubject=Umsatz \\(Nord\\)\t"
				+ "file=\\w+\\.csv\tuser=demo\ttext=anbei, 100% 'aktuell'"));
		// the dialog closes once the call has returned; it also holds a "Textdatei" button
		StandIn.waitFor(() -> !dialog.isShowing());
	}

	/**
	 * Collects text fields depth-first in component order. A JTextField is not searched further,
	 * since the first branch matches it.
	 */
	private static List<JTextField> fields(Container c, List<JTextField> found) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof JTextField) found.add((JTextField) comp);
			else if (comp instanceof Container) fields((Container) comp, found);
		}
		return found;
	}

	@Test
	public void printOfTheTableGivesAPageWithTitleSelectionAndPeriod() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamPrintService file = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);
		// The registered lookup offers only this service, so that printing goes to out.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			public PrintService getDefaultPrintService() {
				return file;
			}

			public PrintService[] getPrintServices() {
				return new PrintService[] {file};
			}

			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
				return getPrintServices();
			}

			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
				return new MultiDocPrintService[0];
			}
		});
		// The test is skipped when the lookup's default is not this service.
		assumeTrue("this machine has a printer of its own", PrintServiceLookup.lookupDefaultPrintService() == file);

		SwingUtilities.invokeLater(StandIn.buttonWithTip(app, "Drucken")::doClick);
		StandIn.click(StandIn.showing(DruckPane.class), "OK");
		// the page setup dialog of java.awt.print
		Window pageSetup = StandIn.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// The page setup dialog is found by its class name.
				if (w.isShowing() && w.getClass().getName().equals("sun.print.ServiceDialog")) return w;
			}
			return null;
		});
		StandIn.click(pageSetup, "OK");
		String ps = StandIn.waitFor(() -> {
			String s = out.toString(StandardCharsets.ISO_8859_1);
			// %%EOF marks a finished document.
			return s.contains("%%EOF") ? s : null;
		});
		// Splitting on "%%Page: " gives one more piece than there are pages, so exactly one page
		// is expected.
		assertEquals(1, ps.split("%%Page: ").length - 1);
		// the strings the page shows, hex-coded in the PostScript
		List<String> text = new ArrayList<>();
		// Captures each hex string shown with the S operator after three numbers.
		Matcher shown = Pattern.compile("<([0-9a-f]+)> [-0-9.]+ [-0-9.]+ [-0-9.]+ S").matcher(ps);
		while (shown.find()) {
			text.add(new String(HexFormat.of().parseHex(shown.group(1)), StandardCharsets.ISO_8859_1));
		}
		assertTrue(text.toString(), text.containsAll(List.of("Umsatzanalyse", "Standardansicht", "Zeitraum: 2024")));
		// Either order of the two regions is accepted.
		assertTrue(text.toString(), text.contains("Auswahl > Region: Nord, Süd") || text.contains("Auswahl > Region: Süd, Nord"));
		// the cells come glyph by glyph
		assertTrue(text.toString(), String.join("", text).contains("Nord207000490Süd139000310"));
	}
}
