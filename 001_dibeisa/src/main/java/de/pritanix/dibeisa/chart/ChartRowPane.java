/*
 * Lets the user pick which work table rows feed the chart, in a dialog that shows a multi-select
 * row list beside help text, with OK and help buttons. The list model reads WorkTableModelManager
 * live, and each finished selection change is passed to ChartController.setRowSelection with
 * firing on. The dialog listens to the work table model, so every table change rebuilds the list
 * and selection models through reset, starting again from the first rows. OK and window closing
 * only hide the dialog, so it can be shown again.
 */
package de.pritanix.dibeisa.chart;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.GenericList;
import de.pritanix.dibeisa.GenericListModel;
import de.pritanix.dibeisa.Help;
import de.pritanix.dibeisa.WorkTableModelManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ChartRowPane extends JDialog implements TableModelListener {
    /**
     * Row cap taken from the resource settings, the same setting ChartController uses.
     */
    private final int limit;
    /**
     * Row count capped at limit; restricted records whether the cap was applied.
     */
    private int visibleRows;
    private boolean restricted = false;

    private final GenericList m_rowList;
    private final String m_title;
    private JButton m_OKButton;
    private int minSelection = -1;
    private int maxSelection = -1;
    /**
     * While this is false, the custom selection model drops selection events, so building the
     * default selection reaches neither ChartController nor the OK button listener.
     */
    private boolean setupComplete = false;

    public ChartRowPane(String title, JFrame frame) {
        super(frame);
        this.limit = DibEisa.getResource().getChartLimit();
        m_title = title;
        // Registered before the models exist; any later table change calls tableChanged and
        // therefore reset.
        WorkTableModelManager.getInstance().addTableModelListener(this);
        m_rowList = new GenericList(new GenericListModel());
        setVisibleRows();
        setListModel();
        m_rowList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // OK stays enabled only while at least one row is selected.
        m_rowList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                m_OKButton.setEnabled(m_rowList.getSelectedIndices().length > 0);
            }
        });
        String text = "";

        // Each caption is looked up in DibEisa.m_TextSys by its German key. When the map or the
        // key is missing, a message is printed and the key itself is used. The same pattern
        // repeats for the OK, help text and help button captions.
        if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Auswahl Zeilen für die Grafik")) == null) {
            System.out.println("Schluessel \"Auswahl Zeilen für die Grafik\" nicht gefunden");
            text = "Auswahl Zeilen für die Grafik";
        }
        setTitle(m_title + ": " + text);
        if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("OK")) == null) {
            System.out.println("Schluessel \"OK\" nicht gefunden");
            text = "OK";
        }
        m_OKButton = new JButton(text);
        m_OKButton.setEnabled(m_rowList.getSelectedIndices().length > 0);
        m_OKButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        
        final JTextArea ta = new JTextArea();
		// A saturation of 0 makes this a light gray whatever the hue; using the same color for the
		// border blends it into the background.
		ta.setBackground(Color.getHSBColor(10,0,0.8f));
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setEditable(false);
		ta.setBorder(new LineBorder(Color.getHSBColor(10,0,0.8f), 5));
		
    	// The help text comes from DibEisa.m_HilfeSys under its own key, with a fixed fallback
    	// text.
    	if (DibEisa.m_HilfeSys == null || (text = (String)DibEisa.m_HilfeSys.get("grafikzwei")) == null) {
		  System.out.println("Schluessel \"grafikzwei\" nicht gefunden"); 
		  text = " keine Hilfe vorhanden";			  
		}    		
		if (Font.decode("Arial") != null)
			ta.setFont(Font.decode("Arial"));
		ta.setText(text);    	
    
		
		if (DibEisa.m_TextSys == null || (text = (String) DibEisa.m_TextSys.get("Hilfe zu diesem Thema")) == null) {
            System.out.println("Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
            text = "Hilfe zu diesem Thema" ;
		}
		final JButton hilfeButton = new JButton(text);
		hilfeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				try {
					// A MalformedURLException is only printed, and the dialog stays open.
					Help.showHelp("grafik.htm");
				} catch (MalformedURLException ex) {
					ex.printStackTrace();					
				}
			}
		});

        JPanel
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        final JPanel centerPanel= new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JScrollPane
        sp = new JScrollPane();
        sp.getViewport().add(m_rowList);		
		sp.setPreferredSize(new Dimension(200,200));
		centerPanel.add(sp);
		centerPanel.add(Box.createRigidArea(new Dimension(5,0)));
        sp = new JScrollPane(ta);        
		sp.setPreferredSize(new Dimension(200,200));
		centerPanel.add(sp);
		
		
		
        panel.add(centerPanel, BorderLayout.CENTER);        
		
        final JPanel
        buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		

		buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
		buttonPanel.add(m_OKButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        
        buttonPanel.add(Box.createHorizontalGlue());
        
		buttonPanel.add(hilfeButton);			
		buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
        panel.add(buttonPanel, BorderLayout.SOUTH);        
        
		getContentPane().add(panel);

        m_rowList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                // Events sent while a selection is still adjusting are ignored, so ChartController
                // is updated once per completed change.
                if (e.getValueIsAdjusting()) return;

                fireRowSelection();
            }
        });
        // Closing hides the dialog instead of disposing of it, the same as the OK button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });        
    }
    
    private void fireRowSelection()  {
        // ChartController trims the indices to its own row limit and rebuilds the labels before
        // the chart is redrawn.
        ChartController.getInstance().setRowSelection(m_rowList.getSelectedIndices(),true);    	
    }

    private void setVisibleRows() {
		visibleRows = WorkTableModelManager.getInstance().getRowCount();
		// Example: 120 rows with a limit of 100 gives visibleRows 100 and restricted true.
		restricted = visibleRows > limit;
 		if (restricted) visibleRows = limit;		
    }

    /**
     * Replaces both models. The list model reads the row count live; the new selection model
     * starts with the first visible rows, so any earlier selection is lost.
     */
    private void setListModel() {
        setupComplete = false;
        System.out.println("initializing chart model: " + WorkTableModelManager.getInstance().getRowCount());
        // Size and elements are read from WorkTableModelManager on each call rather than copied,
        // so the list always shows the table's current rows.
        m_rowList.setModel(new AbstractListModel() {
            public int getSize() {
                return WorkTableModelManager.getInstance().getRowCount();
            }

            public Object getElementAt(int index) {
            	return WorkTableModelManager.getInstance().getRow(index);
            }
        });
        
        // isSelectedIndex only defers to the default behaviour, while fireValueChanged is gated by
        // setupComplete.
        m_rowList.setSelectionModel(new DefaultListSelectionModel() {
            public boolean isSelectedIndex(int index) {
                if (super.isSelectedIndex(index)) return true;
                return false;
            }
            protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
                if (setupComplete) super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
            }
        });
        // Last index of the initial interval. With 30 visible rows this selects rows 0 to 29; with
        // more than 50, the interval ends at index 50.
        int len = (visibleRows > 50)?50:visibleRows - 1;        
        m_rowList.setSelectionInterval(0, len);
        // Set only after the interval is applied, so that selection sends no event and
        // ChartController keeps its earlier rows until the user changes the selection.
        setupComplete = true;
    }

    public void reset() {
        setVisibleRows();
        setListModel();
    }

    /**
     * Any work table change, of whatever kind, rebuilds both models and discards the user's
     * selection.
     */
    public void tableChanged(TableModelEvent e) {
        reset();
    }

}
