/*
 * Modal Swing dialog that lets the user build a calculated variable by clicking existing variables
 * and operator symbols and by entering numeric constants, then registers the result with the
 * VariableController singleton. Each accepted input is appended to three parallel buffers: the
 * token list formula that becomes the new entry, the compact string formel that every syntax check
 * reads, and the display text formelLabel shown in formelArea. Each input handler looks at the
 * last character of formel and rejects a token that cannot follow it with an error dialog. Edits
 * to formelArea and the description field re-evaluate isOKEnabled. OK builds a
 * CalculatedTableEntry, resets the buffers and hides the dialog, and varConstructed() then tells
 * the caller whether an entry was made.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.CalculatedTableEntry;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NewVarPane extends JDialog {
	/**
	 * List of the visible variables; clicking one appends it to the formula.
	 */
	private GenericList m_varList;
	private JTextField labelField;
	private DecimalField factorField;
	private JTextArea formelArea;
	/**
	 * Token list handed to the new CalculatedTableEntry: trimmed variable names, operator and
	 * parenthesis strings, constants as Double.toString text, and the inlined tokens of calculated
	 * variables. The Boolean decimals flag is appended only when OK is pressed.
	 */
	private Vector formula = new Vector();
	/**
	 * Compact text used only for validation: handlers read its last character, and isOKEnabled and
	 * the ')' rule count its parentheses. It holds variable names, not labels, and a calculated
	 * variable appears here only by name, never inlined.
	 */
	private StringBuffer formel = new StringBuffer();
	/**
	 * Human-readable form of the formula, using variable labels and the padded symbol strings; it
	 * is what formelArea displays.
	 */
	private StringBuffer formelLabel = new StringBuffer();
	private JButton m_OKButton;
	private JButton m_abbruchButton;
	private JButton m_loeschenButton;
	/**
	 * Calculated variables from the controller, used to tell whether a clicked variable has a
	 * formula that must be inlined; reloaded when OK is pressed.
	 */
	private java.util.List newVars = new Vector();
	private CalculatedTableEntry newValue;
	private CalculatedTableEntry nv;
	private boolean newVarConstructed = false;
	private JCheckBox box;
	private boolean removeDecimals = false;
	/**
	 * Renders constants in the display text with the symbols from DecimalFormatFactory and no
	 * grouping, independent of the German format used for typing them.
	 */
	private final DecimalFormat format;

	/**
	 * Attached to both the description field and formelArea, so every insertion or removal in
	 * either recomputes whether OK may be pressed.
	 */
	private class TextDocumentListener implements DocumentListener {
		public void changedUpdate(DocumentEvent e) {
		}

		public void insertUpdate(DocumentEvent e) {
			m_OKButton.setEnabled(isOKEnabled());
		}

		public void removeUpdate(DocumentEvent e) {
			m_OKButton.setEnabled(isOKEnabled());
		}
	}

	/**
	 * Text field whose document accepts only number characters and whose value is parsed with the
	 * formatter it was built with.
	 */
	private class DecimalField extends JTextField {
		private DecimalFormat format;

		public DecimalField(DecimalFormat formatter) {
			setDocument(new FormattedDocument(formatter));
			format = formatter;
		}

		/**
		 * Parses the text with the field's format, so with the German format "2,5" gives 2.5. On a
		 * ParseException it shows an error dialog that quotes the text and returns null, which
		 * callers treat as invalid input; each call parses again and can show the dialog again.
		 */
		public Double getValue() {
			try {
				double retVal = format.parse(getText()).doubleValue();
				return new Double(retVal);
			} catch (ParseException e) {
				e.printStackTrace();
				String[] arr = { getText() };
				JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile("%% ist keine gültige Eingaben für eine Konstante!", arr),
						DibEisa.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}

		public void setValue(double value) {
			setText(format.format(value));
		}

	}

	public class FormattedDocument extends PlainDocument {
		private DecimalFormat format;

		public FormattedDocument(DecimalFormat formatter) {
			format = formatter;
		}

		public DecimalFormat getFormat() {
			return format;
		}

		/**
		 * Filters typing and pasting: the whole inserted string is refused, with a beep, as soon
		 * as one character is not a digit, the format's decimal separator, '-' or '+'. With the
		 * German symbols, pasting "1.000" is therefore rejected because '.' is not accepted.
		 */
		public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException {
			char c = ' ';
			String currentText = getText(0, getLength());
			for (int i = 0; i < str.length(); i++) {
				c = str.charAt(i);
				if (!Character.isDigit(c) && c != format.getDecimalFormatSymbols().getDecimalSeparator() && c != '-' && c != '+') {
					Toolkit.getDefaultToolkit().beep();
					return;
				} else {
					// A decimal separator is refused when the existing text already contains one,
					// so typing ',' into "2,5" only beeps.
					if (c == format.getDecimalFormatSymbols().getDecimalSeparator()) {
						for (int k = 0; k < currentText.length(); k++) {
							c = currentText.charAt(k);
							if (c == format.getDecimalFormatSymbols().getDecimalSeparator()) {
								Toolkit.getDefaultToolkit().beep();
								return;
							}
						}
					}
				}
			}
			// Reached only when every character passed the checks above.
			super.insertString(offs, str, attr);
		}

		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs, len);
		}
	}

	public NewVarPane(String title, JFrame frame) {

		super(frame);

		// Snapshot taken when the dialog is built; the variable click handler searches it for
		// calculated variables.
		newVars = new ArrayList(VariableController.getInstance().getCalculatedVariables());

		DecimalFormatSymbols dfSymbols = DecimalFormatFactory.getFactory().getFormatSymbols();
		format = new DecimalFormat();
		format.setGroupingUsed(false);
		format.setDecimalFormatSymbols(dfSymbols);

		String str = "";
		// Every visible text is looked up in DibEisa.m_TextSys by its German key; when the table
		// or the key is missing, the key itself is used and a note is printed.
		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Neue Variable")) == null) {
			System.out.println("Schluessel \"Neue Variable\" nicht gefunden");
			str = "Neue Variable";
		}
		setTitle(title + ": " + str);
		setModal(true);

		DocumentListener TextListener = new TextDocumentListener();

		JPanel pan = new JPanel();
		pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));

		Border lBorder = BorderFactory.createLineBorder(Color.black, 1);

		JPanel z1 = new JPanel();
		z1.setLayout(new BoxLayout(z1, BoxLayout.X_AXIS));
		z1.setAlignmentX(Component.LEFT_ALIGNMENT);

		Dimension di = new Dimension(100, 40);
		labelField = new JTextField();
		labelField.setHorizontalAlignment(JTextField.LEFT);
		labelField.getDocument().addDocumentListener(TextListener);
		di = new Dimension(300, 40);
		labelField.setPreferredSize(di);
		labelField.setMinimumSize(di);
		labelField.setMaximumSize(di);
		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Beschreibung")) == null) {
			System.out.println("Schluessel \"Beschreibung\" nicht gefunden");
			str = "Beschreibung";
		}
		labelField.setBorder(BorderFactory.createTitledBorder(lBorder, str));
		labelField.requestFocus();
		z1.add(labelField);

		pan.add(Box.createVerticalGlue());
		pan.add(z1);
		pan.add(Box.createVerticalStrut(10));

		JPanel z2 = new JPanel();
		z2.setLayout(new BoxLayout(z2, BoxLayout.X_AXIS));
		z2.setAlignmentX(Component.LEFT_ALIGNMENT);

		m_varList = new GenericList(new GenericListModel(VariableController.getInstance().getVisibleVariables()));
		m_varList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_varList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate selection events so that one click appends the variable
				// only once.
				if (e.getValueIsAdjusting()) {
					return;
				}

				// clearSelection below fires another event with index -1, which this check
				// ignores.
				if (m_varList.getSelectedIndex() > -1) {
					List newVarCalculation = null;
					boolean isNewVariable = false;
					TableEntry headSelection = (TableEntry) m_varList.getSelection().get(0);
					String erg = headSelection.getVarname().trim();
					// Compares names without case against every stored calculated variable; a
					// match means the variable's formula is inlined instead of its name.
					Iterator newVarsIter = newVars.iterator();
					while (newVarsIter.hasNext()) {
						CalculatedTableEntry nv = (CalculatedTableEntry) newVarsIter.next();
						if (erg.equalsIgnoreCase(nv.getVarname().trim())) {
							newVarCalculation = nv.getFormula();
							// Drops the Boolean decimals flag so that only the String tokens
							// remain for the casts in the inlining loop below.
							for (int i = 0; i < newVarCalculation.size(); i++) {
								if (newVarCalculation.get(i) instanceof Boolean) {
									newVarCalculation.remove(i);
								}
							}
							isNewVariable = true;
						}
					}
					// A default of '+' lets an empty formula accept a variable, since any operator
					// or '(' may precede one.
					char z = '+';
					if (formel.length() > 0) {
						z = formel.charAt(formel.length() - 1);
					}
					if (z == '+' || z == '-' || z == '*' || z == '/' || z == '(') {
						// A calculated variable puts only its name into formel, but its tokens,
						// wrapped in parentheses, go into formula. The display shows the expanded
						// formula followed by "(=label)", so the stored tokens never refer to the
						// other calculated variable by name.
						if (isNewVariable) {
							formel.append(headSelection.getVarname().trim());
							formula.add("(");
							formelLabel.append("(");
							Iterator formulaIter = newVarCalculation.iterator();
							while (formulaIter.hasNext()) {
								String ne = (String) formulaIter.next();
								formula.add(ne);
								formelLabel.append(ne);
							}
							formula.add(")");
							formelLabel.append(")");
							formelLabel.append("(=");
							formelLabel.append(headSelection.getLabel());
							formelLabel.append(")");
							formelArea.setText(formelLabel.toString());
							// Clearing the selection lets the same variable be clicked again
							// later, as in "a*a".
							m_varList.clearSelection();
						} else {
							formelLabel.append(headSelection.getLabel());
							formula.add(headSelection.getVarname().trim());
							formel.append(headSelection.getVarname().trim());
							formelArea.setText(formelLabel.toString());
							m_varList.clearSelection();
						}
					} else if (z == ')') {
						m_varList.clearSelection();
						JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile("Hinter der schließenden Klammer muss ein Symbol stehen!",
								null), DibEisa.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
					} else {
						m_varList.clearSelection();
						JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile("Variablen müssen mit einem Symbol verknüpft werden!",
								null), DibEisa.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		JScrollPane sp = new JScrollPane();
		sp.getViewport().add(m_varList);
		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Variablen")) == null) {
			System.out.println("Schluessel \"Variablen\" nicht gefunden");
			str = "Variablen";
		}
		sp.setColumnHeaderView(new JLabel(" " + str));
		sp.setPreferredSize(new Dimension(200, 140));
		z2.add(sp);

		z2.add(Box.createHorizontalGlue());

		// Entries are padded with spaces for the display text; formula and formel get the trimmed
		// symbol.
		String[] strArr = { " + ", " - ", " * ", " / ", " ( ", " ) " };

		final JList symList = new JList(strArr);
		symList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		symList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				if (symList.getSelectedIndex() > -1) {
					// ' ' marks an empty formula for the start rule below.
					char z = ' ';
					if (formel.length() > 0) {
						z = formel.charAt(formel.length() - 1);
					}
					char s = symList.getSelectedValue().toString().trim().charAt(0);
					// At the start only '+', '-' and '(' are allowed.
					if (z == ' ' && (s == ')' || s == '*' || s == '/')) {
						symList.clearSelection();
						String[] arr = { "" + s };
						JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile("Das Symbol '%%' darf nicht am Anfang stehen!", arr),
								DibEisa.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
					} else if (Character.isLetterOrDigit(z) && s == '(') {
						symList.clearSelection();
						JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile("Vor der öffnenden Klammer muss ein Symbol stehen!", null),
								DibEisa.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
					} else if (s == ')' && countChar(formel, '(') <= countChar(formel, (')'))) {
						symList.clearSelection();
						JOptionPane.showMessageDialog(null,
								DibEisa.getResource().getTextFromFile("Es können nicht mehr Klammern geschlossen werden als geöffnet sind!", null),
								DibEisa.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
					} else if ((z == '+' || z == '-' || z == '*' || z == '/') && (s == '+' || s == '-' || s == '*' || s == '/')) {
						symList.clearSelection();
						JOptionPane.showMessageDialog(
								null,
								DibEisa
										.getResource()
										.getTextFromFile(
												"Zwei der Symbol '+', '-', '*' oder '/' dürfen nicht hintereinander stehen!",
												null), DibEisa.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
					} else if ((z == '(' && (s == ')' || s == '+' || s == '*' || s == '/')) || (z == ')' && s == '(')
							|| ((z == '+' || z == '-' || z == '*' || z == '/') && s == ')')) {
						symList.clearSelection();
						JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile("Falsche Klammersetzung!", null), DibEisa.getResource()
								.getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
					} else {
						// Valid symbol: appended to all three buffers. formel must be updated
						// before setText, because the document event it fires makes isOKEnabled
						// read formel.
						formula.add(symList.getSelectedValue().toString().trim());
						formelLabel.append(symList.getSelectedValue().toString());
						formel.append(symList.getSelectedValue().toString().trim());
						formelArea.setText(formelLabel.toString());
						symList.clearSelection();
					}

				}
			}
		});

		sp = new JScrollPane();
		sp.getViewport().add(symList);
		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Symbole")) == null) {
			System.out.println("Schluessel \"Symbole\" nicht gefunden");
			str = "Symbole";
		}
		sp.setColumnHeaderView(new JLabel(" " + str));
		sp.setPreferredSize(new Dimension(80, 140));
		z2.add(sp);

		pan.add(z2);
		pan.add(Box.createVerticalStrut(10));

		JPanel z3 = new JPanel();
		z3.setLayout(new BoxLayout(z3, BoxLayout.X_AXIS));
		z3.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Constants are typed with ',' as decimal separator and '.' as grouping separator. The
		// document filter still refuses '.', so grouped input cannot be entered.
		DecimalFormat german = (DecimalFormat) (DecimalFormat.getNumberInstance(Locale.GERMANY));
		german.setGroupingUsed(true);
		DecimalFormatSymbols germanSymbols = german.getDecimalFormatSymbols();
		germanSymbols.setGroupingSeparator('.');
		germanSymbols.setDecimalSeparator(',');
		german.setDecimalFormatSymbols(germanSymbols);

		factorField = new DecimalField(german);
		// Pressing Enter in the constant field adds the constant; the double-click handler below
		// repeats the same steps.
		factorField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (factorField.getText().trim().length() > 0) {
					if (factorField.getValue() != null) {
						char z = '+';
						if (formel.length() > 0) {
							z = formel.charAt(formel.length() - 1);
						}
						// Same placement rule as for variables: a constant may only follow an
						// operator, '(' or an empty formula.
						if (z == '+' || z == '-' || z == '*' || z == '/' || z == '(') {
							StringBuffer formatedTextValue = new StringBuffer("");
							// The display shows the constant in the dialog's format, while formula
							// and formel get Double.toString text. Typing "2,5" therefore adds
							// "2.5" to formel and formula.
							format.format(factorField.getValue().doubleValue(), formatedTextValue, new FieldPosition(0));
							formelLabel.append(formatedTextValue.toString());
							formula.add(factorField.getValue().toString());
							formel.append(factorField.getValue().toString());
							formelArea.setText(formelLabel.toString());
							// Empties the field after adding the constant, ready for the next one.
							factorField.selectAll();
							factorField.replaceSelection("");
						} else if (z == ')') {
							JOptionPane.showMessageDialog(null,
									DibEisa.getResource().getTextFromFile("Hinter der schließenden Klammer muss ein Symbol stehen!", null), DibEisa
											.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile("Konstanten müssen mit einem Symbol verknüpft werden!",
									null), DibEisa.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		});
		factorField.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double click adds the constant, with exactly the checks used by the Enter
				// handler.
				if (e.getClickCount() == 2) {
					if (factorField.getText().trim().length() > 0) {
						if (factorField.getValue() != null) {
							char z = '+';
							if (formel.length() > 0) {
								z = formel.charAt(formel.length() - 1);
							}
							if (z == '+' || z == '-' || z == '*' || z == '/' || z == '(') {
								StringBuffer formatedTextValue = new StringBuffer("");
								format.format(factorField.getValue().doubleValue(), formatedTextValue, new FieldPosition(0));
								formelLabel.append(formatedTextValue.toString());
								formula.add(factorField.getValue().toString());
								formel.append(factorField.getValue().toString());
								formelArea.setText(formelLabel.toString());
								factorField.selectAll();
								factorField.replaceSelection("");

							} else if (z == ')') {
								JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile(
										"Hinter der schließenden Klammer muss ein Symbol stehen!", null),
										DibEisa.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
							} else {
								JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile(
										"Konstanten müssen mit einem Symbol verknüpft werden!", null),
										DibEisa.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
			}
		});

		sp = new JScrollPane();
		sp.getViewport().add(factorField);
		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Konstante")) == null) {
			System.out.println("Schluessel \"Konstante\" nicht gefunden");
			str = "Konstante";
		}
		sp.setColumnHeaderView(new JLabel(" " + str));
		sp.setPreferredSize(new Dimension(80, 42));

		z3.add(sp);

		pan.add(z3);
		pan.add(Box.createVerticalStrut(10));

		JPanel z4 = new JPanel();
		z4.setLayout(new BoxLayout(z4, BoxLayout.X_AXIS));
		z4.setAlignmentX(Component.LEFT_ALIGNMENT);

		formelArea = new JTextArea();
		formelArea.getDocument().addDocumentListener(TextListener);
		// Read-only, so the formula can change only through the handlers, which keeps the three
		// buffers in step.
		formelArea.setEditable(false);
		formelArea.setLineWrap(true);
		formelArea.setWrapStyleWord(true);
		if (Font.decode("Arial") != null) {
			formelArea.setFont(Font.decode("Arial"));
		}

		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Formel")) == null) {
			System.out.println("Schluessel \"Formel\" nicht gefunden");
			str = "Formel";
		}
		formelArea.setBorder(BorderFactory.createTitledBorder(lBorder, str));

		sp = new JScrollPane();
		sp.getViewport().add(formelArea);
		sp.setPreferredSize(new Dimension(310, 120));

		z4.add(sp);
		pan.add(z4);
		pan.add(Box.createVerticalStrut(10));

		JPanel z5 = new JPanel();
		z5.setLayout(new BoxLayout(z5, BoxLayout.X_AXIS));
		z5.setAlignmentX(Component.LEFT_ALIGNMENT);
		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Nachkommastellen entfernen")) == null) {
			System.out.println("Schluessel \"Nachkommastellen entfernen\" nicht gefunden");
			str = "Nachkommastellen entfernen";
		}
		box = new JCheckBox(str);
		box.setSelected(removeDecimals);
		// The click has already toggled the box; the flag is flipped and written back so the field
		// and the box stay in sync.
		box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				removeDecimals = !removeDecimals;
				box.setSelected(removeDecimals);
			}
		});
		z5.add(box);
		pan.add(z5);

		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("OK")) == null) {
			System.out.println("Schluessel \"OK\" nicht gefunden");
			str = "OK";
		}
		m_OKButton = new JButton(str);
		m_OKButton.setEnabled(isOKEnabled());
		m_OKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reloads the calculated variables so the snapshot includes entries created since
				// the dialog was built.
				newVars = new ArrayList(VariableController.getInstance().getCalculatedVariables());
				// The decimals flag travels as the last formula element; the variable click
				// handler strips such Booleans before inlining a formula.
				formula.addElement(new Boolean(removeDecimals));
				// The entry receives a copy of formula, so clearing formula on the next line does
				// not empty the new entry's formula.
				nv = new CalculatedTableEntry(createVarname(), labelField.getText(), new ArrayList(formula));
				formula.removeAllElements();

				newValue = nv;
				newVars.add(newValue);
				// Registers the entry as a visible variable in the controller, making it available
				// outside this dialog.
				VariableController.getInstance().addVisibleVariable(newValue);
				clear();
				labelField.setText("");
				factorField.setText("");
				WaitCursor.setWaitCursor(NewVarPane.this);
				setVisible(false);
				// Only this path sets the flag; Abbruch leaves it false because showing the dialog
				// reset it.
				newVarConstructed = true;
				WaitCursor.stopWaitCursor(NewVarPane.this);
			}
		});
		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Abbruch")) == null) {
			System.out.println("Schluessel \"Abbruch\" nicht gefunden");
			str = "Abbruch";
		}
		m_abbruchButton = new JButton(str);
		m_abbruchButton.addActionListener(new ActionListener() {
			// Abbruch hides the dialog and discards the formula, description and constant without
			// creating anything.
			public void actionPerformed(ActionEvent e) {
				WaitCursor.setWaitCursor(NewVarPane.this);
				setVisible(false);
				clear();
				labelField.replaceSelection("");
				labelField.setText("");
				factorField.setText("");
				WaitCursor.stopWaitCursor(NewVarPane.this);
			}
		});
		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Löschen")) == null) {
			System.out.println("Schluessel \"Löschen\" nicht gefunden");
			str = "Löschen";
		}
		m_loeschenButton = new JButton(str);
		m_loeschenButton.addActionListener(new ActionListener() {
			// Löschen clears only the formula and keeps the description and constant text.
			public void actionPerformed(ActionEvent e) {
				WaitCursor.setWaitCursor(NewVarPane.this);
				clear();
				WaitCursor.stopWaitCursor(NewVarPane.this);
			}
		});

		// All three buttons get the largest preferred width and height among them, so they are
		// drawn the same size.
		int width = Math.max(m_OKButton.getPreferredSize().width, m_abbruchButton.getPreferredSize().width);
		int height = Math.max(m_OKButton.getPreferredSize().height, m_abbruchButton.getPreferredSize().height);
		width = Math.max(width, m_loeschenButton.getPreferredSize().width);
		height = Math.max(height, m_loeschenButton.getPreferredSize().height);

		Dimension dim = new Dimension(width, height);
		m_OKButton.setPreferredSize(dim);
		m_OKButton.setMinimumSize(dim);
		m_OKButton.setMaximumSize(dim);

		m_abbruchButton.setPreferredSize(dim);
		m_abbruchButton.setMinimumSize(dim);
		m_abbruchButton.setMaximumSize(dim);

		m_loeschenButton.setPreferredSize(dim);
		m_loeschenButton.setMinimumSize(dim);
		m_loeschenButton.setMaximumSize(dim);

		final JTextArea ta = new JTextArea();
		ta.setBackground(Color.getHSBColor(10, 0, 0.8f));
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setEditable(false);
		ta.setBorder(new LineBorder(Color.getHSBColor(10, 0, 0.8f), 5));
		// The side panel shows help text from m_HilfeSys under the key "neuvar", with a fixed note
		// when none is found.
		if (DibEisa.m_HilfeSys == null || (str = DibEisa.m_HilfeSys.get("neuvar")) == null) {
			System.out.println("Schluessel \"neuvar\" nicht gefunden");
			str = " keine Hilfe vorhanden";
		}
		if (Font.decode("Arial") != null) {
			ta.setFont(Font.decode("Arial"));
		}
		ta.setText(str);

		if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Hilfe zu diesem Thema")) == null) {
			System.out.println("Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
			str = "Hilfe zu diesem Thema";
		}
		final JButton hilfeButton = new JButton(str);
		hilfeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WaitCursor.setWaitCursor(NewVarPane.this);
				try {
					// Opens the help page; a MalformedURLException is only printed, and the wait
					// cursor is still reset afterwards.
					Help.showHelp("auswahl-var.htm");
				} catch (MalformedURLException ex) {
					ex.printStackTrace();
				}
				WaitCursor.stopWaitCursor(NewVarPane.this);
			}
		});
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		centerPanel.add(pan);
		centerPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		sp = new JScrollPane(ta);
		sp.setPreferredSize(new Dimension(200, 200));
		centerPanel.add(sp);
		panel.add(centerPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(m_OKButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(m_abbruchButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(m_loeschenButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(hilfeButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		panel.add(buttonPanel, BorderLayout.SOUTH);

		// The whole content sits in a scroll pane, so the dialog stays usable when it is smaller
		// than its preferred size.
		sp = new JScrollPane();
		sp.getViewport().add(panel);
		getContentPane().add(sp);
	}

	public GenericList getVarList() {
		return m_varList;
	}

	/**
	 * Empties all three buffers. formel is reset before setText so that the resulting document
	 * event disables OK.
	 */
	private void clear() {
		formula.removeAllElements();
		formel.setLength(0);
		formelLabel.setLength(0);
		formelArea.setText(formelLabel.toString());
	}

	/**
	 * OK is allowed only when the formula does not end in an operator or '(' and its parentheses
	 * balance, and when the description and display text are not empty. For "a+(b" the '(' count
	 * is 1 and the ')' count is 0, so it returns false.
	 */
	private boolean isOKEnabled() {
		if (formel.length() == 0) {
			return false;
		}
		char z = formel.charAt(formel.length() - 1);
		if (z == '+' || z == '-' || z == '*' || z == '/' || z == '(') {
			return false;
		}
		if (countChar(formel, '(') != countChar(formel, ')')) {
			return false;
		}
		return labelField.getText().length() > 0 && formelArea.getText().length() > 0;
	}

	/**
	 * The name is "V" followed by the current time in milliseconds, so it always ends in a digit.
	 */
	private String createVarname() {
		java.util.Date date = new java.util.Date();
		Long time = new Long(date.getTime());
		return "V" + time.toString();
	}

	/**
	 * Counts occurrences by searching again from just after each hit; for "((a)" and '(' it
	 * returns 2.
	 */
	private int countChar(StringBuffer buf, char c) {
		int i = 0;
		int j = -1;
		String str = buf.toString();
		while ((j = str.indexOf(c, j + 1)) > -1) {
			i++;
		}
		return i;
	}

	/**
	 * Each time the dialog is shown, the created flag and the decimals option are reset; hiding
	 * passes straight through.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			newVarConstructed = false;
			removeDecimals = false;
			box.setSelected(removeDecimals);
		}

		super.setVisible(visible);
	}

	/**
	 * True only if OK created an entry since the dialog was last shown.
	 */
	public boolean varConstructed() {
		return newVarConstructed;
	}
}
