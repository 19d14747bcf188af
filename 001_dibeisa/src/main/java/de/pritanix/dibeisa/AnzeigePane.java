/*
 * Shows a read-only dialog that summarizes the current view definition: the user's tree selection,
 * drill and display entries from the BilddefinitionPane singleton, the filter formula of a
 * FilterPane, the selected time period of the current WorkTableModel, and a help text. The
 * constructors build an empty panel skeleton through createDialog. The add and renew methods fill
 * the content panels when the dialog is shown or its window opens, when BilddefinitionPane reports
 * a selection change, and when the table model changes. Each content panel is emptied whenever it
 * is hidden, so a rebuild clears a visible panel and then refills it. Label texts come from
 * DibEisa.m_TextSys and fall back to the German key when the table or the key is missing.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.auswview.ChoiceElement;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.util.ChoiceElementComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
* Dialog um Spaltenauswahl und ggf. Filter anzuzeigen.
*/
public class AnzeigePane extends JDialog implements TableModelListener,
													ListSelectionListener {
	
	/**
	 * Only checked for null: when present, the dialog listens to the current WorkTableModel for
	 * time-period changes.
	 */
	private final WorkTreeBuilder m_workTreeBuilder;
	/**
	 * Replaced by new JList instances built from BilddefinitionPane whenever the dialog is shown
	 * or the selection changes, so the constructor arrays only seed the lists.
	 */
	private JList m_drillList;
	private JList m_tList;
	private JButton m_closeButton;
	/**
	 * Content panels inside centerPanel, created in createDialog; filterFormulaPanel starts
	 * hidden.
	 */
	private JPanel filterFormulaPanel, centerPanel, treeSelectionListPanel, drillListPanel;
	/**
	 * createDialog replaces timeDrillPanel with a new hidden panel, so only listPanel keeps the
	 * instance created here.
	 */
	private JPanel listPanel = new JPanel();
	private JPanel timeDrillPanel = new JPanel();
	/**
	 * Source of the filter formula; null for dialogs built with the JDialog constructor, which
	 * then never show a filter panel.
	 */
	private FilterPane filterPane;
	
	/**
	 * Draws every entry as dark gray text on white and ignores selection and focus, so entries
	 * stay readable although createDialog disables both lists.
	 */
	protected class AnzeigeCellRenderer extends JLabel implements ListCellRenderer {
	    
		/**
		 * A JLabel paints its background only when opaque, so this is needed for the white cell
		 * background.
		 */
		public AnzeigeCellRenderer() {
	    	setOpaque(true);
	    }

		@Override
		public Component getListCellRendererComponent(JList list, Object obj, int idx, boolean isSelected,
				boolean hasFocus) {
			setText(obj.toString());
			setBackground(Color.white);					
			setForeground(Color.darkGray);
			return this;
	    }
		
	}
	
	/**
	 * Frame-owned variant that is not made modal; because a FilterPane is supplied it adds the
	 * filter formula panel at once, and it appends the localized "Anzeige" text to the title.
	 */
	public AnzeigePane(String title,
						TableEntry[] drillSelection,
						TableEntry[] tListSelection,
						WorkTreeBuilder wtb,
						JFrame frame, FilterPane filterPane) {
		super(frame);
		this.filterPane = filterPane;
		
		// Selection changes in the BilddefinitionPane singleton call valueChanged on this dialog.
		BilddefinitionPane.getInstance().addListSelectionListener(this);
		
		m_workTreeBuilder = wtb;
		m_drillList = new JList(drillSelection);
		m_tList = new JList(tListSelection);
		String str = "";
		if (DibEisa.m_TextSys == null || (str = (String)DibEisa.m_TextSys.get("Anzeige")) == null)
		{
		    System.out.println("Schluessel \"Anzeige\" nicht gefunden");
		    str = "Anzeige";
		}
		setTitle(title+": "+str);
		createDialog();
		
		// Must run after createDialog, which creates filterFormulaPanel.
		addFilterFormulaPanel();
	}
	
	/**
	 * Modal variant owned by another dialog; filterPane stays null, so no filter formula is shown,
	 * and the title is used unchanged.
	 */
	public AnzeigePane(String title,
	                    TableEntry[] drillSelection,
	                    TableEntry[] tListSelection,
	                    WorkTreeBuilder wtb,
	                    JDialog dialog) {
		super(dialog);
		setModal(true);
		
		BilddefinitionPane.getInstance().addListSelectionListener(this);
		
		m_workTreeBuilder = wtb;
		m_drillList = new JList(drillSelection);
		m_tList = new JList(tListSelection);
		setTitle(title);
		createDialog();
	}
	
	/**
	 * Builds the fixed layout: centerPanel holds, left to right, the tree selection, drill,
	 * display list, filter formula and time panels, a spacer and the help text; the close and help
	 * buttons sit below, and the whole panel sits in a scroll pane.
	 */
	private void createDialog() {
		String str = "";
		if (DibEisa.m_TextSys == null || (str = (String)DibEisa.m_TextSys.get("Anzeige")) == null)
		{
		    System.out.println("Schluessel \"Anzeige\" nicht gefunden");
		    str = "Anzeige";
		}
		// Disabled so the summary cannot change the selection; the custom renderer keeps the text
		// readable.
		m_drillList.setEnabled(false);
		m_drillList.setCellRenderer(new AnzeigeCellRenderer());
		
		m_tList.setEnabled(false);
		m_tList.setCellRenderer(new AnzeigeCellRenderer());
		
		if (DibEisa.m_TextSys == null || (str = (String)DibEisa.m_TextSys.get("Schlie\u00dfen")) == null)
		{
		    System.out.println("Schluessel \"Schlie\u00dfen\" nicht gefunden");
		    str = "Schlie\u00dfen";
		}
		m_closeButton = new JButton(str);
		m_closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog; it stays registered as a listener and is refilled on the
				// next setVisible(true).
				setVisible(false);
			}
		});
		
		
		//Textfeld mit Hilfs Information:
		JTextArea ta = new JTextArea();
		// A saturation of 0 makes the hue irrelevant, so this is a neutral gray at 80 percent
		// brightness; the border uses the same color to pad the text.
		ta.setBackground(Color.getHSBColor(10, 0, 0.8f));
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);
        ta.setBorder(new LineBorder(Color.getHSBColor(10, 0, 0.8f), 5));
        
        // The help key is lower-case "anzeige" in m_HilfeSys, unlike the "Anzeige" label key in
        // m_TextSys.
        if (DibEisa.m_HilfeSys == null || (str = DibEisa.m_HilfeSys.get("anzeige")) == null)
        {
            System.out.println("Schluessel \"anzeige\" nicht gefunden");
            str = " keine Hilfe vorhanden";
        }
        if (Font.decode("Arial") != null)
            ta.setFont(Font.decode("Arial"));
		ta.setText(str);
		
		//Button mit Hilfe zu diesem Thema:
		if (DibEisa.m_TextSys == null || (str = (String)DibEisa.m_TextSys.get("Hilfe zu diesem Thema")) == null)
		{
		    System.out.println("Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
		    str = "Hilfe zu diesem Thema";
		}
		JButton hilfeButton = new JButton(str);
		hilfeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// A malformed help URL is only printed, and the dialog stays open.
					Help.showHelp("anzeige.htm");
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		treeSelectionListPanel = new JPanel();
		centerPanel.add(treeSelectionListPanel);
		
		drillListPanel = new JPanel();
		centerPanel.add(drillListPanel);

		centerPanel.add(listPanel);
		
		filterFormulaPanel = new JPanel();
		filterFormulaPanel.setVisible(false);
		centerPanel.add(filterFormulaPanel);
		
		timeDrillPanel = new JPanel();
		timeDrillPanel.setVisible(false);
		centerPanel.add(timeDrillPanel);
		
		centerPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		
		JScrollPane sp = new JScrollPane(ta);
        sp.setPreferredSize(new Dimension(200, 200));
		centerPanel.add(sp);
		panel.add(centerPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
		buttonPanel.add(m_closeButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(hilfeButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
		panel.add(buttonPanel, BorderLayout.SOUTH);

		// Wraps the whole layout so it can scroll when the dialog is smaller than its content.
		sp = new JScrollPane();
		sp.getViewport().add(panel);
		getContentPane().add(sp);
		
		// When the window opens, the time panel and the tree selection are filled again; any
		// exception while reading the selected time is swallowed so the dialog still opens.
		addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
        		try {
        			if (WorkTableModel.getActualWorkTableModel().getSelectedTime() != null){
        				addTimeDrillPanel(WorkTableModel.getActualWorkTableModel().getSelectedTime());
        				pack();
        			}
        		} catch (Exception exc){
        				// ignore
        		}
        		
        		renewTreeSelectionPanel();
            }
        });
		
		// Only dialogs with a WorkTreeBuilder follow table model changes through tableChanged.
		if (m_workTreeBuilder != null)
			WorkTableModel.getActualWorkTableModel().addTableModelListener(this);
	}

	/**
	 * Shows the time panel while the current table model has a selected time and removes it
	 * otherwise, then packs so the dialog resizes to the changed content.
	 */
	public void tableChanged(TableModelEvent e) {
		if (WorkTableModel.getActualWorkTableModel().getSelectedTime() != null){
			addTimeDrillPanel(WorkTableModel.getActualWorkTableModel().getSelectedTime());
		}
		else {
			removeTimeDrillPanel();
		}
		
		if (this != null)
			pack();
	}
	
	public JList getDrillList() {
		return m_drillList;
	}
	
	public JList getTList() {
		return m_tList;
	}

	/**
	 * Rebuilds the formula panel from the current filter. A visible panel is cleared first, so
	 * repeated calls do not stack labels. With no FilterPane the panel stays hidden, and a null
	 * filter shows empty text.
	 */
	public void addFilterFormulaPanel(){
		if (filterFormulaPanel.isVisible()){
			removeFilterFormulaPanel();
		}
		
		if (filterPane == null)
			return;
		
		JTextArea formelArea = new JTextArea();
        formelArea.setEditable(false);
        formelArea.setLineWrap(true);
        formelArea.setWrapStyleWord(true);
        if (Font.decode("Arial") != null)
            formelArea.setFont(Font.decode("Arial"));
        formelArea.setText(filterPane.getFilter() == null ? "": filterPane.getFilter().getDisplayString());
		
        JScrollPane sp = new JScrollPane();
		sp.getViewport().add(formelArea);
		sp.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		filterFormulaPanel.setLayout(new BoxLayout(filterFormulaPanel, BoxLayout.Y_AXIS));

		// Minimum, preferred and current size are all set to 150 by 210 pixels, so the formula
		// takes a fixed column in the horizontal BoxLayout.
		filterFormulaPanel.setMinimumSize(new Dimension(150, 210));
		filterFormulaPanel.setPreferredSize(new Dimension(150,210));
		filterFormulaPanel.setSize(new Dimension(150, 210));

		String str = "";
		if (DibEisa.m_TextSys == null || (str = (String)DibEisa.m_TextSys.get("Filterbedingung")) == null)
		{
		    System.out.println("Schluessel \"Filterbedingung\" nicht gefunden");
		    str = "Filterbedingung";
		}
		JLabel label = new JLabel(str);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		filterFormulaPanel.add(label);
		
		filterFormulaPanel.add(sp);
		filterFormulaPanel.setVisible(true);
	}
	
	public void removeFilterFormulaPanel(){
		if (filterFormulaPanel.isVisible()){
			filterFormulaPanel.setVisible(false);
			filterFormulaPanel.removeAll();
		}
	}
	
	/**
	 * Follows the same clear-then-fill pattern as the formula panel for the time period text
	 * passed in drill, in a 100 by 210 pixel column.
	 */
	public void addTimeDrillPanel(String drill){
		if (timeDrillPanel.isVisible()){
			removeTimeDrillPanel();
		}
		
		JTextArea timeDrillArea = new JTextArea();
		timeDrillArea.setEditable(false);
		timeDrillArea.setLineWrap(true);
		timeDrillArea.setWrapStyleWord(true);
		if (Font.decode("Arial") != null)
		    timeDrillArea.setFont(Font.decode("Arial"));
		timeDrillArea.append(drill);
		
        JScrollPane sp = new JScrollPane();
		sp.getViewport().add(timeDrillArea);
		sp.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		timeDrillPanel.setLayout(new BoxLayout(timeDrillPanel, BoxLayout.Y_AXIS));

		timeDrillPanel.setMinimumSize(new Dimension(100, 210));
		timeDrillPanel.setPreferredSize(new Dimension(100,210));
		timeDrillPanel.setSize(new Dimension(100, 210));

		String str = "";
		if (DibEisa.m_TextSys == null || (str = (String)DibEisa.m_TextSys.get("Zeitraum")) == null)
		{
		    System.out.println("Schluessel \"Zeitraum\" nicht gefunden");
		    str = "Zeitraum";
		}
		JLabel label = new JLabel(str);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		timeDrillPanel.add(label);
		
		timeDrillPanel.add(sp);
		timeDrillPanel.setVisible(true);
	}
	
	/**
	 * Clears the panel, then rebuilds it only when BilddefinitionPane has a user selection; with
	 * an empty selection the panel stays hidden, and BoxLayout gives hidden components no space.
	 */
	public void renewTreeSelectionPanel(){
	    if (treeSelectionListPanel.isVisible()){
            treeSelectionListPanel.setVisible(false);
            treeSelectionListPanel.removeAll();
        }
	
		if (BilddefinitionPane.getInstance().getUserSelection().length > 0){
			treeSelectionListPanel.setLayout(new BoxLayout(treeSelectionListPanel, BoxLayout.Y_AXIS));

			String str = "";
			if (DibEisa.m_TextSys == null || (str = (String)DibEisa.m_TextSys.get("Auswahl")) == null)
			{
			    System.out.println("Schluessel \"Auswahl\" nicht gefunden");
			    str = "Auswahl";
			}
			JLabel label = new JLabel(str);
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			treeSelectionListPanel.add(label);
			
			JScrollPane sp = new JScrollPane();
			sp.getViewport().add(createTreeSelectionTextArea());
			sp.setAlignmentX(Component.LEFT_ALIGNMENT);
			treeSelectionListPanel.add(sp);
			treeSelectionListPanel.repaint();
			treeSelectionListPanel.setVisible(true);
		}
	}
	
	/**
	 * Wraps whatever m_drillList currently holds, so callers assign the new list before calling
	 * this; an empty list leaves the panel hidden.
	 */
	public void renewDrillPanel(){
	    if (drillListPanel.isVisible()){
            drillListPanel.setVisible(false);
            drillListPanel.removeAll();
        }
	    
		if (m_drillList.getModel().getSize() > 0){
			drillListPanel.setLayout(new BoxLayout(drillListPanel, BoxLayout.Y_AXIS));

			String str = "";
			if (DibEisa.m_TextSys == null || (str = (String)DibEisa.m_TextSys.get("Drill")) == null)
			{
			    System.out.println("Schluessel \"Drill\" nicht gefunden");
			    str = "Drill";
			}
			JLabel label = new JLabel(str);
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			drillListPanel.add(label);

			JScrollPane sp = new JScrollPane();
			sp.getViewport().add(m_drillList);
			sp.setAlignmentX(Component.LEFT_ALIGNMENT);
			drillListPanel.add(sp);

			drillListPanel.setVisible(true);
		}
	}
	
	/**
	 * Same pattern for m_tList under the "Anzeige" label; an empty list leaves the panel hidden.
	 */
	public void renewTransListPanel(){
		if (listPanel.isVisible()){
			listPanel.setVisible(false);
			listPanel.removeAll();
		}
		
		if (m_tList.getModel().getSize() > 0){
		    String str = "";
			listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));

			if (DibEisa.m_TextSys == null || (str = (String)DibEisa.m_TextSys.get("Anzeige")) == null)
			{
			    System.out.println("Schluessel \"Anzeige\" nicht gefunden");
			    str = "Anzeige";
			}
			JLabel label = new JLabel(str);
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			listPanel.add(label);


			JScrollPane sp = new JScrollPane();
			sp.getViewport().add(m_tList);
			sp.setAlignmentX(Component.LEFT_ALIGNMENT);
			listPanel.add(sp);

			listPanel.setVisible(true);
		}
	}


	public void removeTimeDrillPanel(){
		if (timeDrillPanel.isVisible()){
			timeDrillPanel.setVisible(false);
			timeDrillPanel.removeAll();
		}
	}
	
	/**
	 * Rebuilds only the drill panel here; the new display list is placed in its panel the next
	 * time the dialog is shown through setVisible(true).
	 */
	public void valueChanged(ListSelectionEvent e) {
		m_drillList = new JList(BilddefinitionPane.getInstance().getDListSelection().toArray());
		renewDrillPanel();
		
		m_tList = new JList(BilddefinitionPane.getInstance().getTListSelection().toArray());
		
		repaint();
	}	
	
	/**
	 * Before showing, rebuilds the time, tree selection, drill and display panels from current
	 * state and packs the dialog to fit, while the filter panel keeps its content; hiding passes
	 * straight through.
	 */
	public void setVisible(boolean b){
		if (b){
			try {
				if (WorkTableModel.getActualWorkTableModel().getSelectedTime() != null){
					addTimeDrillPanel(WorkTableModel.getActualWorkTableModel().getSelectedTime());
					pack();
				}
			} catch (Exception exc){
					// ignore
			}
			
			renewTreeSelectionPanel();
			
			m_drillList = new JList(BilddefinitionPane.getInstance().getDListSelection().toArray());
			renewDrillPanel();
			
			m_tList = new JList(BilddefinitionPane.getInstance().getTListSelection().toArray());
			renewTransListPanel();
			
			pack();
		}
		
		super.setVisible(b);
	}
	
	/**
	 * Lists the user selection grouped by base. Entries are sorted with ChoiceElementComparator,
	 * and a line with the base label and a colon is written whenever an entry's file name differs
	 * from the last base file name; each entry label follows, indented by six spaces. Example:
	 * entries x and y sharing base A's file name, then z of base B, give "A:", "      x", "
	 * y", "B:", "      z". If the sort leaves one base's entries apart, its header repeats.
	 */
	private JTextArea createTreeSelectionTextArea(){
		JTextArea treeSelectionArea = new JTextArea();
		treeSelectionArea.setEditable(false);
        if (Font.decode("Arial") != null)
            treeSelectionArea.setFont(Font.decode("Arial"));
		
		TableEntry[] userSelection = BilddefinitionPane.getInstance().getUserSelection();
		ArrayList sortedUserSelection = new ArrayList(Arrays.asList(userSelection));
		Collections.sort(sortedUserSelection, ChoiceElementComparator.getInstance());
		
		StringBuffer strBuf = new StringBuffer();
		String currentBase = null;
		
		for (Iterator userSelIter = sortedUserSelection.iterator(); userSelIter.hasNext();){
			ChoiceElement choiceElement = (ChoiceElement) userSelIter.next();
			if (!choiceElement.getFileName().equals(currentBase)) {
				currentBase = ((ChoiceElement) choiceElement).getBase().getFileName();
				strBuf.append(((ChoiceElement) choiceElement).getBase().getLabel());
				strBuf.append(":\n");
			}
			
			strBuf.append("      ");
			strBuf.append(choiceElement.getLabel());
			strBuf.append("\n");
		}
		
		treeSelectionArea.append(strBuf.toString());
		
		return treeSelectionArea;
	}
}
