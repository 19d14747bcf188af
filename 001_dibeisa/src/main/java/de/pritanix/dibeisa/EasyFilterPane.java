/*
 * Modal dialog in which the user builds a filter condition by clicking variables, operators and
 * brackets and typing constants. Each input is appended to the working filter `newFilter`. Its
 * display string fills the read-only formula area, and its checkSyntax result decides whether OK
 * is enabled. The applied filter `filter`, which getFilter returns, changes only when OK is
 * pressed or setFilterFormula is called. OK parses and formats the working filter, then hands the
 * result to BilddefinitionPane on a later event-queue turn through ApplyFilter. Meanwhile
 * setButtonsEnabled(false) locks the inputs, and they are restored afterwards.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.calc.EasyFilter;
import de.pritanix.dibeisa.calc.EasyFormatter;
import de.pritanix.dibeisa.calc.Filter;
import de.pritanix.dibeisa.calc.Formula;
import de.pritanix.dibeisa.calc.Operator;
import de.pritanix.dibeisa.calc.OperatorFactory;
import de.pritanix.dibeisa.calc.SyntaxException;
import de.pritanix.dibeisa.dataprovider.TableEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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


public class EasyFilterPane extends JDialog {

  private Border                lBorder;
  private JTextField            stringInputField;
  private JTextArea             formelArea;
  private JPanel                constantPanel;
  private JButton               okButton, cancelButton, undoButton, clearButton;
  private GenericList           varList;
  /**
   * `filter` is the applied filter; `newFilter` is the working filter that every click edits,
   * rebuilt on each show and replaced after OK.
   */
  private EasyFilter            filter, newFilter;
  private JScrollPane           symbolPane;
  private JList                 symList;
  /**
   * Fixed order OK, cancel, undo, clear; an index here is the same index in buttonStates.
   */
  private JButton[]             buttons;
  /**
   * Boolean enabled states of `buttons` saved by setButtonsEnabled(false); empty until the first
   * disable.
   */
  private List buttonStates;
  
  /**
   * Applies a formatted formula on the event thread. A null formula means "no filter": both the
   * applied filter and the working copy are reset.
   */
  private final class ApplyFilter implements Runnable {
    private String formattedFormula;
    
    public ApplyFilter(String formattedFormula) {
      this.formattedFormula = formattedFormula;
    }
    
    public void run() {
      try {
        BilddefinitionPane.getInstance().setFilterFormula(formattedFormula);
        if (formattedFormula == null) {
          filter = new EasyFilter();
          newFilter = new EasyFilter();
        } else {
          // The working filter becomes the applied one and a fresh working filter takes its place,
          // so later edits go to another object.
          filter = newFilter;
          newFilter = new EasyFilter();
        }
        clear();
        setVisible(false);
      } finally {
        // In finally so the controls locked before invokeLater are unlocked even if
        // setFilterFormula or hiding throws.
        setButtonsEnabled(true);
      }
    }
    
  }  

  public EasyFilterPane(String title) {
	    String frtitle="";
	  	// Label lookup used for every text below: if the text system is missing or lacks the key,
	  	// a note is printed and the key itself becomes the label.
	  	if(DibEisa.m_TextSys == null || (frtitle = (String)DibEisa.m_TextSys.get("Filter")) == null)
	  	{
	  		System.out.println("Schluessel \"Filter\" nicht gefunden");
	  		frtitle = "Filter";
	  	}
    setTitle(title + ": " + frtitle);
    setModal(true);
    
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    
    lBorder = BorderFactory.createLineBorder(Color.black, 1);

    JPanel listPanel = new JPanel();
    listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
    listPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

    BilddefinitionPane.getInstance().getFilterVars();
    varList = new GenericList(new GenericListModel(
      BilddefinitionPane.getInstance().getFilterVars()));
    varList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    varList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
          return;
        // Clearing the selection after appending lets the same variable be clicked again; the
        // event that clearSelection fires carries index -1 and is ignored by this check.
        if (varList.getSelectedIndex() > -1) {
          TableEntry var = (TableEntry)varList.getSelection().get(0);
          newFilter.addVariable(var);
          formelArea.setText(newFilter.getDisplayString());
          varList.clearSelection();
          // OK stays enabled only while the working filter passes checkSyntax.
          okButton.setEnabled(newFilter.checkSyntax());
        }
      }
    });
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.getViewport().add(varList);
    String text;
	if(DibEisa.m_TextSys == null || (text = (String)DibEisa.m_TextSys.get("Variablen")) == null) {
		System.out.println("Schluessel \"Variablen\" nicht gefunden");
		text = "Variablen";
	}  
    scrollPane.setColumnHeaderView(new JLabel(" " + text));
    scrollPane.setPreferredSize(new Dimension(250, 400));
    listPanel.add(scrollPane);

    listPanel.add(Box.createHorizontalGlue());
    symbolPane = new JScrollPane();
    final List opList = OperatorFactory.getInstance().getOperators(); 
    symList = new JList(new OperatorListModel(opList));
    symList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    symList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
          return;
        int index = symList.getSelectedIndex();
        if (symList.getSelectedIndex() > -1) {
          try {
            // Rows past the operator list are the two bracket rows of OperatorListModel: with 5
            // operators, index 5 opens a bracket, 6 closes one, and 0 to 4 go to addOperator.
            if (index == opList.size())
              newFilter.openBracket();
            else if (index == opList.size() + 1)
              newFilter.closeBracket();
            else
              newFilter.addOperator(index);
            formelArea.setText(newFilter.getDisplayString());
          } catch (SyntaxException ex) {ex.printStackTrace();}
          symList.clearSelection();
          okButton.setEnabled(newFilter.checkSyntax());
        }
      }
    });
    symbolPane.getViewport().add(symList);
	if(DibEisa.m_TextSys == null || (text = (String)DibEisa.m_TextSys.get("Symbole")) == null) {
		System.out.println("Schluessel \"Symbole\" nicht gefunden");
		text = "Symbole";
	}    
    symbolPane.setColumnHeaderView(new JLabel(" " + text));
    symbolPane.setPreferredSize(new Dimension(105, 100));
    listPanel.add(symbolPane);

    mainPanel.add(listPanel);
    mainPanel.add(Box.createVerticalStrut(12));

    constantPanel = new JPanel();
    constantPanel.setLayout(new BoxLayout(constantPanel, BoxLayout.X_AXIS));
    constantPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    // All four size hints are 400x40 so BoxLayout keeps the constant field at that size.
    constantPanel.setPreferredSize(new Dimension(400, 40));
    constantPanel.setMaximumSize(new Dimension(400, 40));
    constantPanel.setMinimumSize(new Dimension(400, 40));
    constantPanel.setSize(new Dimension(400, 40));
    constantPanel.add(getStringInputField());
    mainPanel.add(constantPanel);
    mainPanel.add(Box.createVerticalStrut(12));
    
    JPanel formulaPanel = new JPanel();
    formulaPanel.setLayout(new BoxLayout(formulaPanel, BoxLayout.X_AXIS));
    formulaPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

    formelArea = new JTextArea();
    formelArea.setEditable(false);
    formelArea.setLineWrap(true);
    formelArea.setWrapStyleWord(true);
    if (Font.decode("Arial") != null)
        formelArea.setFont(Font.decode("Arial"));
	if(DibEisa.m_TextSys == null || (text = (String)DibEisa.m_TextSys.get("Formel")) == null) {
		System.out.println("Schluessel \"Formel\" nicht gefunden");
		text = "Formel";
	}
    formelArea.setBorder(BorderFactory.createTitledBorder(lBorder, text));
    scrollPane = new JScrollPane();
    scrollPane.getViewport().add(formelArea);
    scrollPane.setPreferredSize(new Dimension(400, 80));
    scrollPane.setMaximumSize(new Dimension(400, 80));
    scrollPane.setMinimumSize(new Dimension(400, 80));
    scrollPane.setSize(new Dimension(400, 80));
    formulaPanel.add(scrollPane);
    
    mainPanel.add(formulaPanel);

    // Main panel is fixed at 400x490 in every size hint.
    Dimension paneSize = new Dimension(400, 490);
    
    mainPanel.setSize(paneSize);
    mainPanel.setMaximumSize(paneSize);
    mainPanel.setMinimumSize(paneSize);
    mainPanel.setPreferredSize(paneSize);

	if(DibEisa.m_TextSys == null || (text = (String)DibEisa.m_TextSys.get("OK")) == null) {
		System.out.println("Schluessel \"OK\" nicht gefunden");
		text = "OK";
	}    
    okButton = new JButton(text);
    okButton.setEnabled(false);
    okButton.addActionListener(new ActionListener() {      
      public void actionPerformed(ActionEvent e) {
        // An empty working filter means OK removes filtering: ApplyFilter(null) resets both
        // filters.
        if (!newFilter.isEmpty()) {
          try {
            // Parsing and formatting run before any control is locked, so on an error the dialog
            // shows a message and stays open and usable.
            Formula formula = EasyFilter.parser.parse(newFilter.getCanonicalForm());
            final String formattedFormula =
            EasyFormatter.getInstance().format(formula);
            setButtonsEnabled(false);
            // Applying is deferred to a later event, and the controls stay locked until
            // ApplyFilter's finally unlocks them.
            SwingUtilities.invokeLater(new ApplyFilter(formattedFormula));
          } catch (Exception ex) {
        	ex.printStackTrace();
			String message = "Bei der Berechnung Ihrer Filterbedingung sind Fehler Aufgetreten!";
        	JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile(message, null),
						   DibEisa.getResource().getTextFromFile("error", null),
						          JOptionPane.ERROR_MESSAGE);
          }
        } else {
          try {
            setButtonsEnabled(false);
            SwingUtilities.invokeLater(new ApplyFilter(null));
          } catch (Exception ex) {
        	ex.printStackTrace();
          }
        }
      }
    });
	if(DibEisa.m_TextSys == null || (text = (String)DibEisa.m_TextSys.get("Abbruch")) == null) {
		System.out.println("Schluessel \"Abbruch\" nicht gefunden");
		text = "Abbruch";
	}
    cancelButton = new JButton(text);
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cancel discards only the working filter; the applied filter is untouched.
        setVisible(false);
        clear();
      }
    });
	if(DibEisa.m_TextSys == null || (text = (String)DibEisa.m_TextSys.get("Löschen")) == null) {
		System.out.println("Schluessel \"Löschen\" nicht gefunden");
		text = "Löschen";
	}    
    undoButton = new JButton(text);
    undoButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!newFilter.isEmpty()) {
          // Undo removes the last step. OK is then enabled if the result is empty, which removes
          // the filter on OK, or if it passes checkSyntax.
          newFilter.undo();
          formelArea.setText(newFilter.getDisplayString());
          okButton.setEnabled(newFilter.isEmpty() || newFilter.checkSyntax());
        }
      }
    });
	if(DibEisa.m_TextSys == null || (text = (String)DibEisa.m_TextSys.get("Zurücksetzen")) == null) {
		System.out.println("Schluessel \"Zurücksetzen\" nicht gefunden");
		text = "Zurücksetzen";
	}    
    clearButton = new JButton(text);
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        clear();
        // OK is enabled after reset because OK on an empty working filter removes the applied
        // filter.
        okButton.setEnabled(true);
      }
    });

    // OK, cancel and undo get the largest of their preferred sizes; the clear button isn't
    // measured and keeps its own size.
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
      // With saturation 0 the hue has no effect, so this is a gray at 80% brightness.
      ta.setBackground(Color.getHSBColor(10, 0, 0.8f));
      ta.setLineWrap(true);
      ta.setWrapStyleWord(true);
      ta.setEditable(false);
      ta.setBorder(new LineBorder(Color.getHSBColor(10, 0, 0.8f), 5));
	  // Help text is read from the help text system under "filter", with a fixed fallback.
	  if(DibEisa.m_HilfeSys == null || (text = (String)DibEisa.m_HilfeSys.get("filter")) == null) {
		System.out.println("Schluessel \"filter\" nicht gefunden");
		text = " keine Hilfe vorhanden";
	  }
      if (Font.decode("Arial") != null)
        ta.setFont(Font.decode("Arial"));
      
      ta.setText(text);
      
	if(DibEisa.m_TextSys == null || (text = (String)DibEisa.m_TextSys.get("Hilfe zu diesem Thema")) == null) {
		System.out.println("Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
		text = "Hilfe zu diesem Thema";
	}      
       JButton hilfeButton = new JButton(text);
       hilfeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           try {
             Help.showHelp("auswahl-filter.htm");
           } catch (MalformedURLException ex) {
             ex.printStackTrace();
           }
         }
       });

       JPanel panel = new JPanel();
       panel.setLayout(new BorderLayout());
       
       
       JPanel centerPanel = new JPanel();
       centerPanel.setLayout(new BoxLayout(centerPanel,BoxLayout.X_AXIS));
       centerPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
       centerPanel.add(mainPanel);
       centerPanel.add(Box.createRigidArea(new Dimension(5,0)));
       scrollPane = new JScrollPane(ta);
       scrollPane.setPreferredSize(new Dimension(200,200));
       centerPanel.add(scrollPane);
       
       panel.add(centerPanel,BorderLayout.CENTER);
       
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
      buttonPanel.setBorder(new EmptyBorder(5,5,5,5));
      buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));      
      buttonPanel.add(okButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
      buttonPanel.add(cancelButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
      buttonPanel.add(undoButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
      buttonPanel.add(clearButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(hilfeButton);
      buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
      panel.add(buttonPanel,BorderLayout.SOUTH);
      getContentPane().add(panel);

    // Fixes the order that setButtonsEnabled stores and restores states in.
    buttons = new JButton[]{okButton, cancelButton, undoButton, clearButton};
    buttonStates = new ArrayList(buttons.length);
    
    filter = new EasyFilter();
    newFilter = new EasyFilter();
  }

  
  private void setButtonsEnabled(boolean enabled) {
    // Calls must alternate. Disabling records each button's current state, adding entries on the
    // first call and overwriting them later, and then disables the button. Enabling restores the
    // recorded states, or enables every button if none were recorded yet. Example: OK off and the
    // rest on before disabling, so after enabling OK is still off. Two disables in a row would
    // record every button as off.
    boolean statesInitialized = buttonStates.size() == buttons.length;
    for (int k=0; k<buttons.length; k++) {
      if (enabled) {
        buttons[k].setEnabled(statesInitialized ? ((Boolean)buttonStates.get(k)).booleanValue() : true);
      } else {
        if (statesInitialized)
          buttonStates.set(k, new Boolean(buttons[k].isEnabled()));
        else
          buttonStates.add(new Boolean(buttons[k].isEnabled()));
        buttons[k].setEnabled(false);
      }
    }
    // Besides the buttons, the constant field and both lists are locked too.
    getContentPane().setEnabled(enabled);
    stringInputField.setEditable(enabled);
    symList.setEnabled(enabled);
    varList.setEnabled(enabled);
  }

  
  /**
   * Checks the applied filter, not the working one.
   */
  public boolean isFilterUsed() {
    return !getFilter().isEmpty();
  }
  
  /**
   * Both filters are emptied in place; the formula area is refreshed on the next show.
   */
  public void removeFilter() {
    filter.clear();
    newFilter.clear();
  }
  
  public Filter getFilter() {
    return filter; 
  }

  /**
   * Resets only the working filter and the two text fields; the applied filter is kept.
   */
  private void clear() {
    newFilter.clear();
    formelArea.setText("");
    stringInputField.setText("");
  }
  
  /**
   * Showing clears leftovers, reloads the variable list from BilddefinitionPane's current
   * variables, and builds a new working filter from the applied one. Hiding only calls the
   * superclass.
   */
  public void setVisible(boolean visible) {
    if (visible) {
      clear();
      varList.setModel(new GenericListModel(
        BilddefinitionPane.getInstance().getFilterVars()));
      newFilter = new EasyFilter(filter);
      formelArea.setText(newFilter.getDisplayString());
    }
    super.setVisible(visible);
  }
  
  /**
   * Loads the applied filter from its canonical form and, as OK does, gives its formatted form to
   * the Bilddefinition dialog for the next %jparams. On a syntax error the exception is only
   * printed and no error dialog appears.
   */
  public void setFilterFormula(String formula) {
    try {
      // Only the applied filter is set here; the working filter is rebuilt from it on the next
      // setVisible(true).
      filter.setCanonicalForm(formula);
      formelArea.setText(filter.getDisplayString());
      BilddefinitionPane.getInstance().setFilterFormula(EasyFormatter.getInstance().format(EasyFilter.parser.parse(formula)));
    } catch (SyntaxException e) {
      e.printStackTrace();
    }
  }


  // lists the operators followed by an opening and a closing bracket
  private static final class OperatorListModel extends AbstractListModel {

    List opList;
    
    public OperatorListModel(List opList) {
      this.opList = opList;
    }

    public int getSize() {
      // Two extra rows after the operators hold the opening and closing bracket.
      return opList.size() + 2;
    }

    public Object getElementAt(int index) {
      if (index == opList.size())
        return "(";
      else if (index == opList.size() + 1)
        return ")";
      else 
        return ((Operator)opList.get(index)).getDisplayString(); 
    }
  }  
  
  
  /**
   * Created once by the constructor for constantPanel; later calls return the same field, which
   * clear and setButtonsEnabled rely on.
   */
  private JTextField getStringInputField() {
    if (stringInputField != null) {
      return stringInputField;
    }
    stringInputField = new JTextField();
    stringInputField.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (stringInputField.getText().trim() == null)
            return;
        // Blank input is ignored. Otherwise the trimmed text becomes a constant, for example "  42
        // " adds "42", and the field is emptied.
        if (stringInputField.getText().trim().equals(""))
            return;
        String input = stringInputField.getText().trim();
        newFilter.addConstant(input);
        formelArea.setText(newFilter.getDisplayString());
        okButton.setEnabled(newFilter.checkSyntax());
        stringInputField.setText("");
      }
    });
    String text;
	if(DibEisa.m_TextSys == null || (text = (String)DibEisa.m_TextSys.get("Konstante")) == null) {
		System.out.println("Schluessel \"Konstante\" nicht gefunden");
		text = "Konstante";
	}    
    stringInputField.setBorder(BorderFactory.createTitledBorder(lBorder, text));
    return stringInputField;
  }
  

  
}
