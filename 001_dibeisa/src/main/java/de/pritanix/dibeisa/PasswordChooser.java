/*
 * Shows a modal login dialog that collects a user ID and password, lets the user switch between
 * German and French texts, and lets the user ask to change the password. The constructor builds
 * the panel, the two language tables and the listeners. showDialog wraps the panel in a JDialog,
 * applies the current language and blocks until a button or Enter hides the dialog. The listeners
 * only set the shared flags ok and changePassWd before hiding, and the caller reads the outcome
 * afterwards through the return value, passWdChanging, getUsername, getPasswd or getUserString.
 * changeLanguage uses the dialog, so it can only run once showDialog has created it.
 */
package de.pritanix.dibeisa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <P>
 * PasswordChooser ist ein Ein-/Ausgabefenster. Es nimmt Name und Passwort
 * entgegen und bietet Optionen an - z.B. zum Ändern des Passwortes.
 */
class PasswordChooser extends JPanel {
	/**
	 * Recomputes whether OK and change-password may be used after every insertion or removal in
	 * either field, so both buttons stay disabled while the user ID or the password is empty;
	 * attribute changes are ignored because they do not alter the text.
	 */
	private class TextDocumentListener implements DocumentListener {
		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			okButton.setEnabled(buttonsEnabled());
			changePWButton.setEnabled(buttonsEnabled());
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			okButton.setEnabled(buttonsEnabled());
			changePWButton.setEnabled(buttonsEnabled());
		}
	}

	private JLabel name; // Label für den Namen
	/**
	 * Question shown before cancelling; changeLanguage fills it from the current language table,
	 * so it stays null until showDialog has run.
	 */
	private String reallyCancel;

	/**
	 * Konstruktor.
	 */
	public PasswordChooser(Image img) {
		// Sprachentabellen
		Hashtable<String, String> german = new Hashtable();
		Hashtable<String, String> french = new Hashtable();

		// Keys und Werte in Deutsch und Französisch:
		german.put("changePassword", "Passwort ändern");
		french.put("changePassword", "Changer le mot de passe");
		String str = " Das Passwort muss mindestens\n  6 Zeichen lang sein und\n  1 Zeichen enthalten, welches im alten Passwort nicht vorkommt.\n Gross- und Kleinschreibung werden nicht berücksichtigt.";
		german.put("infotext", str);
		str = " Le mot de passe doit contenir au minimum 6 caractères\n dont 1 caractère qui ne figure pas dans l'ancien mot de passe.\n L'éctriture majuscule et minuscule n'est pas pris en considération.";
		french.put("infotext", str);
		german.put("new password", "neues Passwort:");
		french.put("new password", "Nouveau mot de passe:");
		german.put("cancel", "Abbrechen");
		french.put("cancel", "Interrompre");
		german.put("old password", "altes Passwort:");
		french.put("old password", "ancien mot de passe:");
		german.put("new password repeat", "neues Passwort (Wiederholung):");
		french.put("new password repeat", "nouveau mot de passe (répétition):");
		german.put("title", "Anmeldung DAWIS");
		french.put("title", "Connexion DAWIS");
		german.put("password", "         Kennwort:");
		french.put("password", "Mot de passe:");
		german.put("reallycancel?", "Möchten Sie wirklich Abbrechen?");
		french.put("reallycancel?", "Voulez-vous vraiment interrompre?");
		german.put("newPWError", "Neue Passwörter fehlerhaft, bitte wiederholen!");
		french.put("newPWError", "Nouveaux mots de passe erronnés, nouveau essai!");
		german.put("error", "Fehler");
		french.put("error", "Erreur");
		german.put("oldPWError", "Altes Passwort fehlerhaft, bitte wiederholen!");
		french.put("oldPWError", "Ancien mot de passe erronné, nouvel essai!");
		german.put("changelang", "Sprache ändern");
		french.put("changelang", "Modifiez la langue");
		german.put("authEerror", "Die Anmeldung schlug fehl. Erneut anmelden?");
		french.put("authEerror", "La connexion a échoué. Nouvel essai?");
		german.put("idNotExists", "Die User-ID existiert nicht. Erneut anmelden?");
		french.put("idNotExists", "User-ID n'existe pas. Nouvel essai?");
		german.put("accountBlocked", "Ihr Zugang wurde gesperrt. \n"
				+ " Bitte setzen Sie sich mit Ihrem Systemadministrator in Verbindung!");
		french.put("accountBlocked",
				"Votre accès est bloqué. \n" + " Prenez contact avec l'administrateur du système!");
		german.put("pwnotActualized", "Sie haben Ihr Passwort nicht aktualisiert. Erneut anmelden?");
		french.put("pwnotActualized", "Vous n'avez pas actualisé votre mot de passe. Nouveau essai?");
		german.put("pwDeprecated", "Ihr Passwort ist abgelaufen, geben Sie bitte ein neues Passwort ein!");
		french.put("pwDeprecated", "Votre mot de passe est expiré, saisissez un nouveau mot de passe!");
		german.put("wrongPW", "Das Password ist falsch. Erneut anmelden?");
		french.put("wrongPW", "Mot de passe erroné. Nouveau essai?");
		// The German table is added first, so index 0 is German and index 1 is French;
		// changeLanguage steps through these indexes.
		languages = new Vector();
		languages.addElement(german);
		languages.addElement(french);

		DocumentListener TextListener = new TextDocumentListener();

		password = new JPasswordField("");
		password.getDocument().addDocumentListener(TextListener);
		// Pressing Enter in the password field confirms like OK, but only when both fields hold
		// text, because Enter is not stopped by the disabled OK button.
		password.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (buttonsEnabled()) {
					ok = true;
					dialog.setVisible(false);
				}
			}
		});

		username = new JTextField(10);
		username.getDocument().addDocumentListener(TextListener);
		username.requestFocus();
		// Same Enter handling as in the password field.
		username.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (buttonsEnabled()) {
					ok = true;
					dialog.setVisible(false);
				}
			}
		}); // END addActionListener

		// Gesamtobjekt PasswordChooser
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Logo nach oben gesetzt:
		if (img != null) {
			JPanel gif = new JPanel();
			gif.add(new JLabel(new ImageIcon(img)));
			add(Box.createRigidArea(new Dimension(0, 10)));
			add(gif);
			add(Box.createRigidArea(new Dimension(0, 10)));
		}

		name = new JLabel("User ID:");
		pass = new JLabel(); // text is set in changeLanguage
		name.setHorizontalAlignment(SwingConstants.RIGHT);
		pass.setHorizontalAlignment(SwingConstants.RIGHT);

		// Afordance: In einer Reihe
		userRow = Box.createHorizontalBox();
		userRow.add(Box.createRigidArea(new Dimension(50, 0)));
		userRow.add(name);
		userRow.add(Box.createRigidArea(new Dimension(20, 0)));
		userRow.add(username);
		userRow.add(Box.createRigidArea(new Dimension(8, 0)));

		// Afordance: In einer Reihe
		passwordRow = Box.createHorizontalBox();
		passwordRow.add(Box.createRigidArea(new Dimension(50, 0)));
		passwordRow.add(pass);
		passwordRow.add(Box.createRigidArea(new Dimension(20, 0)));
		passwordRow.add(password);
		passwordRow.add(Box.createRigidArea(new Dimension(8, 0)));

		// mehrere Zeilen:
		JPanel pan = new JPanel();
		pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));

		pan.add(Box.createRigidArea(new Dimension(0, 6)));
		pan.add(userRow);
		pan.add(Box.createRigidArea(new Dimension(10, 6)));
		pan.add(passwordRow);
		pan.add(Box.createRigidArea(new Dimension(0, 6)));
		pan.setBorder(BorderFactory.createLineBorder(Color.black, 1));

		add(pan); // Affordance Ende

		// Separationsabstand vor den Buttons
		add(Box.createRigidArea(new Dimension(0, 10)));

		okButton = new JButton("OK");
		// OK needs no check of its own because the document listener disables it while either
		// field is empty; setting ok before hiding lets the modal setVisible call in showDialog
		// return true.
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				ok = true;
				dialog.setVisible(false);
			}
		});

		cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int answer = JOptionPane.showConfirmDialog(null, reallyCancel, null, JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				// JOptionPane returns 1 for No; Yes (0) and closing the question box (-1) both
				// cancel, leaving ok false so showDialog returns false.
				if (answer != 1) {
					ok = false;
					dialog.setVisible(false);
				}
			}
		}); // END addActionListener

		changeLangButt = new JButton("Sprache ändern");
		changeLangButt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeLanguage();
			}
		}); // END addActionListener

		changePWButton = new JButton("Passwort ändern");
		changePWButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Leaves ok false, so showDialog returns false while passWdChanging reports true.
				changePassWd = true;
				dialog.setVisible(false);
			}
		}); // END addActionListener

		// Sets the initial state: both fields start empty, so both buttons begin disabled.
		okButton.setEnabled(buttonsEnabled());
		changePWButton.setEnabled(buttonsEnabled());
		JPanel buttonPanel = new JPanel();

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(changePWButton);
		buttonPanel.add(changeLangButt);
		add(buttonPanel);
	}

	/**
	 * Gibt Namen und Passwort zurück.
	 */
	public String getUserString() {
		System.out.println("Methode getUserString Aufgerufen");
		// Joins the trimmed user ID and the password with a # between them, e.g. user u1 and
		// password pw give u1#pw.
		String user = username.getText().trim();
		String c = new String(password.getPassword());
		String passwd = "#";
		passwd += c;
		String result = user + passwd;
		return result;
	}

	/**
	 * Liefert nur den Namen zurück.
	 * 
	 * @return User ID
	 */
	public String getUsername() {
		return username.getText().trim();
	}

	/**
	 * Liefert nur das Passwort zurück.
	 * 
	 * @return Passwort
	 */
	public String getPasswd() {
		return new String(password.getPassword());
	}

	/**
	 * @return true wenn der Zugang geändert werden soll.
	 */
	public boolean passWdChanging() {
		return changePassWd;
	}

	/**
	 * @return true wenn sowohl user als passwort Strings mindestens ein Zeichen
	 *         haben.
	 */
	private boolean buttonsEnabled() {
		// The user ID is trimmed but the password is not, so a user ID of only spaces counts as
		// empty while a password of only spaces does not.
		if ((getUsername().length() > 0) && (getPasswd().length() > 0)) {
			return true;
		} else
			return false;
	}

	/**
	 * Anfang: Methoden zum Umschalten der Sprache
	 */
	private Hashtable currentLanguage;
	/**
	 * -1 means no language has been applied yet; the first changeLanguage call moves it to 0,
	 * German.
	 */
	private int currentLanguageIndex = -1;
	private Vector languages;

	private void changeLanguage() {
		// Cycles through the tables: with two languages the index goes 0, 1, 0, 1, wrapping to 0
		// once it reaches the table count.
		currentLanguageIndex++;
		if (currentLanguageIndex >= languages.size())
			currentLanguageIndex = 0;
		currentLanguage = (Hashtable) languages.elementAt(currentLanguageIndex);

		// Each text is only replaced when its key exists, so a table lacking a key keeps the text
		// shown before.
		String str = (String) currentLanguage.get("title");
		if (str != null) {
			dialog.setTitle(str);
		}
		str = (String) currentLanguage.get("reallycancel?");
		if (str != null) {
			reallyCancel = str;
		}

		str = (String) currentLanguage.get("password");
		if (str != null) {
			pass.setText(str);
		}
		str = (String) currentLanguage.get("changePassword");
		if (str != null) {
			changePWButton.setText(str);
		}
		str = (String) currentLanguage.get("cancel");
		if (str != null) {
			cancelButton.setText(str);
		}
		str = (String) currentLanguage.get("reallycancel?");
		if (str != null) {
			reallyCancel = str;
		}
		str = (String) currentLanguage.get("changelang");
		if (str != null) {
			changeLangButt.setText(str);
		}

		// Gives both row labels the larger of their preferred sizes, so the user ID and password
		// fields start at the same horizontal position whichever caption is longer; pack then
		// resizes the dialog to fit the new texts.
		int width = Math.max(name.getPreferredSize().width, pass.getPreferredSize().width);
		int height = Math.max(name.getPreferredSize().height, pass.getPreferredSize().height);
		Dimension dim = new Dimension(width, height);
		name.setSize(dim);
		name.setPreferredSize(dim);
		name.setMinimumSize(dim);
		name.setMaximumSize(dim);
		name.revalidate();
		name.repaint();
		pass.setSize(dim);
		pass.setPreferredSize(dim);
		pass.setMinimumSize(dim);
		pass.setMaximumSize(dim);
		pass.revalidate();
		pass.repaint();
		userRow.repaint();
		passwordRow.repaint();
		dialog.repaint();
		dialog.pack();
	}

	public Hashtable getCurrentLanguage() {
		return (currentLanguage);
	}
	/**
	 * Ende: Methoden zum Umschalten der Sprache
	 */

	/**
	 * Zeigt die Dialogbox an. getUserString liefert nach dem Aufruf die
	 * Namens-/Passwortkombination. passWdChanging liefert true wenn danach das
	 * Passwort geändert werden soll.
	 * 
	 * @param parent
	 *            Komponente, relativ zu der der Dialog positioniert wird.
	 * @param title
	 *            Anzuzeigender Titel.
	 * @return true wenn OK angeklickt wurde. false wenn Abbrechen o.ä. angeklickt
	 *         wurde.
	 */
	public boolean showDialog(Component parent, String title) {
		// Resets the outcome flags so results of an earlier showing do not carry over into this
		// one.
		ok = false;
		changePassWd = false;

		// Finds the frame around parent, loading the Frame class on first use and caching it in
		// frameClass.
		Frame owner = null;
		if (parent instanceof Frame)
			owner = (Frame) parent;
		else
			owner = (Frame) SwingUtilities.getAncestorOfClass(frameClass == null
					? (frameClass = loadClass("java.awt.Frame")) : frameClass, parent);

		// A new dialog is built only when none exists or its owner differs from the computed
		// frame; the old one is disposed first and this panel is moved into the new one.
		if (dialog == null || dialog.getOwner() != owner) {
			// the dialog is always created without an owner frame
			owner = null;
			if (dialog != null)
				dialog.dispose();
			dialog = new JDialog(owner, true);
			dialog.getContentPane().add(this);
			dialog.setResizable(true);
			dialog.pack();
			dialog.setLocationRelativeTo(parent);
		}
		dialog.setTitle(title);

		// Steps the index back so the following changeLanguage reapplies the current language
		// instead of advancing it; on the first call the index stays -1 and becomes 0. Because
		// both tables have a title entry, this replaces the title set just above.
		if (currentLanguageIndex >= 0)
			currentLanguageIndex--;
		changeLanguage();
		// The call returns only after a listener hides the dialog, so ok then holds the answer.
		dialog.setVisible(true); // Modal at this point
		return ok;
	}

	/**
	 * Outcome flags written by the button and Enter listeners and read after setVisible returns.
	 */
	private boolean ok = false;
	private boolean changePassWd = false;

	private JDialog dialog;
	private JTextField username;
	private JPasswordField password;
	private JLabel pass;
	private Box userRow;
	private Box passwordRow;

	private JButton changePWButton;
	private JButton okButton;
	private JButton cancelButton;
	private JButton changeLangButt;

	/**
	 * Lädt eine Klasse über ihren Namen.
	 */
	static Class loadClass(String className) {
		// A missing class is turned into NoClassDefFoundError with the ClassNotFoundException as
		// its cause, so callers need no checked exception handling.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		}
	}

	/**
	 * Cached Frame class, filled lazily by showDialog.
	 */
	static Class frameClass;
}
