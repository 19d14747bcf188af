package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Without an applet, help pages, knowledge-base links and exported files open in the system's
 * browser; the tests' browser records the URLs it is given.
 */
@RunWith(CodebaseRunner.class)
public class HelpTest {
	private static AppPanel app;
	private static File opened;
	private static String servlet;

	@BeforeClass
	public static void openApplication() throws Exception {
		opened = new File(System.getenv("DIBEISA_URL_LOG"));
		opened.delete();
		servlet = StandIn.servletURL().toString();
		app = StandIn.openApplication("Umsatzanalyse");
	}

	/** The browser was given this page of the stand-in's help (hilfe/...) or knowledge base, which it serves. */
	static void assertOpened(String page) throws Exception {
		File opened = new File(System.getenv("DIBEISA_URL_LOG"));
		String url = StandIn.servletURL().toString().replace("/xmlrpc", page);
		StandIn.waitFor(() -> opened.exists() && Files.readAllLines(opened.toPath()).contains(url));
		// the stand-in serves the page
		assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void helpOpensFromTheDialogAndTheMainWindow() throws Exception {
		StandIn.click(app, "Bilddefinition");
		Window dialog = StandIn.windowWithButton("Hilfe zu diesem Thema");
		StandIn.click(dialog, "Hilfe zu diesem Thema");
		assertOpened("/hilfe/auswahl-bild.htm");
		SwingUtilities.invokeLater(StandIn.buttonWithTip(app, "Hilfe")::doClick);
		assertOpened("/hilfe/index.htm");
	}

	@Test
	public void knowledgeBaseLinkOpens() throws Exception {
		StandIn.click(app, "Wissensdatenbank");
		assertOpened("/wissen/index.htm");
	}

	@Test
	public void exportedFileOpens() throws Exception {
		StandIn.click(StandIn.windowWithButton("Start"), "Start");
		StandIn.waitFor(() -> StandIn.buttonWithTip(app, "Datenaustausch mit Excel").isEnabled() && WorkTableModelManager.getInstance() != null
				&& WorkTableModelManager.getInstance().getColoredTable().getRowCount() > 0);
		SwingUtilities.invokeLater(StandIn.buttonWithTip(app, "Datenaustausch mit Excel")::doClick);
		StandIn.click(StandIn.windowWithButton("Abbruch"), "OK");
		String url = StandIn.waitFor(() -> opened.exists() ? Files.readAllLines(opened.toPath()).stream()
				.filter(u -> u.startsWith(servlet + "/export/")).findFirst().orElse(null) : null);
		String file = url.substring(url.lastIndexOf('/') + 1, url.indexOf('?'));
		assertTrue(file, new File(StandIn.server().getExportDir(), file).isFile());
	}

	@Test
	public void textsAreFoundInTheHelpTable() {
		assertEquals("Hinweis", DibEisa.getResource().getTextFromFile("message", null));
		// the help table's ANW column stands last; the application's own text comes first
		assertTrue(DibEisa.m_HilfeSys.get("bilddef").startsWith("Umsatzanalyse:"));
		assertEquals("Soll die Datei a.ber gelöscht werden?",
				DibEisa.getResource().getTextFromFile("Die Datei %% wirklich löschen?", new String[] {"a.ber"}));
	}
}
