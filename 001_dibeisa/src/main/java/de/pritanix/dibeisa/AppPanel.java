/*
 * Builds the main window content: a left column of navigation buttons, and a data area that splits
 * into the table on top and an optional chart below. Most buttons open a pane taken from
 * bilddefPane's TabPanel and place it next to the button the first time it is shown. Button state
 * moves through three entry points: removeButtons disables everything during long work,
 * showButtons (ButtonSwingWorker) re-enables and reveals buttons whose panes exist, and
 * resetButtons returns to the start layout. Report state flows out through refreshApplicationState
 * and storeSettings and back in through applyApplicationState and the restore methods. For exports
 * and mails, createJeisaoutCall builds a macro string, callJEisaOut sends it through m_client, and
 * ExportThread opens the file the server names.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.auswview.ChoiceElement;
import de.pritanix.dibeisa.calc.DefaultFilter;
import de.pritanix.dibeisa.calc.DefaultFormatter;
import de.pritanix.dibeisa.calc.Filter;
import de.pritanix.dibeisa.calc.Formula;
import de.pritanix.dibeisa.calc.SyntaxException;
import de.pritanix.dibeisa.chart.ChartPane;
import de.pritanix.dibeisa.chart.ChartRowPane;
import de.pritanix.dibeisa.chart.ChartTypePane;
import de.pritanix.dibeisa.chart.ChartVarPane;
import de.pritanix.dibeisa.dataprovider.CalculatedTableEntry;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;
import de.pritanix.dibeisa.dataprovider.WorkTab;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.dibeisa.datasource.DefaultWorkDatasourceManager;
import de.pritanix.dibeisa.datasource.Ordering;
import de.pritanix.dibeisa.datasource.TimeDrillChildDatasource;
import de.pritanix.dibeisa.datasource.WorkDatasource;
import de.pritanix.dibeisa.datasource.WorkDatasourceManagerBundle;
import de.pritanix.dibeisa.fonts.FontChooser;
import de.pritanix.dibeisa.fonts.FontController;
import de.pritanix.dibeisa.report.DefaultReport;
import de.pritanix.dibeisa.report.FilePane;
import de.pritanix.dibeisa.report.MutableReport;
import de.pritanix.dibeisa.report.Report;
import de.pritanix.dibeisa.report.State;
import de.pritanix.dibeisa.util.ChoiceElementComparator;
import de.pritanix.dibeisa.util.SwingWorker;
import de.pritanix.rmi.RMIException;
import de.pritanix.rmi.client.sas.SasClient;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AppPanel extends JPanel {
    /**
     * Remote client; callJEisaOut passes the finished macro to its getExportFile and gets back the
     * name of the produced file.
     */
    private SasClient m_client;
    
    /**
     * Horizontal split: the scrollable button column on the left, and the table/chart area on the
     * right.
     */
    private JSplitPane m_splitPane = null;
    /**
     * Vertical split handed to BilddefinitionPane at construction; the chart scroll pane goes in
     * its bottom half when the chart is shown inline rather than in its own dialog.
     */
    private JSplitPane m_splitTabGrafPane = null;
    private JFrame m_frame = null;
    
    /**
     * The central definition pane, from which nearly every listener fetches its pane. Both dispose
     * paths set it to null, and most listeners check for that before using it.
     */
    BilddefinitionPane bilddefPane = null;
    
	private ChartPane grafikPane = null;
    private ChartVarPane chartVarPane = null;
	private ChartRowPane chartRowPane = null;
	private ChartTypePane chartTypePane = null;
    /**
     * The grafik button's text switches between these two captions, so it always names the action
     * the next click will perform.
     */
    private String strGrafikEin = "";
    private String strGrafikAus = "";
        
	/**
	 * Each of these is fetched again from the TabPanel on every click, so the fields only hold the
	 * instance used last.
	 */
	private ViewPane ansichtenPane = null; 
	private TimePane timePane = null;
	private SchwellPane schwellPane = null;
	/**
	 * Fetched lazily from the static TabPanel.getAnzeigePane() wherever a listener first needs it;
	 * it stays null until then.
	 */
	AnzeigePane anzeigePane = null;
	private SortPane sortPane = null;
	private DruckPane druckPane = null;
	/**
	 * Set only by FilterActionListener and createJeisaoutCall; removeFilter and storeSettings do
	 * nothing with it while it is still null.
	 */
	private FilterPane  filterPane;
	
    private ImageButton auswahl;
	private JButton bilddef;
	private JButton ansichten;
	private JButton variablen;
	private JButton sortieren;
	private JButton zeitraeume;
	private JButton schwellenwerte;
	private ImageButton berichte;
	private ImageButton anzeige;
	private ImageButton grafik;
	/**
	 * One button per entry of the resource's knowledge base labels, in the same order, so index k
	 * is passed to KnowledgeBase.showKnowledgeBase.
	 */
	private JButton[] knowledge;
	private JButton anpassen;
	private JButton austauschButton;
	private JButton druckButton;
	private JButton hilfeButton;
	private JButton passWD;
    private JButton filterButton;
    JButton removeFilter;
    private ImageButton beenden;
    
    /**
     * Title suffixes built in the constructor from the text table; setFrameTitle and the macro use
     * them.
     */
    private String strFiltered;
    private String strUserDefined;
    
    /**
     * The bdef that was current when the panel was built; createJeisaoutCall falls back to it when
     * no bdef is current.
     */
    private DescriptTableEntry _lastBildDef;
    
    /**
     * Static, and overwritten by each new AppPanel; every frame title is built on it.
     */
    public static String initialFrameTitle;
    
    /**
     * Size of the chart area while the chart has its own dialog; getGraficFrameSize only exposes
     * it in that mode.
     */
    private Dimension graphicFrameSize = null;
    private JButton mailButton;
    private MailDialog mailDialog;
    private ExportDialog exportDialog;
	
    /**
     * Scratch string reused by ExportDialog for its help text and button captions.
     */
    private String tmpText = "";
    
    /**
     * Vertical spacers between the left-column buttons: 5 px between related buttons, 15 px
     * between groups.
     */
    private Dimension gap5 = new Dimension(0, 5);
    private Dimension gap15 = new Dimension(0, 15);

    private JButton bReport;

    private ImageButton searchButton;
    private SearchDialog searchDialog;

    private ImageButton optionButton;
    private JButton fontButton;
    private FontChooser fontChooser;
    
    /**
     * Set as the constructor's last step, so getInstance returns null until a panel has been fully
     * built.
     */
    private static AppPanel appPanelInstance;
    
    /**
     * The two values drillType can hold; setDrillType is the only method that changes it.
     */
    private final int PRODUKT_DRILL = 0;
    private final int ZEIT_DRILL = 1;
    private JButton drillTypeButton;
    private int drillType = PRODUKT_DRILL;
    /**
     * Read from the MailEnabled property; the mail button is added to the bottom bar only when it
     * is true.
     */
    private boolean MailEnabledFlag = false;
    
    private final boolean useTcpCon = true;
    /**
     * Stored here and copied into State by refreshApplicationState.
     */
    private String jparamsCall;
    
    /**
     * The separate chart window. A new one replaces the previous (disposed) one each time the
     * chart is shown in frame mode.
     */
    private JDialog grafikDialog;

    /**
     * Switches between product drill and time drill, updating the button caption and the source
     * manager to match.
     */
    private class DrillTypeActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    		if (drillType == PRODUKT_DRILL) {
    			setDrillType(ZEIT_DRILL);
                // Going into time drill changes the data source manager to a time-drill child
                // source.
                WorkTreeBuilder.sourceManager.changeToTimeDrill();
    		} else {
    			setDrillType(PRODUKT_DRILL);
                // Going back to product drill selects the first selected entry of the time box, so
                // that selection must not be empty, or get(0) throws.
                WorkTreeBuilder.sourceManager.setSelectedTime((TimeTableEntry)bilddefPane.getTabPanel().getTimePane().getTimeBox().getSelection().get(0));
    		}
    		m_frame.setCursor(null);
    	} 
    }
    
    /**
     * Runs showBildDefinitionPanel, which positions the definition pane and then shows it on a new
     * thread.
     */
    private class BilddefActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		showBildDefinitionPanel();
    	}
    }
    
    /**
     * Shows the view pane from the TabPanel. The placement here is repeated by most other pane
     * listeners: a pane is only positioned while it still sits at (0,0), so a pane placed before
     * keeps its spot.
     */
    private class AnsichtenActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		if (bilddefPane != null) {
                m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    			ansichtenPane = bilddefPane.getTabPanel().getPicPane();
    			ansichtenPane.pack();
    			if (ansichtenPane.getLocation().x == 0 && ansichtenPane.getLocation().y == 0) {
    				// Example: frame y 100, button y 200, button height 20, pane height 300, frame
    				// height 800. Then 100+200+40+300 = 640 < 800, so y = 340; a pane 500 high
    				// gives 840, so y = 800-500-5 = 295.
    				int y = m_frame.getY() + ansichten.getY() + ansichten.getHeight() * 2 + ansichtenPane.getHeight() < DibEisa.getResource().getFrameSize().height ?
    						 m_frame.getY() + ansichten.getY() + ansichten.getHeight() * 2 : DibEisa.getResource().getFrameSize().height-  ansichtenPane.getHeight() - 5;
    				// Horizontally the pane starts at the button's centre, measured from the
    				// frame's left edge.
    				ansichtenPane.setLocation(m_frame.getX() + ansichten.getX() + ansichten.getWidth()/2, y);
    			}
    			ansichtenPane.toFront();
    			ansichtenPane.setVisible(true);
    		}
            m_frame.setCursor(null);
        }
    }
    
    /**
     * Shows the variable pane, placed below the variablen button by the same rule as the other
     * panes.
     */
    private class VariablenActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
			if (bilddefPane != null) {
                m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    			VarPane variablenPane = bilddefPane.getTabPanel().getVarPane();
    			variablenPane.pack();
    			if (variablenPane.getLocation().x == 0 && variablenPane.getLocation().y == 0) {
    				int y = m_frame.getY() + variablen.getY() + variablen.getHeight() * 2 + variablenPane.getHeight() < DibEisa.getResource().getFrameSize().height ?
    						 m_frame.getY() + variablen.getY() + variablen.getHeight() * 2 : DibEisa.getResource().getFrameSize().height-  variablenPane.getHeight() - 5;
    				variablenPane.setLocation(m_frame.getX() + variablen.getX() + variablen.getWidth()/2, y);
    			}
    			variablenPane.toFront();
    			variablenPane.setVisible(true);
			}
            m_frame.setCursor(null);
        }
    }
    
    /**
     * Shows the sort pane, placed relative to the sortieren button.
     */
    private class SortierActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
			if (bilddefPane != null) {
                m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    			sortPane = bilddefPane.getTabPanel().getSortPane();
    			sortPane.pack();
    			if (sortPane.getLocation().x == 0 && sortPane.getLocation().y == 0) {
    				int y = m_frame.getY() + sortieren.getY() + sortieren.getHeight() * 2 + sortPane.getHeight() < DibEisa.getResource().getFrameSize().height ?
    						 m_frame.getY() + sortieren.getY() + sortieren.getHeight() * 2 : DibEisa.getResource().getFrameSize().height-  sortPane.getHeight() - 5;
    				sortPane.setLocation(m_frame.getX() + sortieren.getX() + sortieren.getWidth()/2, y);
    			}
    			sortPane.toFront();
    			sortPane.setVisible(true);
			}
            m_frame.setCursor(null);
    	}
    }
    
    /**
     * Shows the filter pane, placed relative to the variablen button rather than the filter
     * button, then syncs the remove-filter button and the display pane with whether a filter is
     * now in use.
     */
    private class FilterActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
			if (bilddefPane != null) {
                m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    			filterPane = bilddefPane.getTabPanel().getFilterPane();
    			filterPane.pack();
    			if (filterPane.getLocation().x == 0 && filterPane.getLocation().y == 0) {
    				int y = m_frame.getY() + variablen.getY() + variablen.getHeight() * 2 + filterPane.getHeight() < DibEisa.getResource().getFrameSize().height ?
    						 m_frame.getY() + variablen.getY() + variablen.getHeight() * 2 : DibEisa.getResource().getFrameSize().height-  filterPane.getHeight() - 5;
    				filterPane.setLocation(m_frame.getX() + variablen.getX() + variablen.getWidth()/2, y);
    			}
    			filterPane.toFront();
    			filterPane.setVisible(true);
			}
            // Checked after the pane has been shown, so it reflects what the user left in the
            // filter pane.
            if (filterPane.isFilterUsed()) {
                removeFilter.setVisible(true);
                if (anzeigePane == null) {
					anzeigePane = TabPanel.getAnzeigePane();
                }
                anzeigePane.addFilterFormulaPanel();
                anzeigePane.pack();
            } else {
                if (anzeigePane == null) {
					anzeigePane = TabPanel.getAnzeigePane();
                }
                // With no filter in use, the formula panel and the remove button go away and the
                // title loses its filtered suffix.
                anzeigePane.removeFilterFormulaPanel();
                removeFilter.setVisible(false);
                setFrameTitle();
            }
            m_frame.setCursor(null);
    	}
    }

    class RemoveFilterActionListener implements ActionListener {
        /**
         * Table mouse input and the buttons are disabled before the thread starts. The thread
         * removes the filter from the model and the filter pane off the event thread, then hands
         * UI cleanup to the event dispatch thread.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                ColoredTablePane.setMouseListenersEnabled(false);
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                removeButtons();
                new Thread() {
                    public void run() {
                        // The UI part of the removal. Its finally block re-enables table mouse
                        // input, the buttons and the cursor even if hiding the panel throws.
                        Runnable runnable = new Runnable() {
                            public void run() {
                                try {
                                    removeFilter.setVisible(false);
                                    setFrameTitle();
                                    if (anzeigePane == null) {
                                        anzeigePane = bilddefPane.getTabPanel().getAnzeigePane();
                                    }
                                    anzeigePane.removeFilterFormulaPanel();
                                }
                                finally {
                                    ColoredTablePane.setMouseListenersEnabled(true);
                                    showButtons();
                                    setEssentialButtonsEnabled(true);
                                    setCursor(Cursor.getDefaultCursor());
                                }
                            }
                        };
                        try {
                            try {
                                // The model's filter is removed first and the filter pane's
                                // second; both run on the worker thread.
                                WorkTableModelManager.getInstance().removeFilter();
                                bilddefPane.getTabPanel().getFilterPane().removeFilter();
                            }
                            catch (Exception e) {
                                System.out.println("WARNING: unxecpected RuntimeException removal of filter");
                                e.printStackTrace();
                                // This return still passes through the outer finally, so the UI
                                // runnable runs and the controls disabled above are restored even
                                // when removal fails.
                                return;
                            }
                        }
                        finally {
                            // UI-Aktualisierung immer im Event-Dispatch-Thread ausfuehren
                            if (SwingUtilities.isEventDispatchThread()) {
                                runnable.run();
                            } else {
                                SwingUtilities.invokeLater(runnable);
                            }
                        }
                    }
                }.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Shows the time pane below the zeitraeume button and then adds the time-drill panel for the
     * current model's selected time to the display pane.
     */
    private class ZeitraeumeActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
			if (bilddefPane != null) {
                m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    			timePane = bilddefPane.getTabPanel().getTimePane();
    			timePane.pack();
    			if (timePane.getLocation().x == 0 && timePane.getLocation().y == 0) {
    				int y = m_frame.getY() + zeitraeume.getY() + zeitraeume.getHeight() * 2 + timePane.getHeight() < DibEisa.getResource().getFrameSize().height ?
    						 m_frame.getY() + zeitraeume.getY() + zeitraeume.getHeight() * 2 : DibEisa.getResource().getFrameSize().height - timePane.getHeight() - 5;
    				timePane.setLocation(m_frame.getX() + zeitraeume.getX() + zeitraeume.getWidth()/2, y);
    			}
    			timePane.toFront();
    			timePane.setVisible(true);
                
				if (anzeigePane == null) {
					anzeigePane = TabPanel.getAnzeigePane();
				}
				// Runs on every click, not only the first, with the time taken from the current
				// work table model.
				anzeigePane.addTimeDrillPanel(WorkTableModel.getActualWorkTableModel().getSelectedTime());
			}
            m_frame.setCursor(null);
    	}
    }
    
    /**
     * Shows the threshold pane, placed relative to the schwellenwerte button.
     */
    private class SchwellenwerteActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
			if (bilddefPane != null) {
                m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    			schwellPane = bilddefPane.getTabPanel().getSchwellPane();
    			schwellPane.pack();
    			if (schwellPane.getLocation().x == 0 && schwellPane.getLocation().y == 0) {
    				int y = m_frame.getY() + schwellenwerte.getY() + schwellenwerte.getHeight() * 2 + schwellPane.getHeight() < DibEisa.getResource().getFrameSize().height ?
    						 m_frame.getY() + schwellenwerte.getY() + schwellenwerte.getHeight() * 2 : DibEisa.getResource().getFrameSize().height-  schwellPane.getHeight() - 5;
    				schwellPane.setLocation(m_frame.getX() + schwellenwerte.getX() + schwellenwerte.getWidth()/2, y);
    			}
    			schwellPane.toFront();
    			schwellPane.setVisible(true);
			}
            m_frame.setCursor(null);
    	}
    }

    /**
     * Shows the report file pane, then acts on the operation the pane reports.
     */
    private class BerichteActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
			if (bilddefPane != null) {
                FilePane fp = bilddefPane.getReportPane();
    			fp.pack();
    			if (fp.getLocation().x == 0 && fp.getLocation().y == 0) {
    				int y = m_frame.getY() + berichte.getY() + berichte.getHeight() * 2 + fp.getHeight() < DibEisa.getResource().getFrameSize().height ?
    						 m_frame.getY() + berichte.getY() + berichte.getHeight() * 2 : DibEisa.getResource().getFrameSize().height - fp.getHeight() - 5;
    				fp.setLocation(m_frame.getX() + berichte.getX() + berichte.getWidth()/2, y);
    			}
    			fp.toFront();
    			fp.setVisible(true);
                
                // Read after the pane has been made visible, so it reflects the choice made in the
                // pane.
                FilePane.Operation operation = fp.getOperation();
                
                switch (operation.getOperationId()) {
                // Operation id 1 applies the selected report's stored state on a background
                // thread, with the buttons disabled until showButtons runs in the finally block.
                case 1 : {
        			m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    removeButtons();
                    new Thread() {
                        public void run() {
                            try {
                                applyApplicationState();
                            } finally {
                                showButtons();
                            }
                        }
                    }.start();
                    break;
                }
                // Operation id 3 only writes a log line here.
                case 3 : {
                    System.out.println("delete op");
                    break;
                }
                }
			}
        }
    }
    
    /**
     * Opens knowledge base entry num, the index the button was created with in the constructor.
     */
    private class KnowledgeActionListener implements ActionListener {
        int num;
        
        public KnowledgeActionListener(int num) {
            this.num = num;
        }
        
        public void actionPerformed(ActionEvent e) {
            KnowledgeBase.showKnowledgeBase(num);
            m_frame.setCursor(null);
        }
    }
    
    /**
     * Shows the display pane from the static TabPanel accessor, placed relative to the anzeige
     * button.
     */
    private class AnzeigeActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
			if (bilddefPane != null) {
                m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				anzeigePane = TabPanel.getAnzeigePane();
    			anzeigePane.pack();
    			if (anzeigePane.getLocation().x == 0 && anzeigePane.getLocation().y == 0) {
    				int y = m_frame.getY() + anzeige.getY() + anzeige.getHeight() * 2 + anzeigePane.getHeight() < DibEisa.getResource().getFrameSize().height ?
    						 m_frame.getY() + anzeige.getY() + anzeige.getHeight() * 2 : DibEisa.getResource().getFrameSize().height -  anzeigePane.getHeight() - 5;
					anzeigePane.setLocation(m_frame.getX() + anzeige.getX() + anzeige.getWidth()/2, y);
    			}
				anzeigePane.toFront();
				anzeigePane.setVisible(true);
			}
            m_frame.setCursor(null);
        }
    }
    
    // Methoden für Grafiken
    
    private class GrafikActionListener implements ActionListener {
        JScrollPane sp; // declare here to make it visible to inner classes
        
		/**
		 * Toggles the chart. When it is visible it is hidden; otherwise the chart type and chart
		 * variable dialogs are shown in turn, and the chart appears inline or in its own dialog.
		 */
		public void actionPerformed(ActionEvent e) {
            m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			if (bilddefPane != null) {
				// Hide branch: closes the chart dialog if one is in use, hides the chart,
				// collapses the split divider and hides the row-adjust pane and button.
				if ((grafikPane != null) && (grafikPane.isVisible())) {
					if (grafikPane.isVisible()) {
                        if (chartTypePane.graficFrameUsed() && grafikDialog.isVisible()) {
                            grafikDialog.setVisible(false);
                            setGraficFrameSize(null);
                        } 
                        sp.setVisible(false);
						grafikPane.setVisible(false);
                        // A divider size of 0 at location 1.0 gives the whole split height to the
                        // table.
                        m_splitTabGrafPane.setDividerSize(0);
						m_splitTabGrafPane.setDividerLocation(1.0);
						grafik.setText(strGrafikEin);
						if (chartRowPane != null) {
							chartRowPane.setVisible(false);
						}
						anpassen.setVisible(false);
					}
				} else {
		            // Show branch: each dialog's isClosing() is checked before the next step, so
		            // cancelling either dialog leaves the chart hidden.
		            m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        			chartTypePane = bilddefPane.getTabPanel().getChartTypePane();
        			chartTypePane.pack();
                    // A new scroll pane for each show; it is kept in sp so the hide branch can
                    // reach it later.
                    sp = new JScrollPane();
        			if (chartTypePane.getLocation().x == 0 && chartTypePane.getLocation().y == 0) {
        				int y = m_frame.getY() + grafik.getY() + grafik.getHeight() * 2 + chartTypePane.getHeight() < DibEisa.getResource().getFrameSize().height ?
        						 m_frame.getY() + grafik.getY() + grafik.getHeight() * 2 : DibEisa.getResource().getFrameSize().height - chartTypePane.getHeight() - 5;
        				chartTypePane.setLocation(m_frame.getX() + grafik.getX() + grafik.getWidth()/2, y);
        			}
					chartTypePane.toFront();
        			chartTypePane.setVisible(true);
                    if (!chartTypePane.isClosing()) {
        			chartVarPane = chartTypePane.getChartVarPane();
        			if (chartVarPane != null) {
                        // The variable dialog opens where the type dialog is unless it was placed
                        // before.
                        if (chartVarPane.getLocation().x == 0 && chartVarPane.getLocation().y == 0) {
                            chartVarPane.setLocation(chartTypePane.getLocation());
                        }
						chartVarPane.pack();
        				chartVarPane.toFront();
        				chartVarPane.setVisible(true);
        				if (!chartVarPane.isClosing()) {
        					grafikPane = chartVarPane.getChartPane();
            				if (grafikPane != null) {
                                
                                // Shown once per exceeded limit, since the flag is cleared right
                                // after the message.
                                if (chartVarPane.getChart().isLimitExceeded()) {
                                    int limit = DibEisa.getResource().getChartLimit();
                                    JOptionPane.showMessageDialog(null, "Die Tabelle enth\u00e4lt mehr als " + limit + " Zeilen. " +
                                                    "Nur die ersten " + limit + " Zeilen wurden zur grafischen Anzeige ausgew\u00e4hlt. Sie k\u00f6nnen die Auswahl sp\u00e4ter anpassen", 
                                                "Hinweis", JOptionPane.INFORMATION_MESSAGE);
                                    chartVarPane.getChart().setLimitExceeded(false);
                                }
                                
						        sp.revalidate();
								grafikPane.revalidate();
								grafikPane.setVisible(true);
                                sp.getViewport().add(grafikPane);
                                sp.setVisible(true);
                                // Frame mode: the chart goes into its own 800x500 dialog and the
                                // vertical scroll bar is switched off.
                                if (chartTypePane.graficFrameUsed()) {
                                    sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                                    if (grafikDialog != null) {
                                        grafikDialog.dispose();
                                    }
                                    grafikDialog = new JDialog(m_frame);
                                    Dimension dim = new Dimension(800, 500);
                                    grafikDialog.setSize(dim);
                                    // The chart gets 800x450, which leaves 50 px of the 500 px
                                    // dialog for its frame.
                                    setGraficFrameSize(new Dimension(800, 450));
                                    chartVarPane.getChart().setSize(new Dimension(800, 450));
                                    chartVarPane.getChart().setMinimumSize(new Dimension(800, 450));
                                    chartVarPane.getChart().setMaximumSize(new Dimension(800, 450));
                                    chartVarPane.getChart().setPreferredSize(new Dimension(800, 450));
                                    // Closing the chart dialog resets the grafik caption and hides
                                    // the chart, so the next click takes the show branch.
                                    grafikDialog.addWindowListener(new WindowAdapter() {
                                        public void windowClosing(WindowEvent e) {
                                            grafik.setText(strGrafikEin);
                                            if (chartRowPane != null) {
                                                chartRowPane.setVisible(false);
                                            }
                                            if (chartTypePane.graficFrameUsed() && grafikDialog.isVisible()) {
                                                grafikDialog.setVisible(false);
                                            }
                                            setGraficFrameSize(null);
                                            grafikPane.setVisible(false);
                                            anpassen.setVisible(false);
                                        }
                                    });
                                    // On resize the chart takes the scroll pane's width and the
                                    // dialog height less 40. Example: a dialog resized to 600 px
                                    // high gives a chart 560 px high.
                                    grafikDialog.addComponentListener(new ComponentAdapter() {
                                        public void componentResized(ComponentEvent e) {
                                            if (grafikDialog.getSize() != null) {
                                                Dimension d = new Dimension(sp.getWidth(), grafikDialog.getHeight() - 40);
                                                setGraficFrameSize(d);
                                                chartVarPane.getChart().setSize(d);
                                                chartVarPane.getChart().setMinimumSize(d);
                                                chartVarPane.getChart().setMaximumSize(d);
                                                chartVarPane.getChart().setPreferredSize(d);
                                                sp.revalidate();
                                                grafikPane.revalidate();
                                                chartVarPane.getChart().setVisible(true);
                                            }
                                            
                                        }
                                    });
                                    grafikDialog.getContentPane().add(sp);
                                    grafikDialog.setLocation(200, new Double(DibEisa.getResource().getFrameSize().getHeight() / 3).intValue());
                                    grafikDialog.pack();
                                    grafikDialog.toFront();
                                    grafikDialog.setVisible(true);
                                } else {
                                    // Inline mode: the chart fills the bottom of the split, and
                                    // the divider is placed at 47% of the height.
                                    m_splitTabGrafPane.setBottomComponent(sp);
                                    m_splitTabGrafPane.setDividerSize(3);
                                    m_splitTabGrafPane.setDividerLocation(0.47);
                                }
								grafik.setText(strGrafikAus);
								anpassen.setVisible(true);
                            }
        				}
        			}
                    }
                }
			}
            m_frame.setCursor(null);
        }
    }
    
    /**
     * Shows the chart row pane next to the anpassen button. Its fallback y is frame height minus
     * pane height, without the 5 px margin the other panes use.
     */
    private class AnpassenActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
			if (bilddefPane != null) {
                m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

				chartRowPane = bilddefPane.getTabPanel().getChartRowPane();
    			chartRowPane.pack();
    			if (chartRowPane.getLocation().x == 0 && chartRowPane.getLocation().y == 0) {
    				int y = m_frame.getY() + anpassen.getY() + anpassen.getHeight() * 2 + chartRowPane.getHeight() < DibEisa.getResource().getFrameSize().height ?
    						 m_frame.getY() + anpassen.getY() + anpassen.getHeight() * 2 : DibEisa.getResource().getFrameSize().height - chartRowPane.getHeight();
    				chartRowPane.setLocation(m_frame.getX() + anpassen.getX() + anpassen.getWidth()/2, y);
    			}
    			chartRowPane.toFront();
    			chartRowPane.setVisible(true);
			}
            m_frame.setCursor(null);
    	}
    }
    
    private class PasswordChangeActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
        }
    }
    
    /**
     * Calls AppPanel.dispose, which cleans up the panes and closes the frame.
     */
    private class BeendenActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
			dispose();
    	}
    }
    
    /**
     * Steps through the table rows that match the search pattern. idx -1 marks that the next
     * action starts a new search; otherwise it moves to the next hit.
     */
    private class SearchDialogActionListener implements ActionListener {
        
        int idx = -1;
        int[] rowIndices;
        boolean rowsFound; 
        
        public void actionPerformed(ActionEvent e) {

            // New search: the matched rows are computed once and reused by later clicks until
            // reset() is called.
            if (idx == -1) {
                
                String pattern = searchDialog.getSearchPattern();
                WorkTableModelManager wtmManager = WorkTableModelManager.getInstance();

                // Only the currently selected variables' columns are searched, via the table
                // sorter's row indices.
                rowIndices = wtmManager.getTableSorter().getPatternMatchedRowIndices(pattern, 
                        (TableEntry[])VariableController.getInstance().getSelectedVariables().toArray(new TableEntry[0]));
                
                if (rowIndices.length > 0) {
                    rowsFound = true;
                } else {
                    reset();
                    bilddefPane.getTabPanel().getColoredTablePane().resetSearchedRow();
                    // No hits: the cycle is reset and the highlighted row cleared before the
                    // message, so the next click searches again.
                    JOptionPane.showMessageDialog(searchDialog, DibEisa.getResource().getTextFromFile("Kein Treffer!", null), 
                            DibEisa.getResource().getTextFromFile("message", null), JOptionPane.INFORMATION_MESSAGE);
                }
            }
            
            if (rowsFound) {
                // Wraps around the hits. Example: with 3 hits, idx goes -1 → 0 → 1 → 2 → 0 on
                // successive clicks.
                idx = (idx + 1) % rowIndices.length;
                bilddefPane.getTabPanel().getColoredTablePane().scrollRowToVisible(rowIndices[idx]);
            }
        }
        
        /**
         * Called on typing and on each showing of the dialog, so a changed pattern is always
         * searched afresh.
         */
        public void reset() {
            rowsFound = false;
            idx = -1;
        }
    }

    /**
     * Non-modal search dialog. Enter in the field and the repeat button both drive the same
     * SearchDialogActionListener.
     */
    private class SearchDialog extends JDialog {
        private JLabel searchLabel;
        private JButton repeatButton;
        private JButton cancelButton;
        private JTextField inputField;
        
        private SearchDialogActionListener sdActionListener;
        
        public SearchDialog(Frame parent, String title, boolean modal) {
            super(parent, title, modal);
            
            JPanel topPanel = new JPanel();
            JPanel buttonPanel = new JPanel();
            
            sdActionListener = new SearchDialogActionListener();
            
            String caption;
            
            // The caption is looked up in the text table by its German key. If the table is
            // missing or has no entry, the key itself is used and the miss is logged; this pattern
            // repeats throughout.
            if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Suchen nach:")) == null) {
				System.out.println("Schluessel \"Suchen nach:\" nicht gefunden");
				caption = "Suchen nach:";
			}
            
            searchLabel = new JLabel(caption, JLabel.LEFT);
            inputField = new JTextField(20);
            
            // Key releases other than Enter toggle the repeat button on non-blank input and
            // restart the search. Enter is left out so that pressing it moves to the next hit
            // instead of starting over.
            inputField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() != KeyEvent.VK_ENTER) {
                        if (inputField.getText().trim().equals("")) {
                            repeatButton.setEnabled(false);
                        } else {
                            repeatButton.setEnabled(true);
                        }
                        sdActionListener.reset();
                    }
                }
            });
            // Enter in the text field fires the same listener as the repeat button.
            inputField.addActionListener(sdActionListener);
            
            topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
            topPanel.add(Box.createHorizontalGlue());
            topPanel.add(searchLabel);
            topPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            topPanel.add(inputField);
            topPanel.add(Box.createHorizontalGlue());
            
            Dimension dim = new Dimension(topPanel.getPreferredSize().width, topPanel.getPreferredSize().height);
            topPanel.setMinimumSize(dim);
            topPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            
            if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Weitersuchen")) == null) {
    			System.out.println("Schluessel \"Weitersuchen\" nicht gefunden");
    			caption = "Weitersuchen";
    		}
            
            repeatButton = new JButton(caption);
            repeatButton.addActionListener(sdActionListener);
            
            if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Abbruch")) == null) {
    			System.out.println("Schluessel \"Abbruch\" nicht gefunden");
    			caption = "Abbruch";
    		}
            
            cancelButton =  new JButton(caption);
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    bilddefPane.getTabPanel().getColoredTablePane().resetSearchedRow();
                }
            });

            // Both buttons take the larger preferred width and height, so they come out the same
            // size.
            int width = Math.max(repeatButton.getPreferredSize().width, cancelButton.getPreferredSize().width);
            int height = Math.max(repeatButton.getPreferredSize().height, cancelButton.getPreferredSize().height);

            dim = new Dimension(width, height);

            repeatButton.setPreferredSize(dim);
            repeatButton.setMinimumSize(dim);
            repeatButton.setMaximumSize(dim);
            // Stays disabled until the key listener sees non-blank text.
            repeatButton.setEnabled(false);
            
            cancelButton.setPreferredSize(dim);
            cancelButton.setMinimumSize(dim);
            cancelButton.setMaximumSize(dim);
            cancelButton.setEnabled(true);
            
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(repeatButton);
            buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            buttonPanel.add(cancelButton);
            buttonPanel.add(Box.createHorizontalGlue());
            
            dim = new Dimension(buttonPanel.getPreferredSize().width, buttonPanel.getPreferredSize().height);
            buttonPanel.setMinimumSize(dim);
            buttonPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
            
            Container container = getContentPane();
            container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
            container.add(topPanel);
            container.add(Box.createRigidArea(new Dimension(0, 5)));
            container.add(buttonPanel);
            
            // Focus goes to the input field both when the window opens and whenever it is
            // activated again.
            addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    inputField.requestFocus();
                }
            });
            addWindowListener(new WindowAdapter() {
                public void windowActivated(WindowEvent e) {
                    inputField.requestFocus();
                }
            });
            
            pack();
        }
        
        /**
         * Showing the dialog always resets the search cycle, so a reopened dialog starts from the
         * first hit.
         */
        public void setVisible(boolean visible) {
            if (visible) {
                sdActionListener.reset();
            }
            super.setVisible(visible);
        }
        
        public String getSearchPattern() {
            return inputField.getText().trim();
        }
    }
    
    /**
     * Direct export: uses the current description's direct export type varname, or "PDF" when none
     * is set.
     */
    public void startExportThread(TableEntry[] selectedData) {
        String typeId = "PDF";
        DescriptTableEntry type = DescriptController.getInstance().getCurrentDescript().getDirectExportType();
        if (type != null) {
            typeId = type.getVarname();
        }
        new ExportThread(typeId, selectedData).start();
    }
    
    /**
     * Runs an export off the event thread: builds and sends the macro, then opens the file the
     * server produced.
     */
    private class ExportThread extends Thread {
        private String paramType;
        private TableEntry[] selectedData;
        
        public ExportThread(String paramType, TableEntry[] selectedData) {
            this.paramType = paramType;
            this.selectedData = selectedData;
            System.out.println("ExportThread: type = " + paramType + "; selectedDataSize = " + (selectedData == null ? 0 : selectedData.length));
        }
        
        public void run() {
            
            // Buttons stay disabled until the finally block calls showButtons, on success and on
            // failure alike.
            removeButtons();
            
            try {
                // The mail fields are left empty; the type alone decides the output format.
                String datei = callJEisaOut("", "", "", "", paramType, selectedData);
                // A null file name means the remote call failed; the return still runs the finally
                // block, which stops the wait cursor and restores the buttons.
                if (datei == null) {
                    return;
                }
                
                
                URL url = DibEisa.getResource().getServletURL();
                String extForm = url.toExternalForm();
                // A trailing slash is ensured so that "export/" joins the servlet path as a
                // sub-path.
                if (!extForm.endsWith("/")) {
                    extForm = extForm + "/";
                }
                // The session id goes in as a jsessionid query parameter so the request belongs to
                // the current session.
                url = new URL(extForm + "export/" + datei + "?jsessionid=" + DibEisa.getResource().getSid());
                System.out.println("going to read from " + extForm + "export/" + datei);

                // Without an applet context the file opens in the system's browser.
                AppletContext appletContext = DibEisa.getResource().getAppletContext();
                if (appletContext != null) {
                    appletContext.showDocument(url, "_blank");
                } else {
                    Help.showHtml(url.toString());
                }
                
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                WaitCursor.stopWaitCursor(m_frame);
                showButtons();
            }
        }
    }
    
    /**
     * Lets the user pick an export format: four fixed formats plus the description's custom export
     * types, next to a help text from the help table.
     */
    private class ExportDialog extends JDialog {
        ButtonGroup grp;
        /**
         * Custom export types by varname. A second type with the same varname replaces the first,
         * so only one button appears for it.
         */
        Hashtable itemList = new Hashtable();
        
        public ExportDialog(Frame parent, String title, boolean modal) {
            super(parent, title, modal);
            
			grp = new ButtonGroup();
			Vector buttons = new Vector();
			
			JPanel formatPanel = new JPanel();
			formatPanel.setLayout(new BoxLayout(formatPanel, BoxLayout.Y_AXIS));
			formatPanel.add(Box.createVerticalGlue());			
            
			System.out.println("searching custom export types");
			Iterator typeIter = DescriptController.getInstance().getCurrentDescript().getExportTypes().iterator();
			while (typeIter.hasNext()) {
				TableEntry entry = (TableEntry)typeIter.next();
				itemList.put(entry.getVarname(), entry);
			}

			// XLS is the first button and starts selected; each button's action command is the
			// type passed on to the export.
			buttons.addElement(new JRadioButton("XLS"));
			((JRadioButton)(buttons.lastElement())).setActionCommand("XLS");
			formatPanel.add((JRadioButton)buttons.lastElement());
			formatPanel.add(Box.createRigidArea(new Dimension(0, 5)));
			grp.add((JRadioButton)buttons.lastElement());
			((JRadioButton)(buttons.lastElement())).setSelected(true);

			buttons.addElement(new JRadioButton("PDF"));
			((JRadioButton)(buttons.lastElement())).setActionCommand("PDF");
			formatPanel.add((JRadioButton)buttons.lastElement());
			formatPanel.add(Box.createRigidArea(new Dimension(0, 5)));
			grp.add((JRadioButton)buttons.lastElement());
			
			buttons.addElement(new JRadioButton("HTML"));
			((JRadioButton)(buttons.lastElement())).setActionCommand("HTML");
			formatPanel.add((JRadioButton)buttons.lastElement());
			formatPanel.add(Box.createRigidArea(new Dimension(0, 5)));
			grp.add((JRadioButton)buttons.lastElement());
			
			buttons.addElement(new JRadioButton("RTF"));
			((JRadioButton)(buttons.lastElement())).setActionCommand("RTF");
			formatPanel.add((JRadioButton)buttons.lastElement());
			formatPanel.add(Box.createRigidArea(new Dimension(0, 5)));
			grp.add((JRadioButton)buttons.lastElement());
			
			// Custom types follow in the Hashtable's enumeration order, which need not match the
			// description's order.
			Enumeration en = itemList.elements();
			while (en.hasMoreElements()) {
				TableEntry entry = (TableEntry)en.nextElement();
				buttons.addElement(new JRadioButton(entry.getLabel()));
				((JRadioButton)(buttons.lastElement())).setActionCommand(entry.getVarname());
				formatPanel.add((JRadioButton)buttons.lastElement());
				formatPanel.add(Box.createRigidArea(new Dimension(0, 5)));
				grp.add((JRadioButton)buttons.lastElement());
			}
            
            JPanel hp = new JPanel();
            hp.setLayout(new BoxLayout(hp, BoxLayout.Y_AXIS));
            
            final JTextArea helpText = new JTextArea();
        			
			// Zero saturation makes this a neutral grey at brightness 0.8, whatever the hue.
			helpText.setBackground(Color.getHSBColor(10.0f, 0.0f, 0.8f));
			helpText.setLineWrap(true);
			helpText.setWrapStyleWord(true);
			helpText.setEditable(false);
			helpText.setBorder(BorderFactory.createLineBorder(Color.getHSBColor(10.0f, 0.0f, 0.8f), 5));
            
            // tmpText is reused for the help text and both button captions; each lookup either
            // assigns the found text or the fallback.
            AppPanel.this.tmpText = new String();
        	
        	if (DibEisa.m_HilfeSys == null || (AppPanel.this.tmpText = (String)DibEisa.m_HilfeSys.get("export")) == null) {
    			System.out.println("Schluessel \"export\" nicht gefunden");
    			AppPanel.this.tmpText = "keine Hilfe zu diesem Thema vorhanden";
    		}
        
			if (Font.decode("Arial") != null) {
				helpText.setFont(Font.decode("Arial"));
			}
			helpText.setText(AppPanel.this.tmpText);
			
            JScrollPane sp = new JScrollPane(helpText);
            sp.setPreferredSize(new Dimension(180, 200));
            
            hp.add(sp);
            
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            
            if (DibEisa.m_TextSys == null || (AppPanel.this.tmpText = (String)DibEisa.m_TextSys.get("OK")) == null) {
    			System.out.println("Schluessel \"OK\" nicht gefunden");
    			AppPanel.this.tmpText = "OK";
    		}
            
            JButton ok = new JButton(AppPanel.this.tmpText);
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    boolean enableSubsetSelection = false;
                    
    				// The chosen command decides whether the user must first pick rows, then the
    				// export runs on an ExportThread.
    				String command = grp.getSelection().getActionCommand();
    				System.out.println("Ausgew\u00e4hlter Typ ist: " + command);
                    // The four fixed types are matched case-insensitively after trimming; any
                    // other command is looked up as a custom type.
                    if (!(command.trim().equalsIgnoreCase("HTML") ||
                        command.trim().equalsIgnoreCase("XLS") ||
                        command.trim().equalsIgnoreCase("RTF") ||
                        command.trim().equalsIgnoreCase("PDF") ) ) {
                            
                            
                        DescriptTableEntry exportTypeDescriptor = (DescriptTableEntry)itemList.get(command);
                        // A custom type offers row selection unless its getBild() value is "N".
                        enableSubsetSelection = !exportTypeDescriptor.getBild().trim().equalsIgnoreCase("N");
                    }
                    
                    setVisible(false);
                    WaitCursor.setWaitCursor(m_frame);
                    
    				String exportType = grp.getSelection().getActionCommand();
                    TableEntry[] selectedData;
                    
                    // Row choice works on the work tab's table entries; cancelling it (null) stops
                    // the wait cursor and exports nothing.
                    if (enableSubsetSelection) {
            			RowChooseDialog RCD = new RowChooseDialog(WorkTreeBuilder.getInstance().getWorkTab().getWorkTableEntries());
                        if ((selectedData = RCD.getSelection()) != null) {
                            new ExportThread(exportType, selectedData).start();
                        } else {
                            WaitCursor.stopWaitCursor(m_frame);
                        }
                    } else {
                        new ExportThread(exportType, null).start();
                    }
                }
            });
        
        	if (DibEisa.m_TextSys == null || (AppPanel.this.tmpText = (String)DibEisa.m_TextSys.get("Abbruch")) == null) {
    			System.out.println("Schluessel \"Abbruch\" nicht gefunden");
    			AppPanel.this.tmpText = "Abbruch";
    		}
            
			JButton cancel = new JButton(AppPanel.this.tmpText);
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            });
            
            int width = Math.max(ok.getPreferredSize().width, cancel.getPreferredSize().width);
			int height = Math.max(ok.getPreferredSize().height, cancel.getPreferredSize().height);

			Dimension dim = new Dimension(width, height);

			ok.setPreferredSize(dim);
			ok.setMinimumSize(dim);
			ok.setMaximumSize(dim);
			ok.setEnabled(true);
            
			cancel.setPreferredSize(dim);
			cancel.setMinimumSize(dim);
			cancel.setMaximumSize(dim);
			cancel.setEnabled(true);
            
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(ok);
            buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            buttonPanel.add(cancel);
            buttonPanel.add(Box.createHorizontalGlue());
            
            Container container = getContentPane();
            container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
            
            JPanel upperPanel = new JPanel();
            upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.X_AXIS));
            upperPanel.add(formatPanel);
            upperPanel.add(Box.createRigidArea(new Dimension(5, 0)));
            upperPanel.add(hp);
            upperPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            container.add(upperPanel);
            container.add(Box.createRigidArea(new Dimension(0, 5)));
            container.add(buttonPanel);
            
            pack();
        }
    }
	
	/**
	 * Collects mail recipients, subject, body and an attachment format, and sends everything as
	 * one "EML" macro call.
	 */
	private class MailDialog extends JDialog {
		
		JTextField inpTo;
		JTextField inpCc;
		JTextField inpBcc;
		JTextField inpSubject;
		JTextArea  inpMail;
        
        JButton send;
        
        JRadioButton csv;
		JRadioButton pdf;
		JRadioButton rtf;
		JRadioButton html;
		ButtonGroup grp;
		
		Hashtable itemList = new Hashtable();
        
        public MailDialog(Frame parent, String title, boolean modal) {
            super(parent, title, modal);
            
            JPanel topPanel = new JPanel();
            topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
            
            String caption;
            
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            
			if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("To")) == null) {
    			System.out.println("Schluessel \"To\" nicht gefunden");
    			caption = "To:";
    		}
            JLabel to = new JLabel(caption);
            panel.add(to);
            inpTo = new JTextField();
            // Send is enabled exactly when the To field holds text; all three document events run
            // the same check.
            inpTo.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    if (inpTo.getDocument().getLength() > 0) {
                        send.setEnabled(true);
                    } else {
                        send.setEnabled(false);
                    }
                }
                
                public void insertUpdate(DocumentEvent e) {
                    if (inpTo.getDocument().getLength() > 0) {
                        send.setEnabled(true);
                    } else {
                        send.setEnabled(false);
                    }
                }
                
                public void removeUpdate(DocumentEvent e) {
                    if (inpTo.getDocument().getLength() > 0) {
                        send.setEnabled(true);
                    } else {
                        send.setEnabled(false);
                    }
                }
            });
            panel.add(inpTo);
            topPanel.add(panel);
            
            panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Cc")) == null) {
    			System.out.println("Schluessel \"Cc\" nicht gefunden");
    			caption = "Cc:";
    		}
            JLabel cc = new JLabel(caption);
            panel.add(cc);
            inpCc = new JTextField();
            panel.add(inpCc);
            topPanel.add(panel);
			
			panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Bcc")) == null) {
    			System.out.println("Schluessel \"Bcc\" nicht gefunden");
    			caption = "Bcc:";
    		}
            JLabel bcc = new JLabel(caption);
            panel.add(bcc);
            inpBcc = new JTextField();
            panel.add(inpBcc);
            topPanel.add(panel);
            
			panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Subject")) == null) {
    			System.out.println("Schluessel \"Subject\" nicht gefunden");
    			caption = "Subject:";
    		}
            JLabel subject = new JLabel(caption);
            panel.add(subject);
            inpSubject = new JTextField();
            panel.add(inpSubject);
            topPanel.add(panel);
			
			// All four labels take the largest preferred size, so the input fields line up in one
			// column.
			int width = to.getPreferredSize().width;
			width = Math.max(width, cc.getPreferredSize().width);
			width = Math.max(width, bcc.getPreferredSize().width);
			width = Math.max(width, subject.getPreferredSize().width);

			int height = to.getPreferredSize().height;
			height = Math.max(height, cc.getPreferredSize().height);
			height = Math.max(height, bcc.getPreferredSize().height);
			height = Math.max(height, subject.getPreferredSize().height);

			Dimension dim = new Dimension(width, height);

			to.setPreferredSize(dim);
			cc.setPreferredSize(dim);
			bcc.setPreferredSize(dim);
			subject.setPreferredSize(dim);

			to.setMinimumSize(dim);
			cc.setMinimumSize(dim);
			bcc.setMinimumSize(dim);
			subject.setMinimumSize(dim);

			to.setMaximumSize(dim);
			cc.setMaximumSize(dim);
			bcc.setMaximumSize(dim);
			subject.setMaximumSize(dim);
            
			inpMail = new JTextArea(10, 70);
			
			JPanel formatPanel = new JPanel();
            formatPanel.setLayout(new BoxLayout(formatPanel, BoxLayout.X_AXIS));
			
            formatPanel.add(Box.createHorizontalGlue());
			
			if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("AttachmentFormatLabel")) == null) {
    			System.out.println("Schluessel \"AttachmentFormatLabel\" nicht gefunden");
    			caption = "Attachment Format:";
    		}
            formatPanel.add(new JLabel(caption));
			formatPanel.add(Box.createRigidArea(new Dimension(15, 0)));
            
			grp = new ButtonGroup();
			
			// Custom export types are gathered as in ExportDialog, keyed by varname.
			Iterator typeIter = DescriptController.getInstance().getCurrentDescript().getExportTypes().iterator();
			while (typeIter.hasNext()) {
				TableEntry entry = (TableEntry)typeIter.next();
				itemList.put(entry.getVarname(), entry);
			}
			
			Vector buttons = new Vector();
			// CSV starts selected. HTML's action command is "HTM", so the type sent is "EML HTM".
			buttons.addElement(new JRadioButton("Excel (CSV)"));
			((JRadioButton)(buttons.lastElement())).setActionCommand("CSV");
			formatPanel.add((JRadioButton)buttons.lastElement());
			formatPanel.add(Box.createRigidArea(new Dimension(5, 0)));
			grp.add((JRadioButton)buttons.lastElement());
			((JRadioButton)(buttons.lastElement())).setSelected(true);
			
			buttons.addElement(new JRadioButton("PDF"));
			((JRadioButton)(buttons.lastElement())).setActionCommand("PDF");
			formatPanel.add((JRadioButton)buttons.lastElement());
			formatPanel.add(Box.createRigidArea(new Dimension(0, 5)));
			grp.add((JRadioButton)buttons.lastElement());

			buttons.addElement(new JRadioButton("HTML"));
			((JRadioButton)(buttons.lastElement())).setActionCommand("HTM");
			formatPanel.add((JRadioButton)buttons.lastElement());
			formatPanel.add(Box.createRigidArea(new Dimension(5, 0)));
			grp.add((JRadioButton)buttons.lastElement());

			buttons.addElement(new JRadioButton("RTF"));
			((JRadioButton)(buttons.lastElement())).setActionCommand("RTF");
			formatPanel.add((JRadioButton)buttons.lastElement());
			formatPanel.add(Box.createRigidArea(new Dimension(5, 0)));
			grp.add((JRadioButton)buttons.lastElement());
			
			Enumeration en = itemList.elements();
			while (en.hasMoreElements()) {
				TableEntry entry = (TableEntry)en.nextElement();
				buttons.addElement(new JRadioButton(entry.getLabel()));
				((JRadioButton)(buttons.lastElement())).setActionCommand(entry.getVarname());
				formatPanel.add((JRadioButton)buttons.lastElement());
				formatPanel.add(Box.createRigidArea(new Dimension(0, 5)));
				grp.add((JRadioButton)buttons.lastElement());
			}
            
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            
			if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Senden")) == null) {
    			System.out.println("Schluessel \"Senden\" nicht gefunden");
    			caption = "Senden";
    		}
            send = new JButton(caption);
            // Builds the mail type from the chosen format and, for custom types, may ask for a row
            // subset before sending.
            send.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    TableEntry[] selectedData = null;
                    
                    String to = inpTo.getText();
                    String cc = inpCc.getText();
                    String subject = inpSubject.getText();
                    String mail = inpMail.getText();
                    // The type is "EML " plus the trimmed action command. Example: the PDF button
                    // gives "EML PDF"; callJEisaOut strips the prefix again to look up the
                    // extension.
                    String type = "EML ";
                    
    				String action = grp.getSelection().getActionCommand();
                    action = action.trim();
                    
                    type += action;
                    
                    if (!(action.equalsIgnoreCase("CSV") ||
                        action.equalsIgnoreCase("PDF") ||
                        action.equalsIgnoreCase("HTM") ||
                        action.equalsIgnoreCase("RTF") ) ) {
                            
                            DescriptTableEntry de = (DescriptTableEntry)itemList.get(action);
                            
                            System.out.println("Ausgew\u00e4hltes Element: " + de.getVarname() + ", " + de.getLabel() + ", Datens\u00e4tze einschr\u00e4nken: " + de.getBild());
                            if (!de.getBild().trim().equalsIgnoreCase("N")) {
                                    
                                // Rows come from the visible rows of the current work table model.
                                // Cancelling closes nothing and sends nothing; the dialog stays
                                // open.
                                RowChooseDialog RCD = new RowChooseDialog(WorkTableModel.getActualWorkTableModel().getVisibleRows());
                                if ((selectedData = RCD.getSelection()) == null) {
                                    WaitCursor.stopWaitCursor(m_frame);
                                    return;
                                }
                            }
                    }
                    // The macro is built and sent on the event thread, and the dialog closes only
                    // after the call returns.
                    callJEisaOut(to, cc, subject, mail, type, selectedData);
                    setVisible(false);
                }
            });
			
			if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Abbruch")) == null) {
    			System.out.println("Schluessel \"Abbruch\" nicht gefunden");
    			caption = "Abbruch";
    		}
            JButton cancel = new JButton(caption);
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            });
            
            width = Math.max(send.getPreferredSize().width, cancel.getPreferredSize().width);
			height = Math.max(send.getPreferredSize().height, cancel.getPreferredSize().height);

			dim = new Dimension(width, height);

			send.setPreferredSize(dim);
			send.setMinimumSize(dim);
			send.setMaximumSize(dim);
			send.setEnabled(false);
            
			cancel.setPreferredSize(dim);
			cancel.setMinimumSize(dim);
			cancel.setMaximumSize(dim);
			cancel.setEnabled(true);
            
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(send);
            buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            buttonPanel.add(cancel);
            buttonPanel.add(Box.createHorizontalGlue());
            
            Container container = getContentPane();
            container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
            container.add(topPanel);
            container.add(Box.createRigidArea(new Dimension(0, 5)));
			container.add(new JScrollPane(inpMail));
            container.add(Box.createRigidArea(new Dimension(0, 5)));
			container.add(formatPanel);
            container.add(Box.createRigidArea(new Dimension(0, 5)));
            container.add(buttonPanel);
            
            addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    inpTo.requestFocus();
                }
            });
            addWindowListener(new WindowAdapter() {
                public void windowActivated(WindowEvent e) {
                    inpTo.requestFocus();
                }
            });
            
            pack();
            setResizable(false);
        }
        
        /**
         * Blanks every text field; the mail button calls it before showing a new dialog.
         */
        public void clear() {
            inpTo.setText("");
            inpCc.setText("");
            inpBcc.setText("");
            inpSubject.setText("");
            inpMail.setText("");
        }
        
        public void appendToList(Vector v) {
        }
        
        public void appendCcList(Vector v) {

        }
        
        public void appendBccList(Vector v) {

        }
        
    }
    
    /**
     * Enables and shows each button whose pane and data exist, for a given enabled state and
     * visibility.
     */
    private class ButtonSwingWorker extends SwingWorker {
        private boolean enabled = true;
        private boolean visible = true;
        
        ButtonSwingWorker(boolean enabled, boolean visible) {
            this.enabled = enabled;
            this.visible = visible;
        }
        
        /**
         * Visibility follows bilddefPane.isStart(), so the buttons beyond the basic ones appear
         * only once a definition has been started.
         */
        ButtonSwingWorker(boolean enabled) {
            this(enabled, bilddefPane.isStart());
        }
        
        /**
         * No background work; all updates are in finished().
         */
        public Object construct() {
            return null;
        }
        
        public void finished() {
            // The detailed path needs the definition pane and its TabPanel; without them only the
            // report buttons can appear, in the else branch.
            if (bilddefPane != null && bilddefPane.getTabPanel() != null) {
                auswahl.setEnabled(enabled);

                bilddef.setEnabled(enabled);
                bilddef.setVisible(true);
                                
                if (bilddefPane.getTabPanel().getPicPane() != null && bilddefPane.getTabPanel().getPicPane().getBList() != null) {
                    ansichten.setEnabled(enabled);
                    ansichten.setVisible(visible);
                }
                
                if (bilddefPane.getTabPanel().getVarPane() != null) {
                    variablen.setEnabled(enabled);
                    variablen.setVisible(visible);
                }
                
                if (bilddefPane.getTabPanel().getSortPane() != null
                && bilddefPane.getTabPanel().getSortPane().getVarList() != null) {
                    sortieren.setEnabled(enabled);
                    sortieren.setVisible(visible);
                }
                
                // The remove-filter button is shown only while a filter is actually in use.
                if (bilddefPane.getTabPanel().getFilterPane() != null) {
                    removeFilter.setEnabled(enabled);
                    removeFilter.setVisible(visible && bilddefPane.getTabPanel().getFilterPane().isFilterUsed());
                }

                if (bilddefPane.getTabPanel().getTimePane() != null
                && bilddefPane.getTabPanel().getTimePane().getTimeBox() != null) {
					// In time-drill mode the zeitraeume button is left as setDrillType put it
					// (hidden); the drill-type button is updated in both modes.
					if (!isTimeDrillSelected()) {
						zeitraeume.setEnabled(enabled);
						zeitraeume.setVisible(visible);
					}
					drillTypeButton.setEnabled(enabled);
					drillTypeButton.setVisible(visible);
                }
                
                if (bilddefPane.getTabPanel().getSchwellPane() != null) {
                }
                
				if (TabPanel.getAnzeigePane() != null) {
					if (TabPanel.getAnzeigePane().getDrillList() != null
					&& TabPanel.getAnzeigePane().getTList() != null) {
						anzeige.setEnabled(enabled);
						anzeige.setVisible(visible);
					}
                }
                
                if (bilddefPane.getTabPanel().getChartTypePane() != null
                && bilddefPane.getTabPanel().getChartTypePane().getChartList() != null) {
                	// The caption matches whether the chart is currently visible, so a refresh
                	// keeps the toggle text correct.
                	String grafikText = (grafikPane != null && grafikPane.isVisible()) ? strGrafikAus : strGrafikEin;
                    grafik.setText(grafikText);
                    anpassen.setEnabled(enabled);
					anpassen.setVisible(visible && grafikPane != null && grafikPane.isVisible());
                    grafik.setEnabled(enabled);
                    // The grafik button appears only when charts are enabled in the resource and
                    // visibility is on.
                    grafik.setVisible(DibEisa.getResource().areChartsEnabled() && visible);
                }
                
                if (bilddefPane.getTabPanel().getColoredTablePane() != null) {
                    // The print button follows visibility, not the enabled flag; it is enabled
                    // again unconditionally at the end anyway.
                    druckButton.setEnabled(visible);
                    // Mail and export need both the colored table and its row header table.
                    if (WorkTableModelManager.getInstance().getColoredTable() != null
                    && WorkTableModelManager.getInstance().getRowHeaderTable() != null) {
                        mailButton.setEnabled(enabled && visible);
                        austauschButton.setEnabled(enabled && visible);
                    }
                }
            
                berichte.setEnabled(enabled);
                berichte.setVisible(visible);
                
                bReport.setEnabled(enabled);
                bReport.setVisible(visible);
                
                searchButton.setEnabled(enabled);
                searchButton.setVisible(visible);
                
                optionButton.setEnabled(enabled);
                optionButton.setVisible(visible);
                
                fontButton.setEnabled(enabled);
                fontButton.setVisible(visible);

                filterButton.setEnabled(enabled);
                filterButton.setVisible(visible);
                
            } else {
                // Without a TabPanel, the report buttons appear only when the report list has
                // entries.
                if (BilddefinitionPane.getInstance().getReportPane() != null
                && !((DefaultListModel)BilddefinitionPane.getInstance().getReportPane().getFileList().getModel()).isEmpty()) {
                        berichte.setVisible(true);
                        bReport.setVisible(true);
                }
            }
            if (druckButton != null) {
                druckButton.setEnabled(true);
            }
        }
    }
    
    /**
     * Returns the buttons to the startup layout: the basic buttons are shown and enabled, and
     * every data-dependent button is hidden and disabled.
     */
    private class ResetButtonsSwingWorker extends SwingWorker {

        public Object construct() {
            return null;
        }
        
        public void finished() {
            auswahl.setEnabled(true);
            
            bilddef.setVisible(true);
            bilddef.setEnabled(true);
            
			if (berichte != null) {
                berichte.setVisible(true);
                berichte.setEnabled(true);
			}
			
			if (bReport != null) {
                bReport.setVisible(true);
                bReport.setEnabled(true);
            }
            
			if (druckButton != null) {
                druckButton.setVisible(true);
                druckButton.setEnabled(true);
			}
			
			if (austauschButton != null) {
                austauschButton.setVisible(true);
                austauschButton.setEnabled(true);
			}
            
            // These are dereferenced without null checks, so this worker needs a fully built
            // panel.
            ansichten.setEnabled(false);
            ansichten.setVisible(false);
            
            variablen.setEnabled(false);
            variablen.setVisible(false);
            
            sortieren.setEnabled(false);
            sortieren.setVisible(false);
            
            removeFilter.setEnabled(false);
            removeFilter.setVisible(false);

            zeitraeume.setEnabled(false);
            zeitraeume.setVisible(false);
            
			drillTypeButton.setEnabled(false);
			drillTypeButton.setVisible(false);
			
			anzeige.setEnabled(false);
            anzeige.setVisible(false);
            
            anpassen.setEnabled(false);
            anpassen.setVisible(false);
            
            grafik.setEnabled(false);
            grafik.setVisible(DibEisa.getResource().areChartsEnabled() && false);
            
            // The mail button is only disabled, not hidden; whether it is in the bar at all
            // depends on MailEnabledFlag.
            mailButton.setEnabled(false);
            
            searchButton.setEnabled(false);
            searchButton.setVisible(false);
            
            optionButton.setEnabled(false);
            optionButton.setVisible(false);
            
            fontButton.setEnabled(false);
            fontButton.setVisible(false);            

            filterButton.setEnabled(false);
            filterButton.setVisible(false);
        }
    }
    
    /**
     * Builds the whole panel: reads the text table captions, creates the definition pane, fills
     * the left column, lays out the data area, then installs itself into the frame.
     */
    public AppPanel(SasClient client, JFrame frame) throws RMIException {
        m_client = client;
        m_frame = frame;
        
        // The frame's title at this point becomes the prefix of every later title.
        setInitialFrameTitle(frame.getTitle());
        
        // Captured before the definition pane exists, as the fallback bdef for the macro.
        _lastBildDef = DescriptController.getInstance().getCurrentDescript().getCurrentBdef();
        
        setLayout(new BorderLayout());
        m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        
		Box dataPane = Box.createHorizontalBox();
        // Every layout pass puts the divider back at 47% of the height. Example: an 800 px tall
        // split places it at 376 px.
        m_splitTabGrafPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT) {
			public void doLayout() {
				setDividerLocation(0.47);
				super.doLayout();
			}
		};
        
        String caption = "";
        
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("gefiltert")) == null) {
            System.out.println("Schluessel \"gefiltert\" nicht gefunden");
            caption = "gefiltert";
        }
        strFiltered = new String(caption);
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("benutzerdefiniert")) == null) {
            System.out.println("Schluessel \"benutzerdefiniert\" nicht gefunden");
            caption = "benutzerdefiniert";
        }
        strUserDefined = new String(caption);
        
        System.out.println("going to construct definition panel...");
        // The split pane passed here is where BilddefinitionPane places the table.
        bilddefPane = new BilddefinitionPane(m_client, m_splitTabGrafPane, this, m_frame);
        System.out.println("definition panel constructed");
        
        // Slightly smaller than the configured frame size: 10 px narrower and 30 px shorter.
        m_splitPane.setPreferredSize(new Dimension(DibEisa.getResource().getFrameSize().width - 10, DibEisa.getResource().getFrameSize().height - 30));
        m_splitPane.setDividerSize(10);
        m_splitPane.setOneTouchExpandable(true);
        
        m_splitTabGrafPane.setDividerSize(3);
        m_splitTabGrafPane.setOneTouchExpandable(false);
        
        JScrollPane sPane = new JScrollPane();
		// Keeps the button column at least 175 px wide when the divider is dragged.
		sPane.setMinimumSize(new Dimension(175, DibEisa.getResource().getFrameSize().height));
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.setBackground(Color.white);
        
        System.out.println("setting images");
        
        JLabel logo;
        // The configured logo image if there is one, otherwise a bold text placeholder.
        if (DibEisa.getResource().getLogo() != null) {
            logo = new ImageLabel(DibEisa.getResource().getLogo());
        } else {
            logo = new JLabel("  LOGO  ");
			if (Font.decode("Dialog") != null) {
				logo.setFont(new Font("Dialog", Font.BOLD, 20));
			}
		}
		logo.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		leftPanel.add(Box.createRigidArea(gap5));
		leftPanel.add(logo);
        
        // Same fallback as elsewhere, written with a separate null check on the table.
        if (DibEisa.m_TextSys == null) {
            caption = "Auswahl";
        } else {
            caption = (String)DibEisa.m_TextSys.get("Auswahl");
            if (caption == null) {
    			System.out.println("Schluessel \"Auswahl\" nicht gefunden");
    			caption = "Auswahl";
    		}
        }
        auswahl = new ImageButton(caption, DibEisa.getResource().getImage());
        if (DibEisa.m_TextSys == null) {
            caption = "Bitte w\u00e4hlen Sie einen Unterpunkt aus";
        } else {
            caption = (String)DibEisa.m_TextSys.get("Bitte w\u00e4hlen Sie einen Unterpunkt aus");
            if (caption == null) {
    			System.out.println("Schluessel \"Bitte w\u00e4hlen Sie einen Unterpunkt aus\" nicht gefunden");
    			caption = "Bitte w\u00e4hlen Sie einen Unterpunkt aus";
    		}
        }
        auswahl.setToolTipText(caption);
        auswahl.setBorderPainted(false);
        auswahl.setBackground(Color.white);
        auswahl.setBorder(new EmptyBorder(5, 0, 5, 10));
        auswahl.setAlignmentX(Component.LEFT_ALIGNMENT);
        auswahl.setVisible(true);
		
		leftPanel.add(Box.createRigidArea(gap15));
		leftPanel.add(auswahl);
        
        if (DibEisa.m_TextSys == null) {
            caption = "Bilddefinition";
        } else {
            caption = (String)DibEisa.m_TextSys.get("Bilddefinition");
            if (caption == null) {
    			System.out.println("Schluessel \"Bilddefinition\" nicht gefunden");
    			caption = "Bilddefinition";
    		}
        }
        bilddef = new JButton(caption);
        bilddef.setBorderPainted(false);
        bilddef.setBackground(Color.white);
        bilddef.setBorder(new EmptyBorder(5, 10, 5, 10));
        bilddef.setAlignmentX(Component.LEFT_ALIGNMENT);
        bilddef.setVisible(true);
		bilddef.addActionListener(new BilddefActionListener());
        
        leftPanel.add(bilddef);
        
        if (DibEisa.m_TextSys == null) {
            caption = "Ansichten";
        } else {
            caption = (String)DibEisa.m_TextSys.get("Ansichten");
            if (caption == null) {
    			System.out.println("Schluessel \"Ansichten\" nicht gefunden");
    			caption = "Ansichten";
    		}
        }
        ansichten = new JButton(caption);
        ansichten.setBorderPainted(false);
        ansichten.setBackground(Color.white);
        ansichten.setBorder(new EmptyBorder(5, 10, 5, 10));
        ansichten.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Hidden at start; ButtonSwingWorker shows it once the view pane has its list.
        ansichten.setVisible(false);
		ansichten.addActionListener(new AnsichtenActionListener());
        
        leftPanel.add(ansichten);
        
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Variablen")) == null) {
            System.out.println("Schluessel \"Variablen\" nicht gefunden");
            caption = "Variablen";
        }
        variablen = new JButton(caption);
        variablen.setBorderPainted(false);
        variablen.setBackground(Color.white);
        variablen.setBorder(new EmptyBorder(5, 10, 5, 10));
        variablen.setAlignmentX(Component.LEFT_ALIGNMENT);
        variablen.setVisible(false);
		variablen.addActionListener(new VariablenActionListener());
        
        leftPanel.add(variablen);
        
		if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Sortieren")) == null) {
            System.out.println("Schluessel \"Sortieren\" nicht gefunden");
            caption = "Sortieren";
        }
        sortieren = new JButton(caption);
        sortieren.setBorderPainted(false);
        sortieren.setBackground(Color.white);
        sortieren.setBorder(new EmptyBorder(5, 10, 5, 10));
        sortieren.setAlignmentX(Component.LEFT_ALIGNMENT);
        sortieren.setVisible(false);
        sortieren.addActionListener(new SortierActionListener());
        
        leftPanel.add(sortieren);
        
		// The filter and remove-filter buttons sit between sortieren and zeitraeume in the column.
		createFilterButton(leftPanel);
		
		createRemoveFilterButton(leftPanel);
        
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Zeitr\u00e4ume")) == null) {
            System.out.println("Schluessel \"Zeitr\u00e4ume\" nicht gefunden");
            caption = "Zeitr\u00e4ume";
        }
        zeitraeume = new JButton(caption);
        zeitraeume.setBorderPainted(false);
        zeitraeume.setBackground(Color.white);
        zeitraeume.setBorder(new EmptyBorder(5, 10, 5, 10));
        zeitraeume.setAlignmentX(Component.LEFT_ALIGNMENT);
        zeitraeume.setVisible(false);
		zeitraeume.addActionListener(new ZeitraeumeActionListener());
        
        leftPanel.add(zeitraeume);

        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("ZeitDrill")) == null) {
            System.out.println("Schluessel \"ZeitDrill\" nicht gefunden");
			caption = "Zeit-Drill";
		}
        drillTypeButton = new JButton(caption);
        drillTypeButton.setBorderPainted(false);
        drillTypeButton.setBackground(Color.white);
        drillTypeButton.setBorder(new EmptyBorder(5, 10, 5, 10));
        drillTypeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        drillTypeButton.setVisible(false);
		drillTypeButton.addActionListener(new DrillTypeActionListener());
        
        leftPanel.add(drillTypeButton);
		if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Suchen")) == null) {
			System.out.println("Schluessel \"Suchen\" nicht gefunden");
			caption = "Suchen";
		}
        searchButton = new ImageButton(caption, DibEisa.getResource().getImage());
        searchButton.setBorderPainted(false);
        searchButton.setBackground(Color.white);
        searchButton.setBorder(new EmptyBorder(5, 0, 5, 10));
        searchButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        searchButton.setVisible(false);
        // Opens the search dialog, creating it on first use and keeping it for later clicks.
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String title;
                
				if (DibEisa.m_TextSys == null || (title = (String)DibEisa.m_TextSys.get("Suchen in Daten")) == null) {
    				System.out.println("Schluessel \"Suchen in Daten\" nicht gefunden");
    				title = "Suchen in Daten";
				}
				if (searchDialog == null) {
					searchDialog = new SearchDialog(m_frame, title, false);
				}
				
				searchDialog.pack();
                
    			// First placement is the screen's bottom-right corner, inset 30 px. Example: a
    			// 1920x1080 screen and a 300x100 dialog give (1590, 950).
    			if (searchDialog.getLocation().x == 0 && searchDialog.getLocation().y == 0) {
                    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    				searchDialog.setLocation((int)dim.getWidth() - 30 - searchDialog.getWidth(),
                    (int)dim.getHeight() - 30 - searchDialog.getHeight());
    			}
                
				searchDialog.setVisible(true);
			}
        });
		
		leftPanel.add(Box.createRigidArea(gap5));
		leftPanel.add(searchButton);
        
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Schwellenwerte")) == null) {
            System.out.println("Schluessel \"Schwellenwerte\" nicht gefunden");
            caption = "Schwellenwerte";
        }
        schwellenwerte = new JButton(caption);
        schwellenwerte.setBorderPainted(false);
        schwellenwerte.setBackground(Color.white);
        schwellenwerte.setBorder(new EmptyBorder(5, 10, 5, 10));
        schwellenwerte.setAlignmentX(Component.LEFT_ALIGNMENT);
        schwellenwerte.setVisible(false);
        schwellenwerte.addActionListener(new SchwellenwerteActionListener());
        
		leftPanel.add(Box.createRigidArea(gap5));
        leftPanel.add(schwellenwerte);
        
        if (DibEisa.m_TextSys == null) {
            caption = "Eigene Berichte";
        } else {
            caption = (String)DibEisa.m_TextSys.get("Eigene Berichte");
            if (caption == null) {
    			System.out.println("Schluessel \"Eigene Berichte\" nicht gefunden");
    			caption = "Eigene Berichte";
    		}
        }
        berichte = new ImageButton(caption, DibEisa.getResource().getImage());
        berichte.setBorderPainted(false);
        berichte.setBackground(Color.white);
        berichte.setBorder(new EmptyBorder(5, 0, 5, 10));
        berichte.setAlignmentX(Component.LEFT_ALIGNMENT);
        berichte.setVisible(false);
        
		leftPanel.add(berichte);
        
		BerichteActionListener reportListener = new BerichteActionListener();
        
		if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Berichte")) == null) {
            System.out.println("Schluessel \"Berichte\" nicht gefunden");
			caption = "Berichte";
		}
        bReport = new JButton(caption);
        bReport.setBorderPainted(false);
        bReport.setBackground(Color.white);
        bReport.setBorder(new EmptyBorder(5, 10, 5, 10));
        bReport.setAlignmentX(Component.LEFT_ALIGNMENT);
        bReport.setVisible(false);
        bReport.setEnabled(true);
        bReport.addActionListener(reportListener);
        
        leftPanel.add(bReport);
        
        if (DibEisa.m_TextSys == null) {
            caption = "Anzeige";
        } else {
            caption = (String)DibEisa.m_TextSys.get("Anzeige");
            if (caption == null) {
    			System.out.println("Schluessel \"Anzeige\" nicht gefunden");
    			caption = "Anzeige";
    		}
        }
        anzeige = new ImageButton(caption, DibEisa.getResource().getImage());
        anzeige.setBorderPainted(false);
        anzeige.setBackground(Color.white);
        anzeige.setBorder(new EmptyBorder(5, 0, 5, 10));
        anzeige.setAlignmentX(Component.LEFT_ALIGNMENT);
        anzeige.setVisible(false);
        anzeige.addActionListener(new AnzeigeActionListener());
        
        leftPanel.add(Box.createRigidArea(gap15));
        leftPanel.add(anzeige);
        
        // Both grafik captions are looked up here; the button starts with the "show" caption.
        if (DibEisa.m_TextSys == null) {
            strGrafikEin = "Grafik einblenden";
            strGrafikAus = "Grafik ausblenden";
        } else {
            strGrafikEin = (String)DibEisa.m_TextSys.get("Grafik einblenden");
            if (strGrafikEin == null) {
    			System.out.println("Schluessel \"Grafik einblenden\" nicht gefunden");
    			strGrafikEin = "Grafik einblenden";
    		}
            strGrafikAus = (String)DibEisa.m_TextSys.get("Grafik ausblenden");
            if (strGrafikAus == null) {
    			System.out.println("Schluessel \"Grafik ausblenden\" nicht gefunden");
    			strGrafikAus = "Grafik ausblenden";
    		}
        }
        grafik = new ImageButton(strGrafikEin, DibEisa.getResource().getImage());
        grafik.setBorderPainted(false);
        grafik.setBackground(Color.white);
        grafik.setBorder(new EmptyBorder(5, 0, 5, 10));
        grafik.setAlignmentX(Component.LEFT_ALIGNMENT);
        grafik.setVisible(false);
        grafik.addActionListener(new GrafikActionListener());
        
        leftPanel.add(Box.createRigidArea(gap15));
        leftPanel.add(grafik);
				
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Anpassen")) == null) {
            System.out.println("Schluessel \"Anpassen\" nicht gefunden");
            caption = "Anpassen";
        }
        anpassen = new JButton(caption);
        anpassen.setBorderPainted(false);
        anpassen.setBackground(Color.white);
        anpassen.setBorder(new EmptyBorder(5, 10, 5, 10));
        anpassen.setAlignmentX(Component.LEFT_ALIGNMENT);
        anpassen.setVisible(false);
        anpassen.addActionListener(new AnpassenActionListener());
        
        leftPanel.add(Box.createRigidArea(gap5));
        leftPanel.add(anpassen);
        
        String title;
        
        if (DibEisa.m_TextSys == null || (title = (String)DibEisa.m_TextSys.get("Schrift \u00e4ndern")) == null) {
            System.out.println("Schluessel \"Schrift \u00e4ndern\" nicht gefunden");
            title = "Schrift \u00e4ndern";
        }
        fontChooser = new FontChooser(title, m_frame, true);
        
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Optionen")) == null) {
            System.out.println("Schluessel \"Optionen\" nicht gefunden");
            caption = "Optionen";
        }
        optionButton = new ImageButton(caption, DibEisa.getResource().getImage());
        optionButton.setBorderPainted(false);
        optionButton.setBackground(Color.white);
        optionButton.setBorder(new EmptyBorder(5, 0, 5, 10));
        optionButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        optionButton.setVisible(false);
        
        leftPanel.add(Box.createRigidArea(gap5));
        leftPanel.add(optionButton);
        
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Schriftart")) == null) {
            System.out.println("Schluessel \"Schriftart\" nicht gefunden");
            caption = "Schriftart";
        }
        fontButton = new JButton(caption);
        fontButton.setBorderPainted(false);
        fontButton.setBackground(Color.white);
        fontButton.setBorder(new EmptyBorder(5, 10, 5, 10));
        fontButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        fontButton.setVisible(false);
        fontButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fontChooser.pack();
                fontChooser.setVisible(true);
            }
        });
        
        leftPanel.add(Box.createRigidArea(gap5));
        leftPanel.add(fontButton);
        
        // The password button is created only when the property is exactly "1" after trimming.
        if (DibEisa.getResource().getProperties().getProperty("showPasswordDialog") != null &&
        	DibEisa.getResource().getProperties().getProperty("showPasswordDialog").trim().equals("1")) {
			createChangePasswordButton(leftPanel);
		}
		

		// The glue takes up extra height, pushing the knowledge buttons and the bottom bar toward
		// the end of the column.
		leftPanel.add(Box.createVerticalGlue());
		
        // Each label is either "text" or "offset,text". The offset picks the button type and the
        // indent; with more than two tokens, only the second is used as text.
        String[] labels = DibEisa.getResource().getknowledgeBaseLabels();
        knowledge = new JButton[labels.length];
        for (int k=0;k<labels.length;k++) {
            StringTokenizer tokenizer = new StringTokenizer(labels[k], ",");
            String label = "";
            int offset = 0;
            // With fewer than two tokens the whole entry is the text and the offset is 0. An empty
            // entry throws inside the try and yields an empty label.
            if (tokenizer.countTokens() < 2) {
                try {
                    label = tokenizer.nextToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // A non-numeric offset is logged and left at 0, and the second token still
                    // becomes the text. Example: "x,Info" gives an image button labelled "Info".
                    offset = Integer.parseInt(tokenizer.nextToken());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                label = tokenizer.nextToken();
            }
            // Offset 0 gives an image button; other offsets give a plain button indented offset×10
            // px. Example: "2,Info" indents by 20 px.
            if (offset == 0) {
                knowledge[k] = new ImageButton(label, DibEisa.getResource().getImage());
            } else {
                knowledge[k] = new JButton(label);
            }
            knowledge[k].setBackground(Color.white);
            knowledge[k].setBorder(new EmptyBorder(5, offset * 10, 5, 10));
            knowledge[k].setAlignmentX(Component.LEFT_ALIGNMENT);
            knowledge[k].setVisible(true);
            knowledge[k].addActionListener(new KnowledgeActionListener(k));
            
            leftPanel.add(knowledge[k]);
            // 5 px between knowledge buttons, and 15 px after the last one.
            if (k+1 < labels.length) {
				leftPanel.add(Box.createRigidArea(gap5));
			} else {
				leftPanel.add(Box.createRigidArea(gap15));
			}
		}
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBackground(Color.lightGray);
		
		// The mail icon's size, or 40x40 without it, is used for every button in the bottom bar.
		Dimension dim;
		
		if (DibEisa.getResource().getMailIcon() != null) {
			dim = new Dimension(DibEisa.getResource().getMailIcon().getIconWidth(), DibEisa.getResource().getMailIcon().getIconHeight());
		} else {
			dim = new Dimension(40, 40);
		}
		
		if (DibEisa.getResource().getMailIcon() != null) {
			mailButton = new JButton(DibEisa.getResource().getMailIcon());
		} else {
			mailButton = new JButton("M");
		}
		mailButton.setPreferredSize(dim);
		mailButton.setMaximumSize(dim);
        
		if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Mail")) == null) {
    			System.out.println("Schluessel \"Mail\" nicht gefunden");
    			caption = "Mail";
    		}
        mailButton.setToolTipText(caption);
        
        // Builds a new mail dialog on each click, places it by the usual rule against the bottom
        // bar, and clears it before showing.
        mailButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	String title;
            	if (DibEisa.m_TextSys == null || (title = (String)DibEisa.m_TextSys.get("Mail versenden")) == null) {
    					System.out.println("Schluessel \"Mail versenden\" nicht gefunden");
    					title = "Mail versenden";
    				}
            	mailDialog = new MailDialog(m_frame, title, false);
                
                int y = m_frame.getY() + buttonPanel.getY() + mailButton.getHeight() * 2 + mailDialog.getHeight() < DibEisa.getResource().getFrameSize().height ?
						 m_frame.getY() + buttonPanel.getY() + mailButton.getHeight() * 2 : DibEisa.getResource().getFrameSize().height-  mailDialog.getHeight() - 5;
				mailDialog.setLocation(m_frame.getX() + mailButton.getX() + mailButton.getWidth()/2, y);
                mailDialog.clear();
                mailDialog.setVisible(true);
            }
        });
		mailButton.setEnabled(false);
		// MailEnabled must be "1", case-insensitive after trimming; otherwise the button exists
		// but is never added.
		MailEnabledFlag = DibEisa.getResource().getProperties().getProperty("MailEnabled") != null && DibEisa.getResource().getProperties().getProperty("MailEnabled").trim().equalsIgnoreCase("1");
		if (MailEnabledFlag) {
			buttonPanel.add(mailButton);
		}
		
		if (DibEisa.getResource().getExcelIcon() != null) {
            austauschButton = new JButton(DibEisa.getResource().getExcelIcon());
        } else {
			austauschButton = new JButton("A");
		}
		austauschButton.setPreferredSize(dim);
		austauschButton.setMaximumSize(dim);
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Datenaustausch mit Excel")) == null) {
    			System.out.println("Schluessel \"Datenaustausch mit Excel\" nicht gefunden");
    			caption = "Datenaustausch mit Excel";
    		}
        austauschButton.setToolTipText(caption);
        
        austauschButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showExportDialog();
            }
        });
        austauschButton.setEnabled(false);
        buttonPanel.add(austauschButton);
        
        if (DibEisa.getResource().getPrintIcon() != null) {
            druckButton = new JButton(DibEisa.getResource().getPrintIcon());
        } else {
			druckButton = new JButton("D");
		}
		druckButton.setPreferredSize(dim);
		druckButton.setMaximumSize(dim);
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Drucken")) == null) {
    			System.out.println("Schluessel \"Drucken\" nicht gefunden");
    			caption = "Drucken";
    		}
        druckButton.setToolTipText(caption);
        
        // Shows the print pane with its defaults reset: table selected, chart unselected, print
        // dialog and complete info off.
        druckButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				if (bilddefPane != null) {
                    m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        			druckPane = bilddefPane.getTabPanel().getDruckPane();
        			druckPane.pack();
        			if (druckPane.getLocation().x == 0 && druckPane.getLocation().y == 0) {
        				int y = m_frame.getY() + buttonPanel.getY() + druckButton.getHeight() * 2 + druckPane.getHeight() < DibEisa.getResource().getFrameSize().height ?
        						 m_frame.getY() + buttonPanel.getY() + druckButton.getHeight() * 2 : DibEisa.getResource().getFrameSize().height -  druckPane.getHeight() - 5;
        				druckPane.setLocation(m_frame.getX() + druckButton.getX() + druckButton.getWidth()/2, y);
        			}
                    
                    // The chart checkbox is offered only when a chart exists and its pane is
                    // visible.
                    if (bilddefPane.getTabPanel().getChartTypePane() != null &&
                        bilddefPane.getTabPanel().getChartTypePane().getChartVarPane() != null &&
                        bilddefPane.getTabPanel().getChartTypePane().getChartVarPane().getChart() != null &&
                        bilddefPane.getTabPanel().getChartTypePane().getChartVarPane().getChartPane().isVisible()) {
                            druckPane.setCheckBoxGrafEnabled(true);
                    } else {
                        druckPane.setCheckBoxGrafEnabled(false);
                    }
                    druckPane.setCheckBoxGrafSelected(false);
        			druckPane.setCheckBoxTabSelected(true);
        			druckPane.setOKButtonEnabled(true);
					druckPane.setCheckBoxPrintDialogSelected(false);
        			druckPane.setCheckBoxCompleteInfoSelected(false);
                    druckPane.setVisible(true);
				}
                m_frame.setCursor(null);
        	}
        });
		druckButton.setEnabled(false);
		buttonPanel.add(druckButton);

        if (DibEisa.getResource().getHelpIcon() != null) {
            hilfeButton = new JButton(DibEisa.getResource().getHelpIcon());
        } else {
			hilfeButton = new JButton(UIManager.getIcon("OptionPane.questionIcon"));
		}
		hilfeButton.setPreferredSize(dim);
		hilfeButton.setMaximumSize(dim);
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Hilfe")) == null) {
    			System.out.println("Schluessel \"Hilfe\" nicht gefunden");
    			caption = "Hilfe";
    		}
        hilfeButton.setToolTipText(caption);
        
        // Opens the help index page; a malformed URL is only logged.
        hilfeButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
				try {
                    Help.showHelp("index.htm");
				} catch (MalformedURLException ex) {
					ex.printStackTrace();
				}
        	}
        });
		buttonPanel.add(hilfeButton);
        
        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		leftPanel.add(buttonPanel);
        
        if (DibEisa.m_TextSys == null) {
            caption = "Beenden";
        } else {
            caption = (String)DibEisa.m_TextSys.get("Beenden");
            if (caption == null) {
    			System.out.println("Schluessel \"Beenden\" nicht gefunden");
    			caption = "Beenden";
    		}
        }
        beenden = new ImageButton(caption, DibEisa.getResource().getImage());
        beenden.setBorderPainted(false);
        beenden.setBackground(Color.white);
        beenden.setBorder(new EmptyBorder(5, 0, 5, 10));
        beenden.setAlignmentX(Component.LEFT_ALIGNMENT);
        beenden.setVisible(true);
		beenden.addActionListener(new BeendenActionListener());
        
		leftPanel.add(Box.createRigidArea(gap15));
		leftPanel.add(beenden);
		
		leftPanel.add(Box.createRigidArea(gap5));
        
        sPane.getViewport().add(leftPanel);
        m_splitPane.setLeftComponent(sPane);
        
        // Special descriptions put the split pane beside the definition pane's content and a start
        // button, all in one horizontal box; otherwise the split pane fills the right side alone.
        if (DescriptController.getInstance().getCurrentDescript().isSpecial()) {
        	Box vertBox = Box.createVerticalBox();
        	Box vertBox2 = Box.createVerticalBox();
        	vertBox.add(m_splitTabGrafPane);
        	vertBox.add(Box.createGlue());
        	
        	dataPane.add(vertBox);
        	dataPane.add(Box.createHorizontalStrut(3));
        	dataPane.add(vertBox2);
        	vertBox2.add(bilddefPane.getContent());
        	vertBox2.add(Box.createVerticalStrut(3));
        	
        	JButton sButton = new JButton(bilddefPane.startAction);
        	sButton.setPreferredSize(new Dimension(100, 30));
        	sButton.setMaximumSize(new Dimension(100, 30));
        	sButton.setMinimumSize(new Dimension(100, 30));
        	vertBox2.add(sButton);
        	vertBox2.add(Box.createVerticalStrut(3));
        	vertBox2.add(sButton);
        	vertBox2.add(Box.createGlue());
        	
        	dataPane.setBackground(Color.white);
        	
        	m_splitPane.setRightComponent(dataPane);
        } else {
            m_splitPane.setRightComponent(m_splitTabGrafPane);
        }
        add(m_splitPane);
        
        // The panel installs itself in the frame and packs it, so building an AppPanel also lays
        // out the frame.
        m_frame.getContentPane().add(this);
        m_frame.pack();
        
        // Closing or closed frame events free the definition pane's resources.
        m_frame.addWindowListener (new WindowAdapter () {
            public void windowClosed(WindowEvent e) {
            	dispose();
            }
            public void windowClosing(WindowEvent e) {
            	dispose();
            }
            
            // This dispose belongs to the adapter and shadows AppPanel.dispose. It does not hide
            // the frame or reset the description's choice element table, unlike the outer method.
            public void dispose() {
                if (bilddefPane != null) {
                    if (bilddefPane.getTabPanel() != null && bilddefPane.getTabPanel().getWorkTreeBuilder() != null) {
                        bilddefPane.getTabPanel().getWorkTreeBuilder().dispose();
                    }
                    if (bilddefPane.getChoiceTree() != null) {
                        bilddefPane.getChoiceTree().dispose();
                    }
                    bilddefPane.removePanes();
                    bilddefPane = null;
                }
            }
        });
		
		appPanelInstance = this;
    }
	
	/**
	 * Acts on the filterPane field, which stays null until a filter pane was fetched once.
	 */
	public void removeFilter() {
		if (filterPane != null) {
			filterPane.removeFilter();
		}
	}
	
	/**
	 * Builds a new export dialog on each call and centres it on the frame.
	 */
	public void showExportDialog() {
        String title;
        
		if (DibEisa.m_TextSys == null || (title = (String)DibEisa.m_TextSys.get("Export")) == null) {
    			System.out.println("Schluessel \"Export\" nicht gefunden");
    			title = "Export Auswahl";
    		}
		exportDialog = new ExportDialog(m_frame, title, false);
		exportDialog.setLocationRelativeTo(m_frame);
		exportDialog.setVisible(true);
	}
    
	/**
	 * The password button starts hidden, and the show and reset workers do not touch it.
	 */
	private void createChangePasswordButton(JPanel leftPanel) {
        String caption;
        
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Password \u00e4ndern")) == null) {
            System.out.println("Schluessel \"Password \u00e4ndern\" nicht gefunden");
            caption = "Passwort \u00e4ndern";
        }

        passWD = new JButton(caption);
        passWD.setBorderPainted(false);
        passWD.setBackground(Color.white);
        passWD.setVisible(false);
        passWD.setBorder(new EmptyBorder(5, 10, 5, 10));
        passWD.setAlignmentX(Component.LEFT_ALIGNMENT);
        passWD.addActionListener(new PasswordChangeActionListener());

        leftPanel.add(passWD);
	}
	
	/**
	 * Starts hidden and disabled; ButtonSwingWorker and ResetButtonsSwingWorker switch it.
	 */
	private void createFilterButton(JPanel leftPanel) {
        String caption;
        
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Ergebnis filtern")) == null) {
            System.out.println("Schluessel \"Ergebnis filtern\" nicht gefunden");
            caption = "Ergebnis filtern";
        }
        
        filterButton = new JButton(caption);
        filterButton.setBorderPainted(false);
        filterButton.setBackground(Color.white);
        filterButton.setEnabled(false);
        filterButton.setVisible(false);
        filterButton.setBorder(new EmptyBorder(5, 10, 5, 10));
        filterButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        filterButton.addActionListener(new FilterActionListener());
        
        leftPanel.add(filterButton);
	}

	/**
	 * Starts hidden; it is shown when the filter pane reports a filter in use.
	 */
	private void createRemoveFilterButton(JPanel leftPanel) {
        String caption;
        
        if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("Filter entfernen")) == null) {
            System.out.println("Schluessel \"Filter entfernen\" nicht gefunden");
			caption = "Filter entfernen";
        }
        
        removeFilter = new JButton(caption);
        removeFilter.setBorderPainted(false);
        removeFilter.setBackground(Color.white);
        removeFilter.setVisible(false);
        removeFilter.setBorder(new EmptyBorder(5, 10, 5, 10));
        removeFilter.setAlignmentX(Component.LEFT_ALIGNMENT);
        removeFilter.addActionListener(new RemoveFilterActionListener());
        
        leftPanel.add(removeFilter);
	}
	
	/**
	 * Places the definition pane near the bilddef button on first use, then shows it from a new
	 * thread.
	 */
	public void showBildDefinitionPanel() {
        m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		if (bilddefPane != null) {
			bilddefPane.pack();
			if (bilddefPane.getLocation().x == 0 && bilddefPane.getLocation().y == 0) {
				int y = m_frame.getY() + bilddef.getY() + bilddef.getHeight() * 2 + bilddefPane.getHeight() < DibEisa.getResource().getFrameSize().height ?
						 m_frame.getY() + bilddef.getY() + bilddef.getHeight() * 2 : DibEisa.getResource().getFrameSize().height -  bilddefPane.getHeight() - 5;
				bilddefPane.setLocation(m_frame.getX() + bilddef.getX() + bilddef.getWidth()/2, y);
			}
            // showButtons runs on this thread only after setVisible(true) returns.
            new Thread() {
                public void run() {
                    bilddefPane.setVisible(true);
                    showButtons();
                }
            }.start();
		}
	}
	
	/**
	 * Starts a ResetButtonsSwingWorker.
	 */
	public void resetButtons() {
		System.out.println("resetting buttons");
        ResetButtonsSwingWorker buttonSwingWorker = new ResetButtonsSwingWorker();
        buttonSwingWorker.start();
	}
	
	/**
	 * Starts a ButtonSwingWorker with enabled true; visibility comes from bilddefPane.isStart().
	 */
	public void showButtons() {
		System.out.println("showing buttons");
        ButtonSwingWorker buttonSwingWorker = new ButtonSwingWorker(true);
		buttonSwingWorker.start();
	}
	
	/**
	 * Restores a saved report from the State singleton: selections, ordering, drill events, time,
	 * view and filters, then either opens the definition pane or starts the report.
	 */
	public void applyApplicationState() {
		bilddefPane.setChoiceTreeSelection(State.getInstance().getTreeSelections());
		bilddefPane.setChoiceTreeSelectionRows(State.getInstance().getTreeSelectionIndices());

		bilddefPane.setDListSelection(State.getInstance().getDListSelection());
		bilddefPane.setDListSelectedIndices(State.getInstance().getDListSelectionIndices());

		bilddefPane.setTListSelection(State.getInstance().getTListSelections());
		bilddefPane.setTListSelectedIndices(State.getInstance().getTListSelectionIndices());         

		bilddefPane.setOrdering(State.getInstance().getOrdering());
		bilddefPane.setDrillEvents(State.getInstance().getDrillEvents());
                
        // With keep-report-time enabled, the stored time applies only when the report pane's
        // keep-time option is set; otherwise it always applies.
        if (DibEisa.getResource().isKeepReportTimeEnabled()) {
            if (BilddefinitionPane.getInstance().getReportPane().getKeepTime()) {
                bilddefPane.setTime(State.getInstance().getTime());
            }
        } else {
            bilddefPane.setTime(State.getInstance().getTime());
        }
       
        // A report without a view is marked as a user-defined selection, and the current bdef
        // becomes null.
        if (State.getInstance().getView() == null) {
            BilddefinitionPane.setUserDefinedSelection(true);
        }
		DescriptController.getInstance().getCurrentDescript().setCurrentBdef(State.getInstance().getView());
		setFrameTitle();
		if (State.getInstance().getView() != null) {
            DescriptController.getInstance().getCurrentDescript().setInitialBdef(State.getInstance().getView());
        }
		// The title is rebuilt with the selected report's name, which is used only when no bdef is
		// current.
		setFrameTitle((String)BilddefinitionPane.getInstance().getReportPane().getFileList().getSelectedValue());
		
		bilddefPane.setSettingsFromReport(true);
        
        String easyFilterFormula = State.getInstance().getEasyFilterFormula();
        if (easyFilterFormula != null && easyFilterFormula.length() > 0) {
            bilddefPane.getEasyFilterPane().setFilterFormula(easyFilterFormula);
        }
        
        String filterFormula = State.getInstance().getFilterFormula();
        if (filterFormula != null && filterFormula.length() > 0 && bilddefPane.getTabPanel() != null) {
            bilddefPane.getTabPanel().getFilterPane().setFilterFormula(filterFormula);
        }

        TabPanel tabPanel = (TabPanel)BilddefinitionPane.getInstance().getTabPanel();
        if (tabPanel != null && tabPanel.getColoredTablePane() != null) {
            tabPanel.getColoredTablePane().setupLabel();
        }
        
		// The TabPanel's static initial values are set ahead of the start call below.
		TabPanel.setInitialialCalcVars(State.getInstance().getNewVars());
		TabPanel.setInitialSelection(State.getInstance().getVarListSelectionIndices());
        
        TabPanel.setInitialOrdering(State.getInstance().getOrdering());
        TabPanel.setInitialFilterFormula(State.getInstance().getFilterFormula());

        // Saved direct user input is handed back to the application only when there is some.
        List userInput = State.getInstance().getUserInput();
        
        if (userInput != null && userInput.size() > 0) {
            ApplicationController.getInstance().getApplication().rememberDirectUserInput(userInput);
        }
        
        // If the report pane asks for changes, the definition pane opens; otherwise the report
        // starts directly and the start flag is set.
        if (BilddefinitionPane.getInstance().getReportPane().getChangeReport()) {
            showBildDefinitionPanel();
        } else {
            bilddefPane.start(false, true);
            bilddefPane.setStart(true);
        }
        
        // Switches the button to time drill when the definition pane says the restored state needs
        // it.
        if (bilddefPane.willChangeToTimeDrill()) {
			setDrillType(ZEIT_DRILL);
        }
    }
    
    /**
     * Captures the current settings via storeSettings and writes them back as the TabPanel's
     * initial values; nothing happens if capture fails.
     */
    public void applyCurrentSettings() {

        Report settings = storeSettings();

        if (settings != null) {
            bilddefPane.setOrdering(settings.getOrdering());
            
            if (settings.getView() == null) {
                BilddefinitionPane.setUserDefinedSelection(true);
            }
            DescriptController.getInstance().getCurrentDescript().setCurrentBdef(settings.getView());
            setFrameTitle();
            if (settings.getView() != null) {
                DescriptController.getInstance().getCurrentDescript().setInitialBdef(settings.getView());
            }

            String filterFormula = settings.getFilterFormula();
            if (filterFormula != null && filterFormula.length() > 0 && bilddefPane.getTabPanel() != null) {
                System.out.println("SETTING FILTER: " + filterFormula);
                bilddefPane.getTabPanel().getFilterPane().setFilterFormula(filterFormula);
            }

            TabPanel tabPanel = (TabPanel)BilddefinitionPane.getInstance().getTabPanel();
            if (tabPanel != null && tabPanel.getColoredTablePane() != null) {
                tabPanel.getColoredTablePane().setupLabel();
            }

            TabPanel.setInitialialCalcVars(settings.getNewVariables());
            TabPanel.setInitialSelection(settings.getVarListSelectionIndices());

            TabPanel.setInitialOrdering(settings.getOrdering());
            TabPanel.setInitialFilterFormula(settings.getFilterFormula());

        }
    }
    
    /**
     * Like restoreSettings, but each step has its own try, so one failing step does not stop the
     * ones after it.
     */
    public void restoreSettingsIgnoreErrors(Report settings) {
        
        if (settings != null) {
            try { bilddefPane.setOrdering(settings.getOrdering()); } catch (Exception e) {}
            
            if (settings.getView() == null) {
                try { BilddefinitionPane.setUserDefinedSelection(true); } catch (Exception e) {}
            }
            try { DescriptController.getInstance().getCurrentDescript().setCurrentBdef(settings.getView()); } catch (Exception e) {}
            try { setFrameTitle(); } catch (Exception e) {}
            if (settings.getView() != null) {
                try { DescriptController.getInstance().getCurrentDescript().setInitialBdef(settings.getView()); } catch (Exception e) {}
            }

            try {
                String filterFormula = settings.getFilterFormula();
                if (filterFormula != null && filterFormula.length() > 0 && bilddefPane.getTabPanel() != null) {
                    System.out.println("SETTING FILTER: " + filterFormula);
                    bilddefPane.getTabPanel().getFilterPane().setFilterFormula(filterFormula);
                }
            } catch (Exception e) {}

            try {
                TabPanel tabPanel = (TabPanel)BilddefinitionPane.getInstance().getTabPanel();
                if (tabPanel != null && tabPanel.getColoredTablePane() != null) {
                    tabPanel.getColoredTablePane().setupLabel();
                }
            } catch (Exception e) {}

            try { VariableController.getInstance().addCalculatedVariableList(settings.getNewVariables()); } catch (Exception e) {}
            try { VariableController.getInstance().setSelectedIndices(settings.getVarListSelectionIndices()); } catch (Exception e) {}

            try {
                if (filterPane != null) {
                    filterPane.setFilterFormula(settings.getFilterFormula());
                }
            } catch (Exception e) {}
        }
    }
    
    /**
     * Writes a report's ordering, view, filter and variables into the live panes and controllers;
     * the first exception stops the rest.
     */
    public void restoreSettings(Report settings) {
        
        if (settings != null) {
            bilddefPane.setOrdering(settings.getOrdering());
            
            if (settings.getView() == null) {
                BilddefinitionPane.setUserDefinedSelection(true);
            }
            DescriptController.getInstance().getCurrentDescript().setCurrentBdef(settings.getView());
            setFrameTitle();
            if (settings.getView() != null) {
                DescriptController.getInstance().getCurrentDescript().setInitialBdef(settings.getView());
            }

            String filterFormula = settings.getFilterFormula();
            if (filterFormula != null && filterFormula.length() > 0 && bilddefPane.getTabPanel() != null) {
                System.out.println("SETTING FILTER: " + filterFormula);
                bilddefPane.getTabPanel().getFilterPane().setFilterFormula(filterFormula);
            }

            TabPanel tabPanel = (TabPanel)BilddefinitionPane.getInstance().getTabPanel();
            if (tabPanel != null && tabPanel.getColoredTablePane() != null) {
                tabPanel.getColoredTablePane().setupLabel();
            }

            // Calculated variables go straight to the VariableController here, not through the
            // TabPanel statics.
            VariableController.getInstance().addCalculatedVariableList(settings.getNewVariables());
            System.out.println("NEW VARS: " + settings.getNewVariables());
            VariableController.getInstance().setSelectedIndices(settings.getVarListSelectionIndices());

            if (filterPane != null) {
                filterPane.setFilterFormula(settings.getFilterFormula());
            }
        }
    }
    
    /**
     * Snapshots the current view, variable selection, calculated variables, ordering, filter,
     * drill events and time into a new report; any exception gives null.
     */
    private Report storeSettings() {
        try {
            MutableReport report = new DefaultReport();
            DescriptTableEntry currentBdef = DescriptController.getInstance().getCurrentDescript().getCurrentBdef();
            report.setView(currentBdef == null ? null : currentBdef.getVarname());

            int[] indices = VariableController.getInstance().getSelectedIndices();
            report.setVarListSelectionIndices(indices);
            
            List calculatedVariables = VariableController.getInstance().getCalculatedVariables();
            // The calculated variables are copied into a new list, so later changes in the
            // controller do not reach the report.
            report.setNewVars(new ArrayList(calculatedVariables));
            
            WorkTreeBuilder wtb = WorkTreeBuilder.getInstance();
            if (wtb != null) {
                WorkTab workTab = wtb.getWorkTab();
                if (workTab != null) {
                    TableEntry sortingVar = workTab.getSortingVar();
                    // Ordering is set only when a sorting variable exists; the filter only when
                    // the filter pane has a filter.
                    if (sortingVar != null) {
                        boolean ascending = workTab.isAscending();
                        report.setOrdering(new Ordering(sortingVar.getVarname(), ascending));
                    }
                
                    if (filterPane != null && filterPane.getFilter() != null) {
                        Filter filter = filterPane.getFilter();
                        String canonicalForm = filter.getCanonicalForm();
                        System.out.println(canonicalForm);
                        report.setFilterFormula(canonicalForm);
                    }
                }
            }
            WorkDatasourceManagerBundle wdmBundle = WorkDatasourceManagerBundle.getInstance();
            if (wdmBundle != null) {
                report.setDrillEvents(WorkDatasourceManagerBundle.getInstance().getDrillEvents());
                // The time comes from the statement of the current data source's table.
                report.setTime(((WorkSelectStmt)((WorkDatasource)WorkDatasourceManagerBundle.getInstance().getActualManager().getCurrentDatasource()).getTable().getStmt()).getTime());
            }
            return report;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Writes the current selections, variables, filter, drill state, view and call strings into
     * the State singleton.
     */
    public void refreshApplicationState(boolean createJeisaoutCall) throws SyntaxException {
        State state = State.getInstance();
        
        List userInput = ApplicationController.getInstance().getApplication().recallDirectUserInput();
        
        // Stored only when there is input, so an earlier value in State survives an empty recall.
        if (userInput != null && userInput.size() > 0) {
            state.setUserInput(userInput);
        }

        state.setTreeSelection(Arrays.asList(bilddefPane.getUserSelection()));
        state.setTreeSelectionIndices(bilddefPane.getChoiceTree().getSelectionRows());
        state.setDListSelection(bilddefPane.getDListSelection());
        state.setTListSelections(bilddefPane.getTListSelection());
        state.setDListSelectedIndices(bilddefPane.getSelectedDrillIndices());
        state.setTListSelectedIndices(bilddefPane.getSelectedTransIndices());
        
        state.setNewVariables(VariableController.getInstance().getCalculatedVariables());
        state.setEasyFilterFormula(bilddefPane.getEasyFilterPane().getFilter().getCanonicalForm());
        
        WorkDatasourceManagerBundle wdmBundle = WorkDatasourceManagerBundle.getInstance();
        if (wdmBundle != null) {
            state.setDrillEvents(WorkDatasourceManagerBundle.getInstance().getDrillEvents());
            state.setTime(((WorkSelectStmt)((WorkDatasource)WorkDatasourceManagerBundle.getInstance().getActualManager().getCurrentDatasource()).getTable().getStmt()).getTime());
        }        
        
        TabPanel tabPanel = bilddefPane.getTabPanel();
        if (tabPanel != null) {
            state.setVarListSelectedIndices(VariableController.getInstance().getSelectedIndices());
            TableEntry orderingVar = WorkTableModelManager.getInstance().getWorkTableModel().getOrderingVar();
            // The ordering variable may be null; the direction still comes from the sort pane.
            state.setOrdering(new Ordering(orderingVar == null ? null : orderingVar.getVarname(), tabPanel.getSortPane().sortingIsAscending()));
            state.setFilterFormula(tabPanel.getFilterPane().getFilter().getCanonicalForm());
            
            DescriptTableEntry currentBdef = DescriptController.getInstance().getCurrentDescript().getCurrentBdef();
            
            state.setView(currentBdef == null ? null : currentBdef.getVarname());
            if (tabPanel.getColoredTablePane() != null) {
                tabPanel.getColoredTablePane().setupLabel();
            }
        }
        
        // Fixed values: schedule "N", type "html", report id -1.
        state.setSchedule("N");
        state.setType("html");
        state.setReportId(-1);
        
        state.setJparamsCall(getJparamsCall());
        // The stored macro is built for "html" only when asked; otherwise it is cleared to null.
        if (createJeisaoutCall) {
            state.setJeisaoutCall(createJeisaoutCall("html"));
        } else {
            state.setJeisaoutCall(null);
        }
    }
    
    public boolean hasOwnReports() {
        // True when the report pane's list model holds at least one entry.
        return !((DefaultListModel)bilddefPane.getReportPane().getFileList().getModel()).isEmpty();
    }
    
    /**
     * Shows the report pane and acts on the chosen operation: id 1 applies the report's state on a
     * background thread, all other ids open the definition pane.
     */
    public void showOwnReportsPanel() {
        FilePane reportPane = BilddefinitionPane.getInstance().getReportPane();
        if (reportPane != null) {
            reportPane.pack();
            System.out.println("SIZE = " + reportPane.centerPanel.getSize());
            if (reportPane.getLocation().x == 0 && reportPane.getLocation().y == 0) {
                int y = m_frame.getY() + bilddef.getY() + bilddef.getHeight() * 2 + reportPane.getHeight() < DibEisa.getResource().getFrameSize().height ?
                m_frame.getY() + bilddef.getY() + bilddef.getHeight() * 2 : DibEisa.getResource().getFrameSize().height -  reportPane.getHeight() - 5;
                reportPane.setLocation(m_frame.getX() + bilddef.getX() + bilddef.getWidth()/2, y);
            }
            reportPane.setVisible(true);
            FilePane.Operation operation = reportPane.getOperation();
            switch (operation.getOperationId()) {
                case 0 :
                    showBildDefinitionPanel();
                    break;
                    
                case 1 :
                    m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    removeButtons();
                    new Thread() {
                        public void run() {
                            try {
                                applyApplicationState();
                            } finally {
                                showButtons();
                            }
                        }
                    }.start();
                    break;
                    
                case 2 :
                    showBildDefinitionPanel();
                    break;
                    
                case 3 :
                    showBildDefinitionPanel();
                    break;
                
                default :
                    showBildDefinitionPanel();
            }
        }
    }
    
    public static AppPanel getInstance() {
        return appPanelInstance;
    }
    
    public int getMaxDrillDepth() {
        return bilddefPane.getMaxDrillDepth();
    }
    
    public FontChooser getFontChooser() {
        return fontChooser;
    }
    
    /**
     * True while the drill-type button is in time-drill mode.
     */
    public boolean isTimeDrillSelected() {
    	return (drillType == ZEIT_DRILL);
	}
	
	/**
	 * Sets the drill mode and relabels the drill-type button with the other mode. Time drill hides
	 * zeitraeume; product drill shows and enables it.
	 */
	private void setDrillType(int type) {
		if (type == PRODUKT_DRILL) {
			drillType = PRODUKT_DRILL;
			String caption;
			if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("ZeitDrill")) == null) {
				System.out.println("Schluessel \"ZeitDrill\" nicht gefunden");
				caption = "Zeit-Drill";
			}
			zeitraeume.setVisible(true);
			zeitraeume.setEnabled(true);
			drillTypeButton.setText(caption);
		} else {
			drillType = ZEIT_DRILL;
			String caption;
			if (DibEisa.m_TextSys == null || (caption = (String)DibEisa.m_TextSys.get("ProduktDrill")) == null) {
				System.out.println("Schluessel \"ProduktDrill\" nicht gefunden");
				caption = "Produkt-Drill";
			}
			zeitraeume.setVisible(false);
			drillTypeButton.setText(caption);
		}
	}
	
	/**
	 * Does nothing until the display pane has been fetched once.
	 */
	public void removeFilterPanel() {
	    if (anzeigePane != null) {
	        anzeigePane.removeFilterFormulaPanel();
	    }
	}
	
    /**
     * Title is the initial title, " : ", the bdef label or the user-defined text, and " - " plus
     * the filtered text while a filter is used. Example: "Title : benutzerdefiniert - gefiltert".
     */
    public void setFrameTitle() {
        StringBuffer buf = new StringBuffer(initialFrameTitle);
        buf.append(" : ");
        DescriptTableEntry currentBdef = DescriptController.getInstance().getCurrentDescript().getCurrentBdef();
        if (currentBdef == null) {
            buf.append(strUserDefined);
        } else {
            currentBdef = DescriptController.getInstance().getCurrentDescript().getCurrentBdef();
            buf.append(currentBdef.getLabel());
        }
        if (bilddefPane.getTabPanel() != null && bilddefPane.getTabPanel().getFilterPane() != null && bilddefPane.getTabPanel().getFilterPane().isFilterUsed()) {
            buf.append(" - ");
            buf.append(strFiltered);
        }
        m_frame.setTitle(buf.toString());
    }
    
    /**
     * Same as setFrameTitle(), except the given name replaces the user-defined text when no bdef
     * is current; a null name appends the text "null".
     */
    private void setFrameTitle(String bild) {
        StringBuffer buf = new StringBuffer(initialFrameTitle);
        buf.append(" : ");
        DescriptTableEntry currentBdef = DescriptController.getInstance().getCurrentDescript().getCurrentBdef();
        if (currentBdef == null) {
            buf.append(bild);
        } else {
            currentBdef = DescriptController.getInstance().getCurrentDescript().getCurrentBdef();
            buf.append(currentBdef.getLabel());
        }
        if (bilddefPane.getTabPanel() != null && bilddefPane.getTabPanel().getFilterPane() != null && bilddefPane.getTabPanel().getFilterPane().isFilterUsed()) {
            buf.append(" - ");
            buf.append(strFiltered);
        }
        m_frame.setTitle(buf.toString());
    }
    
    public void setInitialFrameTitle(String title) {
        initialFrameTitle = title;
    }

    /**
     * Returns the stored size only while the chart type pane uses a separate frame, otherwise
     * null.
     */
    public Dimension getGraficFrameSize() {
        if (chartTypePane != null && chartTypePane.graficFrameUsed()) {
            return graphicFrameSize;
        } else {
            return null;
        }
    }

    public void setGraficFrameSize(Dimension d) {
        graphicFrameSize = d;
    }
    
    /**
     * Frees the definition pane's resources, resets the description's choice element table, and
     * hides and disposes the frame.
     */
    public void dispose() {
            if (bilddefPane != null) {
				if (bilddefPane.getTabPanel() != null && bilddefPane.getTabPanel().getWorkTreeBuilder() != null) {
					bilddefPane.getTabPanel().getWorkTreeBuilder().dispose();
				}
				if (bilddefPane.getChoiceTree() != null) {
					bilddefPane.getChoiceTree().dispose();
				}
                bilddefPane.removePanes();
				bilddefPane = null;
			}
            
            DescriptController.getInstance().getCurrentDescript().resetChoiceElementHashTable();
            m_frame.setVisible(false);
            m_frame.dispose();
    }

    /**
     * Always true, so the font parameters are always appended to the macro.
     */
    private final boolean useStyles = true;

    /**
     * Builds the macro without mail fields or a row subset.
     */
    public String createJeisaoutCall(String type) {
        return createJeisaoutCall("", "", "", "", type, null);
    }

    /**
     * Builds the comma-separated %jeisaout(...); call. Parameters in order: type, table, library,
     * level, drill conditions, filter, time condition, drill variable, variables, formulas,
     * labels, decimal flags, drill path, selection, labels, mail fields, bdef, sort, rows, font,
     * anw and user.
     */
    private String createJeisaoutCall(String to, String cc, String subject, String mail, String type, TableEntry[] selectedRows) {
        String paramDelim = ", ";
        int idx;
        DefaultWorkDatasourceManager manager = (DefaultWorkDatasourceManager)WorkDatasourceManagerBundle.getInstance().getActualManager();
        StringBuffer macro = new StringBuffer("%jeisaout(");
        macro.append(type);
        macro.append(paramDelim);
        // Only the part after the first dot is used. Example: "LIB.TAB" gives "TAB"; a name
        // without a dot is used whole, since indexOf returns -1.
        String datei = ((WorkDatasource)manager.getCurrentDatasource()).getTable().getStmt().getTabName();
        idx = datei.indexOf(".");
        macro.append(datei.substring(idx + 1));
        macro.append(paramDelim);
        macro.append(DibEisa.getLibName().toUpperCase());
        macro.append(paramDelim);
        // Level is the manager's level plus one. Example: getLevel() 2 gives 3 normally, while a
        // time-drill child source passes 2.
        int level = manager.getLevel() + 1;
        if (manager.getCurrentDatasource() instanceof TimeDrillChildDatasource) {
            macro.append(level - 1);
        } else {
            macro.append(level);
        }
        macro.append(paramDelim);
        String[] drillNames = manager.getDrillVariables();
        StringBuffer buf = new StringBuffer();
        String[] drillValues = ((WorkSelectStmt)((WorkDatasource)manager.getCurrentDatasource()).getTable().getStmt()).getDrillValues();
        // Writes one " and NAME = VALUE" clause per drill step above the current one. Example:
        // level 3, names A and B, values "x" and "5", with B formatted NUM, gives " and A = 'x'
        // and B = 5". Character values are quoted, with embedded single quotes doubled. drillNames and drillValues must hold
        // at least level - 1 entries.
        for (int i = 0; i < level - 1; i++) {
            buf.append(" and ");
            buf.append(drillNames[i]);
            buf.append(" = ");
            String format = DescriptController.getInstance().getCurrentDescript().getDrillFormat(drillNames[i].toUpperCase());
            if (format != null && format.equalsIgnoreCase("NUM")) {
                // An empty numeric drill value is written as ".".
                if (drillValues[i].trim().equals("")) {
                    buf.append(".");
                } else {
                    buf.append(drillValues[i]);
                }
            } else {
                buf.append("'");
                buf.append(drillValues[i].replaceAll("'", "''"));
                buf.append("'");
            }
        }
        macro.append(buf.toString());
        macro.append(paramDelim);
        macro.append("%bquote(");
        
        String canForm = null;
        
        // The filter is parsed again from its canonical form and written in the formatter's syntax
        // inside %bquote(). If parsing fails, the error is logged and the argument stays an empty
        // %bquote(). The call is then built without the filter. The filter pane is the current
        // table's, also when the filter dialog was never opened for it.
        try {
            filterPane = bilddefPane.getTabPanel().getFilterPane();
            if (filterPane != null) {
                canForm = filterPane.getFilter().getCanonicalForm();
                if (canForm != null && canForm.length() > 0) {
                    Formula formula = DefaultFilter.parser.parse(canForm);
                    String formattedFormula = DefaultFormatter.getInstance().format(formula);
                    macro.append(formattedFormula);
                }
            }
        } catch (SyntaxException e) {
            System.out.println("could not parse filter formula " + canForm);
            e.printStackTrace();
        }
        
        macro.append(")");
        macro.append(paramDelim);
        
        // Example condition: "KEYNAME EQ 2020" when a time exists and the source is not a
        // time-drill child; otherwise the parameter is empty.
        if (!(manager.getCurrentDatasource() instanceof TimeDrillChildDatasource) && DescriptController.getInstance().getCurrentDescript().getTime() != null) {
            if (timePane == null) {
                timePane = bilddefPane.getTabPanel().getTimePane();
            }
            macro.append(DescriptController.getInstance().getCurrentDescript().getTime().getKeyName().toUpperCase() + " EQ " + WorkTableModelManager.getInstance().getSelectedTime());
        }
        macro.append(paramDelim);
        // The variable drilled into next: drillNames[level - 1], or the time variable's name in
        // upper case for a time-drill child.
        if (!(manager.getCurrentDatasource() instanceof TimeDrillChildDatasource)) {
            macro.append(drillNames[level - 1]);
        } else {
            macro.append(DescriptController.getInstance().getCurrentDescript().getTime().getVarname().toUpperCase());
        }
        macro.append(paramDelim);
        // here come the selected variables
        StringBuffer vars = new StringBuffer();
        Iterator selIter = VariableController.getInstance().getSelectedVariables().iterator();
        while (selIter.hasNext()) {
            TableEntry entry = (TableEntry)selIter.next();
            vars.append(entry.getVarname());
            vars.append(" ");
        }
        macro.append(vars.toString());
        macro.append(paramDelim);
        // Each calculated variable becomes "NAME = tok tok ", joined by "#". Boolean items in a
        // formula are not written; they become decimal flags, "N" for true and "J" for false.
        macro.append("%str(");
        Vector decimalDescript = new Vector();
        if (VariableController.getInstance().getCalculatedVariables() != null) {
            Iterator varIter = VariableController.getInstance().getCalculatedVariables().iterator();
            while (varIter.hasNext()) {
                CalculatedTableEntry nv = (CalculatedTableEntry)varIter.next();
                macro.append(nv.getVarname());
                macro.append(" = ");
                Iterator formulaIter = nv.getFormula().iterator();
                while (formulaIter.hasNext()) {
                    Object obj = formulaIter.next();
                    if (obj instanceof String) {
                        macro.append((String)obj);
                        macro.append(" ");
                    } else {
                        if (((Boolean)obj).booleanValue()) {
                            decimalDescript.addElement("N");
                        } else {
                            decimalDescript.addElement("J");
                        }
                    }
                }
                if (varIter.hasNext()) {
                    macro.append("#");
                }
            }
        }
        macro.append("), ");
        // The calculated variables' labels, each quoted by macroQuote and joined by "#".
        macro.append("%str(");
        if (VariableController.getInstance().getCalculatedVariables() != null) {
            Iterator varIter = VariableController.getInstance().getCalculatedVariables().iterator();
            while (varIter.hasNext()) {
                CalculatedTableEntry nv = (CalculatedTableEntry)varIter.next();
                macro.append(macroQuote(nv.getLabel()));
                if (varIter.hasNext()) {
                    macro.append("#");
                }
            }
        }
        macro.append(")");
        macro.append(paramDelim);
        // Flags of all variables in formula order, joined by "#". Example: true then false gives
        // "N#J".
        if (VariableController.getInstance().getCalculatedVariables() != null) {
            Enumeration en = decimalDescript.elements();
            while (en.hasMoreElements()) {
                macro.append((String)en.nextElement());
                if (en.hasMoreElements()) {
                    macro.append("#");
                }
            }
        }
        macro.append(paramDelim);
        macro.append("%str(");
        // The drill path is escaped with macroMark inside %str().
        macro.append(macroMark(manager.getDrillPath()));
        macro.append(")");
        // The user's choices are sorted so that elements of the same base come together, then
        // written as one "Auswahl > base: labels" group per base.
        TableEntry[] userSelection = BilddefinitionPane.getInstance().getUserSelection();
        ArrayList sortedUserSelection = new ArrayList(Arrays.asList(userSelection));
        Collections.sort(sortedUserSelection, ChoiceElementComparator.getInstance());
        StringBuffer strBuf = new StringBuffer();
        ChoiceElement choiceElement;
        String currentBase = null;
        Iterator userSelIter = sortedUserSelection.iterator();
        while (userSelIter.hasNext()) {
            choiceElement = (ChoiceElement)userSelIter.next();
            // A group starts whenever the element's file name differs from the previous group's
            // base file name; groups after the first are preceded by "#".
            if (!(choiceElement.getFileName().equals(currentBase))) {
                if (currentBase != null) {
                    strBuf.append("#");
                }
                strBuf.append("Auswahl > ");
                currentBase = choiceElement.getBase().getFileName();
                strBuf.append(choiceElement.getBase().getLabel());
                strBuf.append(": ");
            }
            strBuf.append(choiceElement.getLabel());
            strBuf.append(" ");
        }
        macro.append(paramDelim);
        macro.append("%bquote(");
        macro.append(strBuf.toString());
        macro.append(")");
		macro.append(paramDelim);
        macro.append(DibEisa.getApp().getLabel());
        macro.append(paramDelim);
        // The bdef label, or the user-defined text when none is current.
        DescriptTableEntry currentBdef = DescriptController.getInstance().getCurrentDescript().getCurrentBdef();
        if (currentBdef == null) {
            macro.append(strUserDefined);
        } else {
            currentBdef = DescriptController.getInstance().getCurrentDescript().getCurrentBdef();
            macro.append(currentBdef.getLabel());
        }
        macro.append(paramDelim);
        // Mail fields are quoted; for plain exports they are empty strings, which give "%nrstr()".
        macro.append(macroQuote(to));
        macro.append(paramDelim);
        macro.append(macroQuote(cc));
        macro.append(paramDelim);
        macro.append(macroQuote(subject));
        macro.append(paramDelim);
        macro.append(macroQuote(mail));
        macro.append(paramDelim);
		
		// The bdef varname is written only when the trans list has a selection, falling back to
		// the bdef from construction time.
		List tListSelection = bilddefPane.getTListSelection();
		if (tListSelection != null && !(tListSelection.isEmpty())) {
	        if (currentBdef == null) {
				macro.append(_lastBildDef.getVarname());
			} else {
				macro.append(currentBdef.getVarname());
			}
		}
		macro.append(paramDelim);
		
        // Example: sorting by VAR ascending gives "VAR#A"; with no sorting variable the parameter
        // is empty.
        TableSorter ts = WorkTableModelManager.getInstance().getTableSorter();
        if (ts.getSortingVar() != null) {
            macro.append(ts.getSortingVar().getVarname());
            macro.append("#");
            macro.append(ts.isAscending() ? "A" : "D");
        }
        
        // At most the first 500 row labels go into sel, each in single quotes, while selcount
        // gives the full count. Example: 620 rows give 500 labels and selcount=620.
        if (selectedRows != null) {
            int len = selectedRows.length > 500 ? 500 : selectedRows.length;
            StringBuffer buff = new StringBuffer("");
            for (int i = 0; i < len; i++) {
                if (i > 0) {
                    buff.append(" ");
                }
                buff.append("'");
                buff.append(selectedRows[i].getLabel());
                buff.append("'");
            }
            macro.append(paramDelim);
            macro.append("sel=%nrstr(" + buff.toString() + ")");
            macro.append(paramDelim);
            macro.append("selcount=" + selectedRows.length);
        } else {
            // Without a row subset both parameters are present but empty.
            macro.append(paramDelim);
            macro.append("sel= ");
            macro.append(paramDelim);
            macro.append("selcount= ");
        }
        
        if (useStyles) {
            macro.append(paramDelim);
            macro.append("fonttype=%str(");
            macro.append(FontController.getInstance().getFont().getFamily());
            macro.append(")");
            macro.append(paramDelim);
            macro.append("fontsize=");
            macro.append(FontController.getInstance().getFont().getSize());
            macro.append("pt");
            macro.append(paramDelim);
            macro.append("fontstyl=");
            boolean italic = FontController.getInstance().getFont().isItalic();
            boolean bold = FontController.getInstance().getFont().isBold();
            String style = "%str(";
            // Style text: "normal" for plain fonts, "bold " for bold, "italic" for italic, "bold
            // italic" for both.
            if (!bold && !italic) {
                style += "normal";
            } else {
                style += bold ? "bold " : "";
                style += italic ? "italic" : "";
            }
            style += ")";
            macro.append(style);
        }
        macro.append(paramDelim);
        // anw and USER close the call, followed by ");".
        macro.append("anw=" + DibEisa.getApp().getAnw());
        macro.append(paramDelim);
        macro.append("USER = " + DibEisa.getResource().getUid());
		macro.append(");");
		return macro.toString();
	}
    
    /**
     * Wraps escaped text in %nrstr(). Example: "50% (net)" gives "%nrstr(50%% %(net%))"; null
     * gives "%nrstr(null)".
     */
    private static String macroQuote(String text) {
        return "%nrstr(" + macroMark(String.valueOf(text)) + ")";
    }

    /** Puts '%' before each %, (, ), ' and " of the text, as macroQuote does inside %nrstr(...). */
    private static String macroMark(String value) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' || c == '(' || c == ')' || c == '\'' || c == '"') {
                buf.append('%');
            }
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Asks the server to run the macro and returns the name of the file it produced. If the remote
     * call throws RMIException, the error is logged and null is returned instead.
     * ExportThread then opens no file.
     */
    public String callJEisaOut(String to, String cc, String subject, String mail, String type, TableEntry[] selectedRows) {
		String macro = createJeisaoutCall(to, cc, subject, mail, type, selectedRows);
		
		try {
			System.out.println("type = " + type);
			// The file extension is looked up in the current description by export type; a mail's
			// type is "EML " followed by the export type.
			String exportType = type.startsWith("EML ") ? type.substring(4) : type;
			String ext = DescriptController.getInstance().getCurrentDescript().getExtensionFromExportType(exportType);
			System.out.println("extension = " + ext);
			String file = m_client.getExportFile(macro.toString(), ext);
			return file;
		} catch (RMIException ex) {
			ex.printStackTrace();
			return null;
		}
	}
    
    /**
     * Disables every left-column and bottom-bar button without changing visibility. The null
     * checks let it run before all buttons exist.
     */
    public void removeButtons() {
		bilddef.setEnabled(false);
		auswahl.setEnabled(false);
		
		if (ansichten != null) {
			ansichten.setEnabled(false);
		}
		if (variablen != null) {
			variablen.setEnabled(false);
		}
		if (sortieren != null) {
			sortieren.setEnabled(false);
		}
		if (removeFilter != null) {
			removeFilter.setEnabled(false);
		}
		if (zeitraeume != null) {
			zeitraeume.setEnabled(false);
		}
		if (drillTypeButton != null) {
			drillTypeButton.setEnabled(false);
		}
		if (anzeige != null) {
			anzeige.setEnabled(false);
		}
		if (anpassen != null) {
			anpassen.setEnabled(false);
		}
		if (grafik != null) {
			grafik.setEnabled(false);
		}
		if (mailButton != null) {
			mailButton.setEnabled(false);
		}
		if (berichte != null) {
			berichte.setEnabled(false);
		}
		if (bReport != null) {
			bReport.setEnabled(false);
		}
		if (searchButton != null) {
			searchButton.setEnabled(false);
		}
		if (optionButton != null) {
			optionButton.setEnabled(false);
		}
		if (fontButton != null) {
			fontButton.setEnabled(false);
		}
        if (filterButton != null) {
            filterButton.setEnabled(false);
        }
		if (druckButton != null) {
			druckButton.setEnabled(false);
		}
		if (austauschButton != null) {
			austauschButton.setEnabled(false);
		}
    }
	
	/**
	 * Switches only the basic buttons: auswahl, bilddef, the report buttons, print and export.
	 */
	public void setEssentialButtonsEnabled(boolean enabled) {
		auswahl.setEnabled(enabled);
		bilddef.setEnabled(enabled);
		if (berichte != null) {
			berichte.setEnabled(enabled);
		}
		if (bReport != null) {
			bReport.setEnabled(enabled);
		}
        if (druckButton != null) {
            druckButton.setEnabled(enabled);
        }
        if (austauschButton != null) {
            austauschButton.setEnabled(enabled);
        }
	}

    /**
     * Returned value is what refreshApplicationState stores in State.
     */
    public String getJparamsCall() {
        return jparamsCall;
    }

    public void setJparamsCall(String jparamsCall) {
        this.jparamsCall = jparamsCall;
    }
}
