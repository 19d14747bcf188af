/*
 * Starts the program the way Bootstrap does, from a URLClassLoader of its own built over
 * CodebaseRunner's class path, and checks the application tree, the library on the server and
 * logout on close. Because the program's classes come from that private loader, the test finds the
 * frame through Frame.getFrames and reaches DibEisa by reflection. A SecurityManager set only
 * around the close turns System.exit into an exception, which keeps the JVM running the tests
 * alive, and finally removes it. The second test runs Bootstrap in a child JVM where a security
 * manager is disallowed.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Permission;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Test;

import de.pritanix.rmi.RMIException;
import de.pritanix.rmi.client.sas.DibeisaXmlRpcClientAdapter;

/** The program's start as Bootstrap runs it: Test from a class loader of its own. */
public class StartTest {

	@Test
	public void startShowsTheApplicationTreeAndClosingLogsOut() throws Exception {
		StandIn.server();
		System.setProperty("dibeisa.userid", "demo");
		// The platform loader is the parent, so the program's classes load from this loader and
		// are distinct from the test's own copies.
		URLClassLoader loader = new URLClassLoader(CodebaseRunner.classPath().toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		loader.loadClass("de.pritanix.dibeisa.Test").getMethod("main", String[].class).invoke(null, (Object) new String[0]);

		// The first frame whose content pane is showing is taken as the program's main frame.
		JFrame frame = StandIn.waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (StandIn.shownContent(f) != null) return (JFrame) f;
			}
			return null;
		});
		Component panel = frame.getContentPane().getComponent(0);
		assertEquals("de.pritanix.dibeisa.DibEisaBasePanel", panel.getClass().getName());
		JTree tree = StandIn.find(frame.getContentPane(), JTree.class);
		TreeNode folder = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
		assertEquals("Vertrieb", folder.toString());
		assertEquals(3, folder.getChildCount());
		assertEquals("Umsatzanalyse", folder.getChildAt(0).toString());
		assertEquals("Absatz je Produkt", folder.getChildAt(1).toString());
		assertTrue(folder.getChildAt(2).toString().startsWith("Archiv"));
		// The renderer is asked for an unselected, collapsed, unfocused leaf at row 0, and only
		// its foreground is compared.
		assertEquals(Color.black, textColor(tree, folder.getChildAt(0)));
		assertEquals(Color.gray, textColor(tree, folder.getChildAt(2)));

		// getLibName is called on the DibEisa that the private loader holds, since the test's own
		// DibEisa class is a different class.
		String lib = (String) loader.loadClass("de.pritanix.dibeisa.DibEisa").getMethod("getLibName").invoke(null);
		String table = "SELECT * FROM " + lib + ".ANW";
		// A second client session under another user id shows whether the library exists on the
		// server independently of the program's session.
		DibeisaXmlRpcClientAdapter other = new DibeisaXmlRpcClientAdapter("anna",
				StandIn.servletURL().toString(), false, true, new Properties());
		assertTrue(other.executeSQL(table).next());

		// Closing the frame logs out, then ends the program: its exit is caught here.
		System.setSecurityManager(new SecurityManager() {
			// The empty check allows every permission, so only checkExit changes behaviour.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The close runs on the event thread; an exit there comes back as
			// InvocationTargetException whose cause message carries the status.
			SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertEquals("exit 0", e.getCause().getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// After logout the same query must throw RMIException; fail is reached only if it still
		// succeeds.
		try {
			other.executeSQL(table);
			fail("the library is still there after logout");
		} catch (RMIException expected) {
		}
	}

	/** Bootstrap starts its class also where the JDK allows no security manager (as from Java 18 on). */
	@Test
	public void bootstrapStartsItsClassWhereNoSecurityManagerIsAllowed() throws Exception {
		String classes = new File(Bootstrap.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		URL tests = Started.class.getProtectionDomain().getCodeSource().getLocation();
		// The classpath holds only the main classes, so Started can come only from
		// dibeisa.codebase; "ja" is passed on as Started's first argument.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.security.manager=disallow",
				"-Ddibeisa.codebase=" + tests, "-cp", classes, Bootstrap.class.getName(), Started.class.getName(), "ja")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// The process output is the assertion message, so a failure shows what the child printed.
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("gestartet mit ja"));
	}

	/** The class that Bootstrap starts from the codebase. */
	public static class Started {
		public static void main(String[] args) {
			System.out.println("gestartet mit " + args[0]);
		}
	}

	private static Color textColor(JTree tree, TreeNode node) {
		Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false);
		return c.getForeground();
	}
}
