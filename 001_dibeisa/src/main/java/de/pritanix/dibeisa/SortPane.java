/*
 * A dialog where the user picks one visible variable and a sort mode (ascending, initial order or
 * descending), which is then applied to the work table. The constructor builds the variable list,
 * three grouped radio buttons, a help text area and the OK, cancel and help buttons. If the table
 * sorter already sorts by a column, it preselects that column and direction. OK turns the selected
 * entry into its index among the visible variables, stores it in lastIndex, and runs the sort on a
 * new thread that records the mode in sel. Cancel restores the list and radio selection from
 * lastIndex and sel, and the most recently built instance is kept for getInstance.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *
 * this class represents the sort-dialog to set the sorting for the datatabel
 *
 */
public class SortPane extends JDialog
{

 // Konstanten fuer die Sortierung
  public static final int ASCENDING = 1;
  /**
   * sel, setSorting and the constructor's sorter preset use the literal values 1, 2 and 3
   * interchangeably with these constants.
   */
  public static final int DEFAULT = 2;
  public static final int DESCENDING = 3;

  private final GenericList m_varList;
  private JButton m_OKButton;
  private JButton  m_abbruchButton;
  private final JFrame m_frame;
  /**
   * Cancel hands this value back to the list after clearing it, so -1 stands for "no variable
   * chosen yet".
   */
  private int lastIndex = -1;    // vorh. selektierte Variable oder -1 
  /**
   * Starts at ascending to match upButton, which is created already selected.
   */
  private int sel = 1;           // vorh. selektierter Sortiermodus

 private  JRadioButton upButton;
 private  JRadioButton beginButton;
  private JRadioButton downButton;

  /**
   * Overwritten at the very end of every constructor run, so it points to the last fully built
   * dialog.
   */
  private static SortPane m_instance;  // zuletzt erzeugte Instanz

  /**
   * Constructor: create the sortpane
   * @param title  the name of the original survey
   * @param frame  the main-dibeisa frame
   */
  public SortPane(String title, JFrame frame)
  {                                // Aufruf des Super-Konstruktors
    // The main frame becomes the owner of this dialog.
    super(frame);

    String text = "";

    m_frame = frame;
    // The list model is a snapshot of the visible variables at construction time; setVarModel
    // replaces it later.
    m_varList = new GenericList(
                    new GenericListModel(
                            VariableController.getInstance().getVisibleVariables()));
    m_varList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Erstellung der Buttons:
    // OK-Button und Abbruch-Button werden gleich gross initialisiert:
    if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Sortieren")) == null) {
      System.out.println("Schluessel \"Sortieren\" nicht gefunden");
      text = "Sortieren";
    }

    setTitle(title + ": " + text);

    if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("OK")) == null) {
      System.out.println("Schluessel \"OK\" nicht gefunden");
      text = "OK";
    }

    m_OKButton = new JButton(text);
    
    // Enabled by the list selection listener and RadioListener once a variable is selected or the
    // initial-order button is checked.
    m_OKButton.setEnabled(false);    // erst freischalten, wenn in List eine Variable
	                           // bzw. ein Button angeklickt ist

    m_OKButton.addActionListener(
        new ActionListener()
        {
		  public void actionPerformed(ActionEvent e)
		  {
              // The cancel handler sets the cursor back by passing null.
              m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

              // The index is searched in the controller's current visible variables, not in the
              // list model. With no selection the result is -1, which the initial-order branch
              // ignores. Example: the third variable gives index 2, and the sort column is 2+1 =
              // 3.
              final int sortIndex = VariableController.getInstance().getVisibleVariables().indexOf(m_varList.getSelectedValue());

              System.out.println("sortindex = "+sortIndex);
              // Recorded before the sort starts, so a later cancel reselects this variable.
              lastIndex = sortIndex;   // merken, damit bei Abbruch Variableselektion
                                       // wieder uebergeben werden kann
              ColoredTablePane.setMouseListenersEnabled(false);

              // The sort runs on its own thread so the wait cursor is painted before sorting
              // finishes. setVisible(false) below does not wait for it, and sel is written from
              // this thread.
              Runnable r = new Runnable()// erzeuge neuen Thread (pseudo swing-incompatible),
                                          // damit die Busy-Anzeige noch vor Ende des Sortiervorgangs
                                          // angezeigt wird
              {
                public void run()
                {           
              // The radio buttons are read when the thread runs, not when OK was pressed.
              if (upButton.isSelected ())     // aufsteigende Sortierung
              {
                sel = ASCENDING;

                // Column numbers are list index plus one; the constructor reverses this with
                // getSortColumn() - 1.
                WorkTableModelManager.getInstance().sortByColumn(sortIndex+1,true);
              }
              else              // beginButton oder downButton selektiert
              {
                if (beginButton.isSelected())     // Anfangszustand
                {
                  sel = DEFAULT;

                  // Restores the initial order, so sortIndex is not used.
                  WorkTableModelManager.getInstance().sortBeginFromPopup();
                }
                else if (downButton.isSelected()) // absteigende Sortierung
                {
                  sel = DESCENDING;

                  WorkTableModelManager.getInstance().sortByColumn(sortIndex+1,false);
                }
              }
                }
              };//run()

              new Thread(r).start();

              setVisible(false);
            }
        }
    );
    
    if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Abbruch")) == null) {
      System.out.println("Schluessel \"Abbruch\" nicht gefunden");
      text = "Abbruch";
    }

    m_abbruchButton = new JButton(text);
    
    // Both buttons take the larger preferred width and height. Example: 50x25 and 80x25 give 80x25
    // for both. Setting preferred, minimum and maximum to the same value keeps BoxLayout from
    // resizing them.
    int width = Math.max(m_OKButton.getPreferredSize().width, 
                         m_abbruchButton.getPreferredSize().width);
    int height = Math.max(m_OKButton.getPreferredSize().height, 
                          m_abbruchButton.getPreferredSize().height);
    Dimension dim = new Dimension(width, height);

    m_OKButton.setPreferredSize(dim);
    m_OKButton.setMinimumSize(dim);
    m_OKButton.setMaximumSize(dim);

    m_abbruchButton.setPreferredSize(dim);
    m_abbruchButton.setMinimumSize(dim);
    m_abbruchButton.setMaximumSize(dim);
    m_abbruchButton.addActionListener(
        new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
              // vorherige Sortierselektion wieder anwaehlen
              m_varList.clearSelection();

              // Reselects the variable from the last OK, or the one preset from the table sorter.
              m_varList.setSelectedIndex(lastIndex);

              if      (sel == ASCENDING) upButton.setSelected(true);
              else if (sel == DEFAULT) beginButton.setSelected(true);
              else if (sel == DESCENDING) downButton.setSelected(true);

              setVisible(false);
              // Undoes the wait cursor set by the OK handler.
              m_frame.setCursor(null);
            }
        }
    );

    JTextArea textArea = new JTextArea();

    // With saturation 0 the hue has no effect, so this is a grey at 80 % brightness.
    textArea.setBackground(Color.getHSBColor(10, 0, 0.8f));
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setEditable(false);
    textArea.setBorder(new LineBorder(Color.getHSBColor(10, 0, 0.8f), 5));

    // The help text comes from a separate table, DibEisa.m_HilfeSys, under the lowercase key
    // "sortieren".
    if(DibEisa.m_HilfeSys == null || (text = (String)DibEisa.m_HilfeSys.get("sortieren")) == null) {
      System.out.println("Schluessel \"sortieren\" nicht gefunden");
      text = " keine Hilfe vorhanden";
    }
    if (Font.decode("Arial") != null) {
      textArea.setFont(Font.decode("Arial"));
    }
    textArea.setText(text);

    if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Hilfe zu diesem Thema")) == null) {
      System.out.println("Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
      text = "Hilfe zu diesem Thema";
    }

    JButton hilfeButton = new JButton(text);
    hilfeButton.addActionListener(
        new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try {
                  // Opens the help page for the sort dialog; a bad URL is only printed.
                  Help.showHelp("auswahl-sort.htm");
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                }
	    }
	}
    );

    // Zusammensetzen der einzelnen Komponenten zu Panel:
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    // obere Haelfte
    JPanel centerPanel = new JPanel();
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
    centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
    JScrollPane scrollPane = new JScrollPane();

    scrollPane.getViewport().add(m_varList);

    JPanel lPanel = new JPanel();

    lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.Y_AXIS));

    if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Aufwärts sortieren")) == null) {
      System.out.println("Schluessel \"Aufwärts sortieren\" nicht gefunden");
      text = "Aufwärts sortieren";
    }
    upButton = new JRadioButton(text, true);
    if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Anfangssortierung")) == null) {
      System.out.println("Schluessel \"Anfangssortierung\" nicht gefunden");
      text = "Anfangssortierung";
    }
    beginButton = new JRadioButton(text);
    if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Abwärts sortieren")) == null) {
      System.out.println("Schluessel \"Abwärts sortieren\" nicht gefunden");
      text = "Abwärts sortieren";
    }
    downButton = new JRadioButton(text);
    // The group keeps exactly one of the three modes checked.
    ButtonGroup group = new ButtonGroup();
    group.add(upButton);
    group.add(beginButton);
    group.add(downButton);

    RadioListener myListener = new RadioListener();

    upButton.addActionListener(myListener);
    beginButton.addActionListener(myListener);
    downButton.addActionListener(myListener);

    lPanel.add(scrollPane);
    lPanel.add(upButton);
    lPanel.add(beginButton);
    lPanel.add(downButton);

    // A sort column above 0 means the table is currently sorted by a variable. Example:
    // getSortColumn() 4 selects list index 3. This runs before the selection listener is added, so
    // the preset does not enable OK.
    TableSorter ts = WorkTableModelManager.getInstance().getTableSorter();
    if (ts != null && ts.getSortColumn() > 0) {
      lastIndex = ts.getSortColumn() - 1;
      sel = ts.isAscending() ? 1 : 3;
      m_varList.setSelectedIndex(lastIndex);
      if (sel == 1) {
        upButton.setSelected(true);
      } else {
        downButton.setSelected(true);
      }
    }

    centerPanel.add(lPanel);
    centerPanel.add(Box.createRigidArea(new Dimension(5, 0)));

    // The variable is reused; the first scroll pane, holding the variable list, is already inside
    // lPanel.
    scrollPane = new JScrollPane(textArea);
    scrollPane.setPreferredSize(new Dimension(200,200));
    centerPanel.add(scrollPane);

    panel.add(centerPanel, BorderLayout.CENTER);

    // untere Haelfte
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPanel.add(m_OKButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPanel.add(m_abbruchButton);
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(hilfeButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));

    panel.add(buttonPanel, BorderLayout.SOUTH);

    getContentPane().add(panel);
    
    // Groesse der Liste setzen:
    final Dimension viewportSize = m_varList.getPreferredScrollableViewportSize();
    // The list viewport is at least 200x200, and its width gets 20 extra. Example: a preferred
    // size of 150x300 becomes 200x300, and 190x120 becomes 210x200.
    final int width2 = viewportSize.width+20>200 ? viewportSize.width+20 : 200;
    final int height2 = viewportSize.height>200 ? viewportSize.height : 200;
    
    m_varList.setPreferredScrollableViewportSize(new Dimension(width2, height2));

    m_varList.addListSelectionListener(
      new ListSelectionListener(){
		// Wenn mind. eine Variable bzw. ein Button selektiert sind, wird der
        // OK-Button freigeschaltet, sonst gesperrt.
        public void valueChanged(ListSelectionEvent e)
        {
          // Initial order needs no variable, so OK may be enabled without a list selection.
          m_OKButton.setEnabled(m_varList.getSelectedIndices().length >
                                   0 || beginButton.isSelected());
        }
	});
    m_instance = this;
  }

  public GenericList getVarList()
  {
	return m_varList;
  }

  /**
   * Applies the same enabling rule when a radio button is clicked.
   */
  class RadioListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // gleiches wie beim List-Listener
      m_OKButton.setEnabled(m_varList.getSelectedIndices().length >
                                   0 || beginButton.isSelected());
    }
  }

  // waehle Getter aus, um festzustellen, welche Sortierreihenfolge verlangt wird
  public boolean sortingIsAscending()
  {
    // Reports the mode stored by the last OK or setSorting, not the button currently checked.
    return sel == ASCENDING;
  }

  public boolean sortingIsDefault()
  {
    return sel == DEFAULT;
  }

  /**
   * Returns null until the first SortPane has been constructed.
   */
  public static SortPane getInstance()
  {
     return m_instance;
  }

  public void setVarModel(List varModel)
  {
    // lastIndex is not adjusted, so after a model change cancel may reselect a different entry.
    m_varList.setModel(new GenericListModel(varModel));
  }

  public void setSorting(int order){
    // Values other than 1, 2 and 3 are ignored; no sort is run, only the stored mode and the radio
    // button change.
    if(order==1){
      sel=order;
      upButton.setSelected(true);
    }
    else if(order==2){
      sel=order;
      beginButton.setSelected(true);
    }
    else if(order==3){
      sel=order;
      downButton.setSelected(true);
    }
  }

  public void setColumn(String column){
    // Every model element is cast to TableEntry. Labels are compared case-insensitively and the
    // loop does not stop at a match, so the last matching entry stays selected. With no match, the
    // selection is unchanged.
    for(int n=0;n<m_varList.getModel().getSize();n++){
      TableEntry te=(TableEntry)m_varList.getModel().getElementAt(n);
      if(te.getLabel().equalsIgnoreCase(column)){
        m_varList.setSelectedIndex(n);
      }
    }
  }
}
