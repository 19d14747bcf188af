/*
 * Starts the program in a fresh class loader, as Bootstrap starts it, with the password dialog
 * switched on. The tests then fill the login and password-change windows through their text
 * fields. A security manager installed by start records the program's first exit status instead of
 * letting the JVM end. That lets assertEnded check the status and that no JFrame is showing. New
 * passwords are checked by authenticating afresh through the XML-RPC client. Each test must call
 * start, or StandIn.server, before anything else, and closeWindows undoes the security manager and
 * the windows afterwards.
 */
package de.pritanix.dibeisa;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Permission;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Test;

import de.pritanix.rmi.client.sas.DibeisaXmlRpcClientAdapter;

/**
 * Logging in with showPasswordDialog=1: the program started as Bootstrap starts it, the login
 * dialog and the password change driven as a user does, against the stand-in's sample users.
 */
public class LoginTest {

	/** The status of the program's first exit, caught by the security manager that start sets. */
	private static volatile Integer exit;

	@After
	public void closeWindows() throws Exception {
		// Removes the security manager set by start and disposes every window, so the next test
		// starts without them.
		System.setSecurityManager(null);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	@Test
	public void wrongPasswordThenRetryLogsIn() throws Exception {
		start();
		logIn("demo", "falsch", "OK");
		TableTest.answer("Das Password ist falsch. Erneut anmelden?", "OptionPane.yesButtonText");
		logIn("demo", "demo", "OK");
		// The first child of the tree's root is the user's first folder.
		TreeNode folder = ((TreeNode) tree().getModel().getRoot()).getChildAt(0);
		assertEquals("Vertrieb", folder.toString());
		assertEquals("Umsatzanalyse", folder.getChildAt(0).toString());
	}

	@Test
	public void expiredPasswordIsChangedAtLogin() throws Exception {
		start();
		logIn("alt", "alt", "OK");
		TableTest.answer("Ihr Passwort ist abgelaufen, geben Sie bitte ein neues Passwort ein!", "OptionPane.okButtonText");
		List<JTextField> f = change("falsch", "alt2024");
		TableTest.answer("Altes Passwort fehlerhaft, bitte wiederholen!", "OptionPane.okButtonText");
		// A wrong old password empties the first field of the change dialog before the second
		// attempt.
		StandIn.waitFor(() -> f.get(0).getDocument().getLength() == 0);
		change("alt", "alt2024");
		assertEquals("Vertrieb", ((TreeNode) tree().getModel().getRoot()).getChildAt(0).toString());
		// A fresh client authenticates with the new password, and the result code 0 shows the
		// server took it.
		assertEquals(0, newClient("alt").authenticate("alt2024"));
	}

	/** A new password that the server refuses is not reported as changed: the dialog says so and stays. */
	@Test
	public void newPasswordRefusedByTheServerIsNotTakenAsChanged() throws Exception {
		StandIn.server();
		// The anonymous subclass refuses every change by returning false from changePassword.
		DibeisaXmlRpcClientAdapter refusing = new DibeisaXmlRpcClientAdapter("alt", StandIn.servletURL().toString(), false, false, new Properties()) {
			public boolean changePassword(String newPw) {
				return false;
			}
		};
		PasswordChanger pwc = new PasswordChanger(refusing, null);
		Hashtable<String, String> texts = new Hashtable<>(Map.of("newPWError", "Neue Passwörter fehlerhaft"));
		// The dialog runs on its own thread, so this thread can fill it and answer its message.
		new Thread(() -> pwc.showDialog(null, "Passwort ändern", texts)).start();
		change("alt", "alt2024");
		TableTest.answer("Neue Passwörter fehlerhaft");
		assertFalse(pwc.pwSuccessfullyChanged());
	}

	@Test
	public void tickedPasswordChangeChangesTheCurrentPassword() throws Exception {
		start();
		logIn("anna", "anna", "Passwort ändern");
		change("anna", "anna2024");
		assertEquals("Vertrieb", ((TreeNode) tree().getModel().getRoot()).getChildAt(0).toString());
		assertEquals(0, newClient("anna").authenticate("anna2024"));
		// The old password now gives result code 2 instead of 0.
		assertEquals(2, newClient("anna").authenticate("anna"));
	}

	@Test
	public void userOfAnotherLanguageGetsItsTexts() throws Exception {
		start();
		logIn("john", "john", "OK");
		TreeNode folder = ((TreeNode) tree().getModel().getRoot()).getChildAt(0);
		assertEquals("Sales", folder.toString());
		assertEquals("Revenue", folder.getChildAt(0).toString());
	}

	@Test
	public void lockedUserIsToldAndTheProgramEnds() throws Exception {
		start();
		logIn("gesperrt", "gesperrt", "OK");
		TableTest.answer("Ihr Zugang wurde gesperrt. \n Bitte setzen Sie sich mit Ihrem Systemadministrator in Verbindung!",
				"OptionPane.okButtonText");
		assertEnded();
	}

	@Test
	public void unknownUserNotRetryingEndsTheProgram() throws Exception {
		start();
		logIn("niemand", "niemand", "OK");
		TableTest.answer("Die User-ID existiert nicht. Erneut anmelden?", "OptionPane.noButtonText");
		assertEnded();
	}

	@Test
	public void cancelledDialogEndsTheProgram() throws Exception {
		StandIn.click(start(), "Abbrechen");
		TableTest.answer("Möchten Sie wirklich Abbrechen?", "OptionPane.yesButtonText");
		assertEnded();
	}

	/** The program ended with status 0 and showed no window of its own. */
	private static void assertEnded() throws Exception {
		// waitFor returns once exit holds a status, which must be 0.
		assertEquals(Integer.valueOf(0), StandIn.waitFor(() -> exit));
		// A JFrame still showing would mean the program did not end.
		for (Frame f : Frame.getFrames()) assertFalse(f.isShowing() && f instanceof JFrame);
	}

	/** Starts the program as Bootstrap does, with showPasswordDialog=1; gives its login dialog. */
	private static Window start() throws Exception {
		StandIn.server();
		exit = null;
		// Every permission is granted except exit. The first exit status is recorded, and a
		// SecurityException stops the exit so the test's JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				if (exit == null) exit = status;
				throw new SecurityException("exit " + status);
			}
		});
		Properties props = new Properties();
		props.load(LoginTest.class.getClassLoader().getResourceAsStream("dibeisa.properties"));
		// The packaged dibeisa.properties is copied with showPasswordDialog set to 1.
		props.setProperty("showPasswordDialog", "1");
		File dir = Files.createTempDirectory("dibeisa-login").toFile();
		try (OutputStream out = new FileOutputStream(new File(dir, "dibeisa.properties"))) {
			props.store(out, null);
		}
		List<URL> urls = new ArrayList<>();
		// The temporary directory stands first among the URLs, so its dibeisa.properties is found
		// before the one on the class path.
		urls.add(dir.toURI().toURL());
		urls.addAll(CodebaseRunner.classPath());
		// With the platform loader as parent, the program's classes are loaded anew, with their
		// own static state, apart from the classes this test uses.
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Method main = loader.loadClass("de.pritanix.dibeisa.Test").getMethod("main", String[].class);
		// main runs on its own thread so that this thread can drive the windows main opens.
		new Thread(() -> {
			try {
				main.invoke(null, (Object) new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		// The login dialog is identified by its Sprache ändern button.
		return StandIn.windowWithButton("Sprache ändern");
	}

	/** Fills the login dialog and presses the button. */
	private static void logIn(String user, String password, String button) throws Exception {
		List<JTextField> f = fields(2);
		SwingUtilities.invokeAndWait(() -> {
			f.get(0).setText(user);
			f.get(1).setText(password);
		});
		// The button is pressed in the window that holds the filled fields.
		StandIn.click(SwingUtilities.getWindowAncestor(f.get(0)), button);
	}

	/** Fills the password change with the old and twice the new password and presses OK. */
	private static List<JTextField> change(String old, String pw) throws Exception {
		List<JTextField> f = fields(3);
		SwingUtilities.invokeAndWait(() -> {
			f.get(0).setText(old);
			f.get(1).setText(pw);
			f.get(2).setText(pw);
		});
		StandIn.click(SwingUtilities.getWindowAncestor(f.get(0)), "OK");
		return f;
	}

	/** The text fields of the showing window that has n of them. */
	private static List<JTextField> fields(int n) throws Exception {
		// Polls the showing windows for one with exactly n text fields, 2 for the login and 3 for
		// the password change. The first match wins.
		return StandIn.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				List<JTextField> f = w.isShowing() ? ResultFilterTest.components(w, JTextField.class, new ArrayList<>()) : List.of();
				if (f.size() == n) return f;
			}
			return null;
		});
	}

	/** The application tree of the program's frame. */
	private static JTree tree() throws Exception {
		return StandIn.inShownFrame(JTree.class);
	}

	private static DibeisaXmlRpcClientAdapter newClient(String user) throws Exception {
		return new DibeisaXmlRpcClientAdapter(user, StandIn.servletURL().toString(), false, false, new Properties());
	}
}
