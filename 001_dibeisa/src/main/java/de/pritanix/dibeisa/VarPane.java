/*
 * Shows the variables currently visible in VariableController in a multi-select list and lets the
 * user create a new variable, delete a single user-defined (calculated) one, clear the selection
 * and open help. The selection is written back to the controller only by fireVarSelection, which
 * OK, delete and moveColumn call; Cancel just hides the dialog. Each showing rebuilds the list
 * from the controller through the setVisible override, so changes made elsewhere appear the next
 * time the dialog opens. Button and title texts come from DibEisa.m_TextSys, each with a built-in
 * fallback when the table or the key is missing.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.CalculatedTableEntry;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**Ein Displayobjekt mit der Liste aller momentan zur Verfuegung stehenden Variablen
 *
 *Das Objekt benutzt ein GenericListModel um eventuelle Aenderungen an den
 *verfuegbaren Informationen anzuzeigen.
 *@see de.pritanix.dibeisa.dataprovider.VariableController
 *@see de.pritanix.dibeisa.GenericListModel
 */

public class VarPane extends JDialog{

  private OrderedList m_varList;
  
  private JButton m_OKButton;
  private JButton m_neuButton;
  private JButton m_varLoeschenButton;
  /**
   * Created lazily on the first click of the new-variable button and reused on later clicks.
   */
  private NewVarPane m_neuVarPane=null;
  private final JFrame m_frame;
 private JButton m_CancelButton;
 private JButton m_clearButton;
 

  /**Initialisiert die Variablenliste neu. Zu diesem Zweck wird ein neues
   * GenericListModel generiert.
   *@see de.pritanix.dibeisa.GenericListModel 
   */
  private void initVarList(){
    // The old selection is cleared before the model is swapped. The controller's selected
    // variables are then selected again by value, because their indices in the new model can
    // differ.
    m_varList.setSelectedIndices(new int[]{});
    m_varList.setModel(new GenericListModel(VariableController.getInstance().getVisibleVariables()));
    m_varList.setSelectedValues(VariableController.getInstance().getSelectedVariables().toArray());
  }

  /**Kontruktor
   *@param title String mit dem Titel der Liste
   *@param frame JFrame als 'parent'
   */
  public VarPane( String title, JFrame frame ){
    super( frame );
    m_frame=frame;
    final String m_title =title;
    // The list starts with the controller's visible variables and its current selection;
    // initVarList repeats this each time the dialog is shown.
    m_varList =new OrderedList( new GenericListModel(VariableController.getInstance().getVisibleVariables()), true );
    m_varList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
    m_varList.setSelectedValues(VariableController.getInstance().getSelectedVariables().toArray());

    String str="";

    // The lookup is assigned inside the condition, so str holds the translated text when it is
    // found and the literal fallback otherwise; the same pattern repeats for every label below.
    if ( DibEisa.m_TextSys == null || ( str=( String )DibEisa.m_TextSys.get( "Variablen" ) )==null){
      System.out.println ("Schluessel \"Variablen\" nicht gefunden");
      str="Variablen";
    }
    setTitle( title + ": " + str );

    if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("OK"))==null){
      System.out.println ("Schluessel \"OK\" nicht gefunden");
      str="OK";
    }

    m_OKButton =new JButton( str);
    m_OKButton.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        // Hides the dialog first, then writes the list selection to the controller and refreshes
        // the work tables.
        VarPane.this.setVisible( false );
        VarPane.this.fireVarSelection();
      }
    });

    if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("Abbruch"))==null){
      System.out.println ("Schluessel \"Abbruch\" nicht gefunden");
      str="Abbruch";
    }

    m_CancelButton =new JButton( str );

    m_CancelButton.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        // Discards the list changes: nothing is written to the controller, and the next showing
        // rebuilds the list from it.
        VarPane.this.setVisible( false );
      }
    });

    if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("Neue Variable"))==null){
      System.out.println ("Schluessel \"Neue Variable\" nicht gefunden");
      str="Neue Variable";
    }

    m_neuButton =new JButton( str );

    m_neuButton.addActionListener(new ActionListener(){
      public void actionPerformed( ActionEvent e ){
        WaitCursor.setWaitCursor(VarPane.this);
        if (m_neuVarPane==null){
                          m_neuVarPane=new NewVarPane( m_title, m_frame );
                          m_neuVarPane.pack();
                          m_neuVarPane.setLocation( VarPane.this.getLocation());
        }
        
        m_neuVarPane.toFront();
        m_neuVarPane.setVisible( true );
                    
        // When the new-variable dialog reports a constructed variable, the list is rebuilt and its
        // last entry is added to the selection.
        if(m_neuVarPane.varConstructed()){
          initVarList();
          int idx=m_varList.getModel().getSize()-1;
          m_varList.addSelectionInterval(idx,idx);
        }
        
        WaitCursor.stopWaitCursor(VarPane.this);
      }
    });

    addWindowListener( new WindowAdapter() {
      public void windowClosing( WindowEvent evt ){
        // wird nicht geschlossen, sondern nur verborgen
      }
    });

    if ( DibEisa.m_TextSys==null || ( str=( String ) DibEisa.m_TextSys.get( "VariableL\u00f6schen" ) )==null )
    {
      System.out.println( "Schluessel \"VariableL\u00f6schen\" nicht gefunden" );
      str = "Variable l\u00f6schen";
    }
    m_varLoeschenButton = new JButton( str );
    
    m_varLoeschenButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        boolean isNewVariable = false;
        WaitCursor.setWaitCursor(VarPane.this);
        VariableController.getInstance().getCalculatedVariables();
        List currentSelection = m_varList.getSelection();
        // Each rejected case shows an error and stops the wait cursor itself before returning,
        // because the final stopWaitCursor is never reached on these paths.
        if(currentSelection.size() == 0){
          JOptionPane.showMessageDialog(
            null,   // parent
            DibEisa.getResource().getTextFromFile("Es ist keine benutzerdefinierte Variable ausgewählt!",null),   // message
            DibEisa.getResource().getTextFromFile("error",null),     // title
            JOptionPane.ERROR_MESSAGE);
          WaitCursor.stopWaitCursor(VarPane.this);
          return; 
        }else{
          TableEntry headSelection = (TableEntry)currentSelection.get(0);
          // Only entries of type CalculatedTableEntry count as user-defined and may be removed.
          isNewVariable = (headSelection instanceof CalculatedTableEntry);
          if(currentSelection.size() > 1){
            JOptionPane.showMessageDialog(
              null,   // parent
              DibEisa.getResource().getTextFromFile("Es können nur einzelne Variablen gelöscht werden!",null),   // message
              DibEisa.getResource().getTextFromFile("error",null),     // title
              JOptionPane.ERROR_MESSAGE);
            WaitCursor.stopWaitCursor(VarPane.this);
            return;
          }
          if(isNewVariable == false){
            JOptionPane.showMessageDialog(
              null,   // parent
              DibEisa.getResource().getTextFromFile("Es können nur benutzerdefinierte Variablen gelöscht werden!",null),   // message
              DibEisa.getResource().getTextFromFile("error",null),     // title
              JOptionPane.ERROR_MESSAGE);
            WaitCursor.stopWaitCursor(VarPane.this);
            return;
          }
          // The entry is deselected before it is removed from the controller and the list is
          // rebuilt. Afterwards the column change and the new selection are published, so the work
          // table drops the entry.
          m_varList.setSelectedValue((headSelection), false);
          VariableController.getInstance().removeVisibleVariable(headSelection);
          initVarList();
          WorkTableModel.getActualWorkTableModel().fireColChanged();
          fireVarSelection();
        }
        WaitCursor.stopWaitCursor(VarPane.this);
      }
      

    } );

  	if ( DibEisa.m_TextSys==null || ( str=( String ) DibEisa.m_TextSys.get( "Auswahl löschen" ) )==null )
    {
      System.out.println( "Schluessel \"Auswahl löschen\" nicht gefunden" );
      str = "Auswahl löschen";
    }
  	m_clearButton = new JButton( str);
    m_clearButton.addActionListener( new ActionListener(){
    public void actionPerformed( ActionEvent event ){
      // Clears only the list selection; the controller keeps its selection until OK or another
      // action fires it.
      m_varList.rmSelection();
    }
  });    
  	
    JTextArea ta = new JTextArea();
    ta.setBackground(Color.getHSBColor(10,0,0.8f));
    ta.setLineWrap( true );
    ta.setWrapStyleWord( true );
    ta.setEditable(false);
    ta.setBorder(new LineBorder( Color.getHSBColor(10,0,0.8f),5));
    
    // Help text comes from DibEisa.m_HilfeSys under the key variablen; without it, the area shows
    // a short fallback text.
    if ( DibEisa.m_HilfeSys==null || ( str=( DibEisa.m_HilfeSys.get( "variablen" ) ) )==null )
    {
      System.out.println( "Schluessel \"variablen\" nicht gefunden" );
      str = " keine Hilfe vorhanden";
    }
        
    if(Font.decode("Arial")!=null){
      ta.setFont(Font.decode("Arial"));
    }
    ta.setText(str);
    
    if ( DibEisa.m_TextSys==null || ( str=( String ) DibEisa.m_TextSys.get( "Hilfe zu diesem Thema" ) )==null )
    {
      System.out.println( "Schluessel \"Hilfe zu diesem Thema\" nicht gefunden" );
      str = "Hilfe zu diesem Thema";
    }
    JButton hilfeButton=new JButton(str);
    hilfeButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent e )
      {
        WaitCursor.setWaitCursor( VarPane.this );
        try
        {
          Help.showHelp( "auswahl-var.htm" );
        }
        catch ( MalformedURLException ex )
        {
          ex.printStackTrace();
        }
        WaitCursor.stopWaitCursor( VarPane.this );
      }
    } );


    JPanel panel=new JPanel();
    panel.setLayout( new BorderLayout() );

    JPanel centerPanel=new JPanel();
    centerPanel.setLayout( new BoxLayout( centerPanel, BoxLayout. X_AXIS  ) );
    centerPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

    JScrollPane sp=new JScrollPane();
    // The variable list sits on the left and the read-only help text on the right, both
    // scrollable.
    sp.getViewport().add(m_varList );
    centerPanel.add( sp );
    centerPanel.add( Box.createRigidArea(new Dimension( 5,0 )) );
    sp=new JScrollPane( ta );
    sp.setPreferredSize( new Dimension(200,200));
    centerPanel.add( sp);
    panel.add( centerPanel, BorderLayout.CENTER );


    // The largest preferred width and height over all six buttons is applied as preferred, minimum
    // and maximum size, so BoxLayout gives every button the same size.
    int width=Math.max( m_OKButton.getPreferredSize().width, m_neuButton.getPreferredSize().width );
    int height = Math.max( m_OKButton.getPreferredSize().height, m_neuButton.getPreferredSize().height );

    width=Math.max( width,m_varLoeschenButton.getPreferredSize().width);
    height=Math.max(height,m_varLoeschenButton.getPreferredSize().height);

    width=Math.max( width,m_CancelButton.getPreferredSize().width);
    height=Math.max(height,m_CancelButton.getPreferredSize().height);

    width=Math.max( width,m_clearButton.getPreferredSize().width);
    height=Math.max(height,m_clearButton.getPreferredSize().height);

    width=Math.max( width, hilfeButton.getPreferredSize().width);
    height=Math.max(height,hilfeButton.getPreferredSize().height);

    Dimension dim =new Dimension( width, height );
    m_OKButton.setPreferredSize( dim );
    m_OKButton.setMinimumSize( dim );
    m_OKButton.setMaximumSize( dim );

    m_neuButton.setPreferredSize( dim );
    m_neuButton.setMinimumSize( dim );
    m_neuButton.setMaximumSize( dim );

    m_varLoeschenButton.setPreferredSize( dim );
    m_varLoeschenButton.setMinimumSize( dim );
    m_varLoeschenButton.setMaximumSize( dim );

    m_CancelButton.setPreferredSize( dim );
    m_CancelButton.setMinimumSize( dim );
    m_CancelButton.setMaximumSize( dim );

    m_clearButton.setPreferredSize( dim );

    m_clearButton.setMinimumSize( dim );
    m_clearButton.setMaximumSize( dim );

    hilfeButton.setPreferredSize( dim );
    hilfeButton.setMinimumSize( dim );
    hilfeButton.setMaximumSize( dim );
        
    JPanel buttonPanel =new JPanel();
    buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.Y_AXIS ) );

    JPanel buttonPanel1 =new JPanel();
    buttonPanel1.setLayout( new BoxLayout( buttonPanel1, BoxLayout.X_AXIS ) );
    buttonPanel1.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
    buttonPanel1.add( m_OKButton );
    buttonPanel1.add( Box.createRigidArea(new Dimension( 5,0 )) );
    buttonPanel1.add( m_CancelButton );
    buttonPanel1.add( Box.createRigidArea(new Dimension( 5,0 )) );
    buttonPanel1.add( hilfeButton );


    JPanel buttonPanel2 = new JPanel();
    buttonPanel2.setLayout( new BoxLayout( buttonPanel2, BoxLayout.X_AXIS ) );
    buttonPanel2.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
    buttonPanel2.add( m_clearButton );
    buttonPanel2.add( Box.createRigidArea(new Dimension( 5,0 )) );
    buttonPanel2.add( m_neuButton );
    buttonPanel2.add( Box.createRigidArea(new Dimension( 5,0 )) );
    buttonPanel2.add( m_varLoeschenButton );


    // Clear, new and delete sit in the upper row; OK, cancel and help sit in the lower one.
    buttonPanel.add( buttonPanel2 );
    buttonPanel.add( buttonPanel1 );
    panel.add( buttonPanel, BorderLayout.SOUTH );

    getContentPane().add( panel );

    Dimension svs = m_varList.getPreferredScrollableViewportSize();
    // The visible list area is at least 200 by 200, and its width gets 20 extra pixels: a
    // preferred width of 250 becomes 270, while 150 becomes 200.
    m_varList.setPreferredScrollableViewportSize( new Dimension( svs.width + 20 > 200
                                                                 ? svs.width + 20 : 200,
                                                  svs.height > 200 ? svs.height : 200 ) );
  }

  /**
   * Moves the selected value at position from to position to within the selection and shifts the
   * values in between by one. It then selects all values again in the new order and publishes
   * them. Example: selection a,b,c,d with from 3 and to 1 becomes a,d,b,c; with from 0 and to 2 it
   * becomes b,c,a,d. Both arguments must be valid positions in the current selection.
   */
  public void moveColumn(int from, int to){
    TableEntry[] old = (TableEntry[])m_varList.getSelectedValues();
    if(to < from){
      TableEntry tmp = old[from];
      System.arraycopy(old,to,old,to+1,from-to);
      old[to] = tmp;
    } else{
      TableEntry tmp = old[from];
      System.arraycopy(old,from+1,old,from,to-from);
      old[to] = tmp;
    }
    m_varList.rmSelection();
    for(int i = 0; i < old.length; i++)
      m_varList.setSelectedValue(old[i],true);
    fireVarSelection();
  }

  private void fireVarSelection(){
    System.out.println("FIRE VARSELECTION: " + m_varList.getSelectedIndices().length);
    // The controller gets the indices before the work tables are refreshed, so the refresh reads
    // the new selection.
    VariableController.getInstance().setSelectedIndices(m_varList.getSelectedIndices());
    WorkTableModelManager.getInstance().refresh();
  }

  /**Setzen des "sichtbarkeits"-flags
   *@param b sichtbar (true) oder unsichtbar (false)
   */
    
  public void setVisible(boolean b){
    // Only showing the dialog rebuilds the list; hiding it leaves the list as it is.
    if (b)
    initVarList();
    super.setVisible(b);
  }
}
