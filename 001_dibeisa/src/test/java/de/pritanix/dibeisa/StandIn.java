package de.pritanix.dibeisa;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import de.pritanix.stub.server.StubServer;

/**
 * Test helper: the stand-in server on the port of the tests' dibeisa.properties, the program
 * started against it as a user starts it, and lookups of its windows and buttons. A test class
 * that starts the program runs with @RunWith(CodebaseRunner.class), as the program needs the
 * URLClassLoader that Bootstrap gives it.
 */
public final class StandIn {
	private static StubServer server;

	/** The servlet of the tests' dibeisa.properties. */
	public static URL servletURL() throws Exception {
		Properties props = new Properties();
		props.load(StandIn.class.getClassLoader().getResourceAsStream("dibeisa.properties"));
		return new URL(props.getProperty("servletURI"));
	}

	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			File dir = Files.createTempDirectory("dibeisa-test").toFile();
			server = new StubServer(servletURL().getPort(), dir);
			server.start();
		}
		return server;
	}

	/** The application tree as the program shows it, for the given user. */
	public static DibEisaBasePanel basePanel(String user) throws Exception {
		if (!(StandIn.class.getClassLoader() instanceof java.net.URLClassLoader)) {
			throw new AssertionError("run the test class with @RunWith(CodebaseRunner.class)");
		}
		server();
		System.setProperty("dibeisa.userid", user);
		return new DibEisaBasePanel(new Resource(false));
	}

	/** Chooses the application with this label in the tree and waits for its window. */
	public static AppPanel openApplication(String label) throws Exception {
		DibEisaBasePanel base = basePanel("demo");
		JTree tree = find(base, JTree.class);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (java.util.Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (label.equals(String.valueOf(node.getUserObject()))) {
				SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(node.getPath())));
				return inShownFrame(AppPanel.class);
			}
		}
		throw new AssertionError("no application " + label);
	}

	/** The content pane of a showing JFrame, or null; a frame built on another thread may not show its root pane yet. */
	static Container shownContent(Frame f) {
		JRootPane root = f.isShowing() && f instanceof JFrame ? ((JFrame) f).getRootPane() : null;
		return root == null ? null : root.getContentPane();
	}

	/** Waits for a component of this type in the content of a showing frame. */
	static <T> T inShownFrame(Class<T> type) throws Exception {
		return waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				Container content = shownContent(f);
				T t = content == null ? null : find(content, type);
				if (t != null) return t;
			}
			return null;
		});
	}

	/** Opens Umsatzanalyse, selects these regions beside the preselected Nord and presses Start. */
	public static AppPanel startTable(String... regions) throws Exception {
		AppPanel app = openApplication("Umsatzanalyse");
		Window bilddefinition = windowWithButton("Start");
		selectInTree(bilddefinition, regions);
		click(bilddefinition, "Start");
		waitFor(() -> tableRows().size() == regions.length + 1);
		return app;
	}

	/** The row labels of the table. */
	public static List<String> tableRows() {
		WorkTableModelManager table = WorkTableModelManager.getInstance();
		List<String> rows = new ArrayList<>();
		for (int row = 0; table != null && row < table.getRowCount(); row++) {
			rows.add(table.getRowLabel(row));
		}
		return rows;
	}

	/** The first visible window that holds a button with this text. */
	public static Window windowWithButton(String text) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && button(w, text) != null) return w;
			}
			return null;
		});
	}

	/** Clicks the showing button with this text on the event thread, without waiting for it. */
	public static void click(Container c, String text) {
		AbstractButton b = button(c, text);
		if (b == null) throw new AssertionError("no button " + text);
		SwingUtilities.invokeLater(b::doClick);
	}

	public static AbstractButton button(Container c, String text) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof AbstractButton && comp.isShowing() && text.equals(((AbstractButton) comp).getText())) {
				return (AbstractButton) comp;
			}
			if (comp instanceof Container) {
				AbstractButton b = button((Container) comp, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** The first showing window of this type. */
	public static <T extends Window> T showing(Class<T> type) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && type.isInstance(w)) return type.cast(w);
			}
			return null;
		});
	}

	/** The button with this tool tip: the main window's icon buttons have no text. */
	public static AbstractButton buttonWithTip(Container c, String tip) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof AbstractButton && tip.equals(((JComponent) comp).getToolTipText())) {
				return (AbstractButton) comp;
			}
			if (comp instanceof Container) {
				AbstractButton b = buttonWithTip((Container) comp, tip);
				if (b != null) return b;
			}
		}
		return null;
	}

	public static <T> T find(Container c, Class<T> type) {
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp)) return type.cast(comp);
			if (comp instanceof Container) {
				T t = find((Container) comp, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Runs SQL on the stand-in's data, e.g. to change a descript before its application opens. */
	public static void executeSQL(String sql) throws Exception {
		server();
		new de.pritanix.rmi.client.sas.DibeisaXmlRpcClientAdapter("anna", servletURL().toString(), false, true,
				new Properties()).executeSQL(sql);
	}

	/** Adds the shown entries with these labels to the selection tree's selection, as clicks on them do. */
	public static void selectInTree(Window bilddefinition, String... labels) throws Exception {
		de.pritanix.dibeisa.auswview.ChoiceTree tree = find(bilddefinition, de.pritanix.dibeisa.auswview.ChoiceTree.class);
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				TreePath path = tree.getPathForRow(row);
				if (java.util.Arrays.asList(labels).contains(String.valueOf(path.getLastPathComponent()))) {
					((de.pritanix.dibeisa.auswview.ChoiceTree.ChoiceTreeSelectionModel) tree.getSelectionModel()).select(path);
				}
			}
		});
	}

	/** Polls until the call gives a value (not null, not false), at most 30 seconds. */
	public static <T> T waitFor(Callable<T> call) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			T t = call.call();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
