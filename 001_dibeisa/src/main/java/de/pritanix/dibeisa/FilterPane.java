package de.pritanix.dibeisa;

import de.pritanix.dibeisa.calc.DefaultFilter;
import de.pritanix.dibeisa.calc.DefaultFormatter;
import de.pritanix.dibeisa.calc.Filter;
import de.pritanix.dibeisa.calc.Formula;
import de.pritanix.dibeisa.calc.Operator;
import de.pritanix.dibeisa.calc.OperatorFactory;
import de.pritanix.dibeisa.calc.SyntaxException;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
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
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class provides a dialog
 * which allows defining the selection criteria for data.
 */
public class FilterPane extends JDialog
{
	/**
	 * The border for input fields and areas.
	 */
	private Border lBorder;
	
	/**
	 * The input field for constants.
	 */
	private JTextField stringInputField;
	
	/**
	 * The area where the filter formula is displayed.
	 */
	private JTextArea formelArea;
	
	/**
	 * The panel which contains the constant input field.
	 */
	private JPanel constantPanel;
	
	/**
	 * The button used to activate the selection criteria.
	 */
	private JButton okButton;
	
	/**
	 * The button used to cancel the filter action.
	 */
	private JButton cancelButton;
	
	/**
	 * The button used to undo a change.
	 */
	private JButton undoButton;
	
	/**
	 * The button used to remove the current selection
	 * criteria from the filter.
	 */
	private JButton clearButton;
	
	/**
	 * The list of variables to be selected from.
	 */
	private GenericList varList;
	
	/**
	 * The applied filter, returned by getFilter(). It is replaced by newFilter only after a
	 * successful apply, so unapplied edits never show up here.
	 */
	private DefaultFilter filter;
	
	/**
	 * A copy of {@link #filter} which keeps the selection.
	 * It also serves for editing and manipulating the
	 * formula to be generated.
	 */
	private DefaultFilter newFilter;
	
	/**
	 * The scroll pane holding the operator list.
	 */
	private JScrollPane symbolPane;
	
	/**
	 * The list allowing the selection of operators. 
	 */
	private JList symList;
	
	/**
	 * An array holding the buttons controlled by the filter.
	 * This array is especially useful if the buttons need
	 * to be active or disabled at the same time,
	 * e.g. while applying a filter.
	 */
	private JButton[] buttons;
	
	/**
	 * The state of {@link #buttons}. This list is used
	 * to set the composed state (enabled, disabled) of the buttons.
	 */
	private List buttonStates;
	
	/**
	 * Sole constructor.
	 */
	public FilterPane(String title, JFrame frame)
	{
		super(frame);
		
		String frtitle = "";
		// The text lookup runs inside the condition. When the text system is missing or has no
		// entry, the key is logged and used as the label. Every label below follows this pattern.
		if (DibEisa.m_TextSys != null && 
			(frtitle = (String) DibEisa.m_TextSys.get(
					"Filter")) != null) {
			// Do nothing
		} else {
			System.out.println("Schluessel \"Filter\" nicht gefunden");
			frtitle = "Filter";
		}

		this.setTitle(title + ": " + frtitle);
		setModal(true);
		
		JPanel pan = new JPanel();
		pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
		
		// store black line border as we will need it several times
		lBorder = BorderFactory.createLineBorder(Color.black, 1);

		// Now we create the variable list
		JScrollPane sp;
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
		listPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		varList = new GenericList(new GenericListModel(
				VariableController.getInstance().
					getVisibleVariables()));
		varList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		// This ListSelectionListener adds a variable to a formula
		// as well as activating the okButton if possible.
		varList.addListSelectionListener(
				new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a selection drag are ignored, so a variable is added
				// only once.
				if (e.getValueIsAdjusting()) return;
				if (varList.getSelectedIndex()>-1) {
					TableEntry var = (TableEntry)
						varList.getSelection().get(0);
					// The variable added is the equal entry from the work table model's list, not
					// the list item itself. If no equal entry exists, nothing is added.
					java.util.List refList = WorkTableModelManager.getInstance().getVarList();
					int idx = refList.indexOf(var);
					if (idx < 0) {
						System.err.println("missing variable " + var + " in reference list");
						return;
					}
					TableEntry refVar = (TableEntry) refList.get(idx);
					newFilter.addVariable(refVar);
					formelArea.setText(newFilter.
							getDisplayString());
					// Clearing the selection lets the same variable be picked again. The event
					// this clearing fires has index -1 and is skipped by the check above.
					varList.clearSelection();
					// OK stays enabled only while the formula passes the syntax check.
					okButton.setEnabled(newFilter.checkSyntax());
				}
			}
		});
		sp = new JScrollPane();
		sp.getViewport().add(varList);
		String str;
		if (DibEisa.m_TextSys != null && 
			(str = (String) DibEisa.m_TextSys.get(
					"Variablen")) != null) {
			// Do nothing
		} else {
			System.out.println("Schluessel \"Variablen\" nicht gefunden");
			str = "Variablen";
		}
		sp.setColumnHeaderView(new JLabel(" " + str));
		sp.setPreferredSize(new Dimension(250, 400));
		listPanel.add(sp);
		listPanel.add(Box.createHorizontalGlue());
		
		// Create the list for operations:
        symbolPane = new JScrollPane();
		java.util.List opList = OperatorFactory.getInstance().getOperators();
		symList = new JList(new OperatorListModel(opList));
		symList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		symList.addListSelectionListener(
				new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) return;
				int index = symList.getSelectedIndex();
				if (symList.getSelectedIndex()>-1) {
					try {
						// The list holds the operators at indices 0 to size-1, then "(" at size
						// and ")" at size+1. This must match OperatorListModel.getElementAt.
						if (index == opList.size()) {
							newFilter.openBracket();
						} else if (index == opList.size() + 1) {
							newFilter.closeBracket();
						} else {
							newFilter.addOperator(index);
						}
						formelArea.setText(newFilter.
								getDisplayString());
					} catch (SyntaxException ex) {
						ex.printStackTrace();
					}
					symList.clearSelection();
					okButton.setEnabled(newFilter.checkSyntax());
				}
			}
		});
		symbolPane.getViewport().add(symList);
		if (DibEisa.m_TextSys != null && 
			(str = (String) DibEisa.m_TextSys.get(
					"Symbole")) != null) {
			// Do nothing
		} else {
			System.out.println("Schluessel \"Symbole\" nicht gefunden");
			str = "Symbole";
		}
		symbolPane.setColumnHeaderView(new JLabel(" " + str));
		symbolPane.setPreferredSize(new Dimension(105, 100));
		listPanel.add(symbolPane);
		
		// after that the list
		pan.add(listPanel);
		pan.add(Box.createVerticalStrut(12));
		
		// A panel which holds the input field
		// for constants used in formulas.
		constantPanel = new JPanel();
		constantPanel.setLayout(new BoxLayout(constantPanel, BoxLayout.X_AXIS));
		constantPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Minimum, maximum and preferred size are all fixed, so the vertical BoxLayout never
		// stretches the constant row.
		constantPanel.setPreferredSize(new Dimension(400, 40));
		constantPanel.setMaximumSize(new Dimension(400, 40));
		constantPanel.setMinimumSize(new Dimension(400, 40));
		constantPanel.setSize(new Dimension(400, 40));
		constantPanel.add(getStringInputField());
		pan.add(constantPanel);
		pan.add(Box.createVerticalStrut(12)); // gap
		
		// the area showing the formula
		JPanel formulaPanel = new JPanel();
		formulaPanel.setLayout(new BoxLayout(formulaPanel, BoxLayout.X_AXIS));
		formulaPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		formelArea = new JTextArea();
		formelArea.setEditable(false);
		formelArea.setLineWrap(true);
        formelArea.setWrapStyleWord(true);
		
		// using arial fonts
		if (Font.decode("Arial") != null)
			formelArea.setFont(Font.decode("Arial"));
		
		if (DibEisa.m_TextSys != null && 
			(str = (String) DibEisa.m_TextSys.get(
					"Formel")) != null) {
			// Do nothing
		} else {
			System.out.println("Schluessel \"Formel\" nicht gefunden");
			str = "Formel";
		}
		formelArea.setBorder(BorderFactory.createTitledBorder(
				lBorder, str));
		sp = new JScrollPane();
		sp.getViewport().add(formelArea);
		sp.setPreferredSize(new Dimension(400, 80));
		sp.setMaximumSize(new Dimension(400, 80));
		sp.setMinimumSize(new Dimension(400, 80));
		sp.setSize(new Dimension(400, 80));
		formulaPanel.add(sp);
		pan.add(formulaPanel);
	
		Dimension dimens = new Dimension(400, 490);
		pan.setSize(dimens);
		pan.setMaximumSize(dimens);
		pan.setMinimumSize(dimens);
		pan.setPreferredSize(dimens);
		
		// Create all buttons and set functions:
		if (DibEisa.m_TextSys != null && 
			(str = (String) DibEisa.m_TextSys.get(
					"OK")) != null) {
			// Do nothing
		} else {
			System.out.println("Schluessel \"OK\" nicht gefunden");
			str = "OK";
		}
		okButton = new JButton(str);
		// OK is enabled only after an edit produces a valid formula, or after the clear button is
		// pressed.
		okButton.setEnabled(false); // Button is initially disabled
		okButton.addActionListener(
				new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The wait cursor is stopped in the catch block below or by the ApplyFilter task
				// once it finishes.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
				// A non-empty formula is parsed and formatted here, on the event thread, so syntax
				// errors are reported before any work starts.
				if (!newFilter.isEmpty()) {
					try {
						Formula formula = DefaultFilter.parser.parse(
								newFilter.getCanonicalForm());
						
						String formattedFormula = DefaultFormatter.getInstance().format(formula);
						// Buttons are disabled before the thread starts, so a second apply cannot
						// begin while one is running. ApplyFilter re-enables them when done.
						setButtonsEnabled(false);
						new Thread(new ApplyFilter(formattedFormula)).start();
					} catch (Exception ex) {
						ex.printStackTrace();
						WaitCursor.stopWaitCursor(FilterPane.this);
						String message = "Bei der Berechnung Ihrer Filterbedingung sind Fehler Aufgetreten!";
						JOptionPane.showMessageDialog(null,
								DibEisa.getResource().getTextFromFile(message, null), 
								DibEisa.getResource().getTextFromFile("error", null),
								JOptionPane.ERROR_MESSAGE);
					}
				} else {
					try {
						setButtonsEnabled(false);
						// A null formula tells ApplyFilter to remove the filter.
						new Thread(new ApplyFilter(null)).start(); // means remove filter
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// This runs right after the thread starts, not after it finishes. ApplyFilter
					// updates the title again when it is done.
					AppPanel.getInstance().setFrameTitle();
				}
			}
		});
		
		if (DibEisa.m_TextSys != null && 
			(str = (String) DibEisa.m_TextSys.get(
					"Abbruch")) != null) {
			// Do nothing
		} else {
			System.out.println("Schluessel \"Abbruch\" nicht gefunden");
			str = "Abbruch";
		}
		cancelButton = new JButton(str);
		cancelButton.addActionListener(
				new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel discards the edits in newFilter only. The applied filter stays as it is.
				WaitCursor.setWaitCursor(FilterPane.this);
				setVisible(false);
				clear();
				AppPanel.getInstance().setFrameTitle();
				AppPanel.getInstance().showButtons();
				WaitCursor.stopWaitCursor(FilterPane.this);
			}
		});
		
		if (DibEisa.m_TextSys != null && 
			(str = (String) DibEisa.m_TextSys.get(
					"Löschen")) != null) {
			// Do nothing
		} else {
			System.out.println("Schluessel \"Löschen\" nicht gefunden");
			str = "Löschen";
		}
		undoButton = new JButton(str);
		undoButton.addActionListener(
				new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Undo does nothing on an empty formula. Afterwards OK is enabled for an empty
				// formula as well, because applying an empty formula removes the filter.
				if (!newFilter.isEmpty()) {
					newFilter.undo();
					formelArea.setText(newFilter.
							getDisplayString());
					okButton.setEnabled(newFilter.
							isEmpty()
							|| newFilter.checkSyntax());
				}
			}
		});

		if (DibEisa.m_TextSys != null && 
			(str = (String) DibEisa.m_TextSys.get(
			"Zurücksetzen")) != null) {
			// Do nothing
		} else {
			System.out.println("Schluessel \"Zurücksetzen\" nicht gefunden");
			str = "Zurücksetzen";
		}
		clearButton = new JButton(str);
		clearButton.addActionListener(
				new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the edited formula and the input field are cleared, not the applied filter.
				// OK is enabled because applying the empty result removes the filter.
				FilterPane.this.clear();
				okButton.setEnabled(true);
			}
		});
		
		// Finally resize buttons:
		int width = Math.max(okButton.getPreferredSize().width, cancelButton.getPreferredSize().width);
		int height = Math.max(okButton.getPreferredSize().height, cancelButton.getPreferredSize().height);
		width = Math.max(width, undoButton.getPreferredSize().width);
		height = Math.max(height, undoButton.getPreferredSize().height);
		Dimension dim = new Dimension(width, height);
		okButton.setPreferredSize(dim);
		okButton.setMinimumSize(dim);
		okButton.setMaximumSize(dim);
		cancelButton.setPreferredSize(dim);
		cancelButton.setMinimumSize(dim);
		cancelButton.setMaximumSize(dim);
		undoButton.setPreferredSize(dim);
		undoButton.setMinimumSize(dim);
		undoButton.setMaximumSize(dim);
		
		JTextArea ta = new JTextArea();
		ta.setBackground(Color.getHSBColor(10, 0, 0.8f));
		ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);
        ta.setBorder(new LineBorder(Color.getHSBColor(10, 0, 0.8f), 5));
        
        if (DibEisa.m_HilfeSys != null && 
        	(str = DibEisa.m_HilfeSys.get(
        			"filter")) != null) {
			// Do nothing
		} else {
			System.out.println("Schluessel \"filter\" nicht gefunden");
			str = " keine Hilfe vorhanden";
		}
			
		if (Font.decode("Arial") != null)
			ta.setFont(Font.decode("Arial"));
		ta.setText(str);
		
		if (DibEisa.m_TextSys != null && 
			(str = (String) DibEisa.m_TextSys.get(
				"Hilfe zu diesem Thema")) != null) {
			// Do nothing
		} else {
			System.out.println("Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
			str = "Hilfe zu diesem Thema";
		}
		JButton hilfeButton = new JButton(str);
		hilfeButton.addActionListener(
			new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Help.showHelp("auswahl-filter.htm");
				} catch (MalformedURLException ex) {
					ex.printStackTrace();
				}
			}
		});
		
		// create the main panel
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		// create the center panel as a box
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// create the main panel (left center) 
		centerPanel.add(pan);
		
		// add a rigid space as a gap
		centerPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		
		// create the help panel (right center)
		sp = new JScrollPane(ta);
		sp.setPreferredSize(new Dimension(200, 200));
		centerPanel.add(sp);
		
		// put the whole content in the center
		panel.add(centerPanel, BorderLayout.CENTER);
		
		// create the buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(okButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(cancelButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(undoButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(clearButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(hilfeButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));

		// put the buttons under the main panel
		panel.add(buttonPanel, BorderLayout.SOUTH);
		
		// put the whole content into the dialog panel
		getContentPane().add(panel);
		
		// The order here fixes the indices used in buttonStates by setButtonsEnabled.
		buttons = new JButton[] { okButton, cancelButton, undoButton, clearButton };
		buttonStates = new ArrayList(buttons.length);
		
		// create the filter
		WorkTreeBuilder workTreeBuilder = WorkTreeBuilder.getInstance();
		System.out.println("WTB = " + workTreeBuilder);
		System.out.println("WT = " + workTreeBuilder.getWorkTab());
		// Both filters start empty over the visible variables. setVisible(true) later replaces
		// newFilter with a copy of filter.
		filter = new DefaultFilter(VariableController.getInstance().getVisibleVariables());
		newFilter = new DefaultFilter(VariableController.getInstance().getVisibleVariables());
	}

	/**
	 * Sets the enabled state of all buttons controlled
	 * by this filter to the given value.
	 * 
	 * @param enabled
	 *            the enabled state of the buttons
	 */
	private void setButtonsEnabled(boolean enabled)
	{
		// The first disable appends one state per button; later disables overwrite those states by
		// index. Enabling before any disable turns every button on. Each disable must be followed
		// by an enable; a second disable in a row would save all states as false.
		boolean statesInitialized = buttonStates.size() == buttons.length;
		for (int k = 0; k < buttons.length; ++k)
		{
			if (enabled)
			{
				// to set buttons up (enabled) restore olds state
				buttons[k].setEnabled(statesInitialized ? ((Boolean)buttonStates.get(k)).booleanValue() : true);
			}
			else
			{
				// Store old states and set everything down
				if (statesInitialized)
				{
					buttonStates.set(k, new Boolean(buttons[k].isEnabled()));
				}
				else
				{
					buttonStates.add(new Boolean(buttons[k].isEnabled()));
				}
				buttons[k].setEnabled(false);
			}
		}
		
		getContentPane().setEnabled(enabled);
		stringInputField.setEditable(enabled);
		symList.setEnabled(enabled);
		varList.setEnabled(enabled);
	}

	/**
	 * Tells whether a filter is actually used or not.
	 * 
	 * @return  <code>true</code> if a filter is used,
	 *          <code>false</code> otherwise
	 */
	public boolean isFilterUsed()
	{
		// Reports only the applied filter, not unapplied edits in the dialog.
		return !getFilter().isEmpty();
	}
	
	/**
	 * Removes the filter retaining no filter.
	 * This may be used to reset a filter.
	 */
	public void removeFilter()
	{
		// Both filters are cleared in place rather than replaced.
		filter.clear();
		newFilter.clear();
		
		// Now we update the GUI
		AppPanel.getInstance().setFrameTitle();
		AppPanel.getInstance().removeFilterPanel();
	}
	
	/**
	 * Returns the actual filter.
	 */
	public Filter getFilter()
	{
		return filter;
	}
	
	/**
	 * Clears all visible information:
	 * Removes constants,
	 * formulas,
	 * variables.
	 */
	private void clear()
	{
		// Only the edited copy is reset. The applied filter is untouched.
		newFilter.clear();
		formelArea.setText("");
		stringInputField.setText("");
	}

	/**
	 * Shows or hides this <code>Dialog</code> depending
	 * on the value of parameter <code>b</code>.
	 * If the dialog is made visible,
	 * the current filter formula is displayed
	 * and all internally maintained data structures
	 * are reset to the current filter.
	 * 
	 * @param b
	 *            if <code>true</code>, shows this <code>Window</code>;
	 *                  otherwise, hides this <code>Window</code>.
	 * @see java.awt.Window#isVisible
	 */
	public void setVisible(boolean b)
	{
		if (b)
		{
			// On show, the variable list is reloaded and editing restarts from a copy of the
			// applied filter, so edits from an earlier, cancelled session are dropped. Hiding
			// resets nothing.
			clear();
			varList.setModel(new GenericListModel(VariableController.getInstance().getVisibleVariables()));
			newFilter = new DefaultFilter(filter);
			formelArea.setText(newFilter.getDisplayString());
		}
		super.setVisible(b);
	}
	
	/**
	 * Sets the filter formula to be applied.
	 * 
	 * @param formula
	 *            the formula to be set
	 */
	public void setFilterFormula(String formula)
	{
		try
		{
			// Sets the applied filter only. newFilter picks it up on the next setVisible(true). A
			// syntax error is printed and not passed to the caller.
			filter.setCanonicalForm(formula);
			formelArea.setText(filter.getDisplayString());
		}
		catch (SyntaxException e)
		{
			e.printStackTrace();
		}
	}

    /**
     * The list model holding the list of operators.
     */
    private static final class OperatorListModel extends AbstractListModel
    {
		/**
		 * The list of operators used by this list model.
		 */
		List opList;
		
		/**
		 * Sole constructor creating a new <code>OperatorListModel</code>
		 * using the given <code>opList</code> for internal usage.
		 * 
		 * @param opList
		 *            the list of operators
		 */
		public OperatorListModel(List opList)
		{
			this.opList = opList;
		}
		
		/**
		 * Tells the size of the operator list.
		 */
		public int getSize()
		{
			// Two extra rows hold the opening and closing bracket after the operators.
			return opList.size() + 2;
		}
		
		/**
		 * Returns the element found at the given index.
		 */
		public Object getElementAt(int index)
		{
			// the two entries after the operators are the brackets
			if (index == opList.size())
			{
				return "(";
			}
			else if (index == opList.size() + 1)
			{
				return ")";
			}
			return ((Operator)opList.get(index)).getDisplayString();
		}
    }
	
	/**
	 * The task used to apply a filter.
	 */
	private final class ApplyFilter implements Runnable
	{
		/**
		 * Holds the formatted formula to be applied.
		 */
		private String formattedFormula;
		 
		/**
		 * An exception holding the exception thrown while
		 * applying this filter.
		 */
		private Exception error;
		
		/** Indicates whether we got all lines filtered. */
		private boolean filteredAll = false;
		
		/**
		 * Creates a new <code>ApplyFilter</code> object thereby
		 * setting a formula to be applied while running.
		 * 
		 * @param f
		 *            the formatted formula to be applied,
		 *            <code>null</code> to remove the filter
		 */
		public ApplyFilter(String f)
		{
			formattedFormula = f;
		}
		
		/**
		 * Runs on its own thread, started from the OK button. All Swing work is handed to the
		 * event thread at the end.
		 */
		public void run()
		{
			Runnable r;
			WorkTreeBuilder.getInstance();
			WorkTableModelManager manager = 
				WorkTableModelManager.getInstance();
			
			try
			{
				// Removing the filter also resets both filters to empty ones over the current
				// visible variables.
				if (formattedFormula == null)
				{
					manager.removeFilter();
					// again initialise with actual variables: a whole table is
					// what we will use in this case
					filter = new DefaultFilter(VariableController.getInstance().getVisibleVariables());
					newFilter = new DefaultFilter(VariableController.getInstance().getVisibleVariables());
				}
				else
				{
					// The new formula is tried on the model first. If it leaves zero rows, the
					// model goes back to the previous filter and newFilter is kept, so the dialog
					// keeps the rejected formula for editing.
					manager.setFilterFormula(formattedFormula, newFilter.getVariables());
					if (manager.getRowCount() == 0)
					{
						// Zero rows are returned, so restore the previous filter
						filteredAll = true;
						String oldForm = filter.getCanonicalForm();
						// A null or empty canonical form means there was no previous filter, so
						// the model is left unfiltered.
						if (oldForm == null || oldForm.length() == 0) {
							manager.removeFilter();
						} else {
							// again reset the filter formula in model
							String oldFormat = DefaultFormatter.getInstance()
							.format(DefaultFilter.parser.parse(oldForm));
							manager.setFilterFormula(oldFormat, filter.getVariables());
						}							
					}
					else
					{
						// Filter works fine - apply it
						filter = newFilter;
						newFilter = new DefaultFilter(VariableController.getInstance().getVisibleVariables());
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// The error is only recorded here. It is reported on the event thread below.
				error = e;
			}
			
			r = new Runnable()
			{
				public void run()
				{
					try
					{
						AppPanel.getInstance().setFrameTitle();
						WaitCursor.stopWaitCursor(FilterPane.this);
						String errMessage = "Bei der Berechnung Ihrer Filterbedingung sind Fehler Aufgetreten!";
						String hintMessage = "Dieser Filter würde alle Zeilen entfernen.";
						// Error and zero-row results keep the dialog open. Only a successful apply
						// clears it and hides it.
						if (error != null)
						{
							// PopUp for articulating error
							JOptionPane.showMessageDialog(FilterPane.this,
									errMessage,
									DibEisa.getResource().getTextFromFile("error", null),
									JOptionPane.ERROR_MESSAGE);
							
						} else if (filteredAll) {
							//PopUp for articulating hint
							JOptionPane.showMessageDialog(FilterPane.this,
									hintMessage,
									DibEisa.getResource().getTextFromFile(
											"hinweis", null),
											JOptionPane.INFORMATION_MESSAGE);
						}							
						else
						{
							FilterPane.this.clear();
							FilterPane.this.setVisible(false);
						}
					}
					finally
					{
						// Runs on every outcome, so the buttons and main panel never stay disabled
						// after an apply.
						AppPanel.getInstance().showButtons();
						setButtonsEnabled(true);
					}
				}
			};
			
			// The UI update runs directly when already on the event thread; otherwise it is queued
			// with invokeLater.
			if (SwingUtilities.isEventDispatchThread())
			{
				r.run();
			}
			else
			{
				SwingUtilities.invokeLater(r);
			}
		}
	}

    /**
     * Returns the input field for constants used in formulas,
     * creating it on first use.
     * 
     * @return the input field for constants
     */
    private JTextField getStringInputField()
    {
        // The field is created once, on first call. The constructor calls this before
        // setButtonsEnabled can use the field.
        if (stringInputField != null) return stringInputField;
		
        stringInputField = new JTextField();
        stringInputField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Blank or whitespace-only input is ignored. Accepted text is trimmed, added as a
                // constant, and the field is emptied for the next entry.
                if (stringInputField.getText().trim() != null 
        			&& !stringInputField.getText().trim().equals("")) {
                    String input = stringInputField.getText().trim();
                    newFilter.addConstant(input);
        			formelArea.setText(newFilter.
        					getDisplayString());
        			okButton.setEnabled(newFilter.
        					checkSyntax());
        			stringInputField.setText("");
                }
            }
        });
        String str;
		if (DibEisa.m_TextSys != null && 
			(str = (String) DibEisa.m_TextSys.get(
					"Konstante")) != null) {
			// Do nothing
		} else {
			System.out.println("Schluessel \"Konstante\" nicht gefunden");
			str = "Konstante";
		}
        stringInputField.setBorder(BorderFactory.createTitledBorder(
				lBorder, str));
        return stringInputField;
    }
}
