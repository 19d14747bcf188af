/*
 * Modal dialog in which the user picks the table, the chart or both for printing, and whether to
 * show the system print dialog and include complete information. An accepted OK click may start a
 * SwingWorker that builds a PrintTable after a two-second pause. It then starts a PrintThread that
 * hides the dialog, runs the page setup, waits for that worker and sends table and chart to two
 * separate PrinterJobs. isPrinting and the red info window _infoFrame are shared between the event
 * thread and PrintThread, so an OK click during a running job only shows a message. Each label is
 * looked up in DibEisa.m_TextSys, and the lookup key itself is the fallback; the help text comes
 * from DibEisa.m_HilfeSys.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.chart.ChartTypePane;
import de.pritanix.dibeisa.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * The print dialog. You decide here what to print.
 */
public class DruckPane
    extends JDialog
{
    private JButton m_OKButton; // Button zum starten des Druckassistenten
    private JButton m_abbruchButton; // Button zur Abbreuchung des Dialoges
    private JCheckBox checkBoxTab; // Auswahlbox zur Druckwahl der Tabelle
    private JCheckBox checkBoxGraf; // Auswahlbox zur Druckwahl des Graphen
    /**
     * When selected, PrintThread shows the system print dialog before page setup, and cancelling
     * it ends the job without printing.
     */
    private JCheckBox checkBoxPrintDialog;
    /**
     * Its state is read by the worker and passed to the PrintTable constructor, so it must be set
     * before the worker runs.
     */
    private JCheckBox checkBoxCompleteInfo;

    private JFrame m_frame;

    private String m_title; // Titel des aktuellen Inputs
    private ColoredTablePane m_coloredTablePane; // Gefaerbte Tabelle
    /**
     * Non-null from the moment a table build starts until remove clears it; while set, further OK
     * clicks start no second worker.
     */
    private SwingWorker pTab = null;
    /**
     * Written by the worker's construct and read by PrintThread only after pTab.get() has
     * returned; remove disposes its frame and drops it.
     */
    private PrintTable pTable;
    private PrintThread printThread;
    private ChartTypePane m_chartTypePane;
    /**
     * True from an accepted OK click until PrintThread finishes; it decides whether OK starts a
     * job or only shows the busy message.
     */
    private boolean isPrinting = false;
    /**
     * Created anew on each accepted OK click and disposed by resetPrinting, so resetPrinting must
     * not run before the first accepted click.
     */
    private JFrame _infoFrame;
    
    /**
     * One instance is attached to each of the two selection boxes, and the listener tells them
     * apart by comparing the clicked box's text with the resolved table label.
     */
    private class CheckBoxActionListener
        implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String text;

            // TextSystem-Test !!!
            if (DibEisa.m_TextSys == null)
            {
                System.out.println("Schluessel \"Tabelle\" nicht gefunden");
                text = "Tabelle";
            } else
            {
                // Textsystem ok
                if ((text = (String) DibEisa.m_TextSys.get("Tabelle")) == null)
                {
                    System.out.println("Schluessel \"Tabelle\" nicht gefunden");
                    text = "Tabelle";
                }
            }

            // Uses the same key and fallback as the constructor so the texts match; the comparison
            // trims and ignores case.
            boolean isTableBoxOrigin = ( (JCheckBox) e.getSource()).getText().
                trim().equalsIgnoreCase(text);

            // A click on one box also flips the other. Example: table selected and the chart box
            // enabled but clear; unchecking the table flips the chart to selected. A click on the
            // chart box always flips the table box, so one of the two stays selected.
            if (isTableBoxOrigin)
            {
                if (isCheckBoxGrafEnabled())
                {
                    // toggle graph
                    checkBoxGraf.setSelected(! (checkBoxGraf.isSelected()));
                }
            } else
            {
                // toggle table
                checkBoxTab.setSelected(! (checkBoxTab.isSelected()));
            }

            // Test, ob OK-Button aktivier werden soll
            if (checkBoxTab.isSelected() || (checkBoxGraf.isSelected() && checkBoxGraf.isEnabled()))
            {
            	m_OKButton.setEnabled(true);
            } else
            {
            	m_OKButton.setEnabled(false);
            }
        }
    }

    /**
     * Builds all widgets here; the chart box starts disabled and can only be chosen after
     * setCheckBoxGrafEnabled(true).
     */
    public DruckPane(String title, ColoredTablePane coloredTablePane,
                     ChartTypePane chartTypePane, JFrame frame)
    {
        super(frame);

        this.m_title = title;
        this.m_frame = frame;
        this.m_coloredTablePane = coloredTablePane;
        this.m_chartTypePane = chartTypePane;

        // Being modal, setVisible(true) blocks its caller until cancel or PrintThread hides the
        // dialog.
        this.setModal(true);

        String str = "";

        // Text-System
        if (DibEisa.m_TextSys == null)
        {
            System.out.println("Schluessel \"Drucken\" nicht gefunden");
            str = "Drucken";
        } else
        {
            // Textsystem ok
            if ( (str = (String) DibEisa.m_TextSys.get("Drucken")) == null)
            {
                System.out.println("Schluessel \"Drucken\" nicht gefunden");
                str = "Drucken";
            }
        }
        // Example: title "Report" with no text system yields the window title "Report: Drucken".
        setTitle(title + ": " + str);

        // Text-System
        if (DibEisa.m_TextSys == null)
        {
            System.out.println("Schluessel \"OK\" nicht gefunden");
            str = "OK";
        } else
        {
            // Textsystem ok
            if ( (str = (String) DibEisa.m_TextSys.get("OK")) == null)
            {
                System.out.println("Schluessel \"OK\" nicht gefunden");
                str = "OK";
            }
        }
        m_OKButton = new JButton(str);
        
        m_OKButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                	// A table is built only when it is selected, a table pane exists and no
                	// earlier worker is still held; remove clears pTab so the next print builds a
                	// new table.
                	if (checkBoxTab.isSelected() && m_coloredTablePane != null && pTab == null)
                    {
                        pTab = new SwingWorker()
                        {                        	
                            // Runs off the event thread; the two-second sleep comes before the
                            // PrintTable is created, and an interruption just skips the rest of
                            // the wait.
                            public Object construct()
                            {
                                try
                                {
                                    java.lang.
                                        Thread.sleep(2000);
                                } catch (java.lang.InterruptedException e)
                                {}

                                pTable = new PrintTable(m_title,
                                    checkBoxCompleteInfo.isSelected(),DruckPane.this);

                                return pTable;
                            }

                        };

                        // Starts construct in the background; PrintThread later blocks in
                        // pTab.get() until pTable is set.
                        pTab.start();
                    }
                    
                	// The wait cursor is reset at the end of this same handler, so it shows only
                	// while the handler runs, not while printing.
                	m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    
                	// m_OKButton doubles as the lock around isPrinting, shared with PrintThread.
                	// isPrinting becomes true here before the thread starts, and false again when it
                	// ends or resetPrinting is called.
                	synchronized(m_OKButton){
	                	if(isPrinting==false) {
	                		isPrinting = true;
	                		printThread = new PrintThread();
	                		printThread.start();
	
	                        // Titles and text go through getTextFromFile, with the German sentence
	                        // as the lookup key.
	                        _infoFrame = new JFrame(DibEisa.getResource().getTextFromFile("message",null));
	                        JPanel o = new JPanel();
	                        JTextField infoText = new JTextField(DibEisa.getResource().getTextFromFile("Bitte w\u00e4hrend des Druckens NICHT drillen!",null));
	                        infoText.setBackground(Color.red);
	                        o.add(infoText);
	
	                        _infoFrame.getContentPane().add(o);
	                        _infoFrame.pack();
	                        
	                        // Centres on the application frame size from DibEisa.getResource(),
	                        // not on the screen. Example: frame width 800 and info width 300 give
	                        // x = (800 - 300) / 2 = 250.
	                        int x = (DibEisa.getResource().getFrameSize().width -
	                                (int) _infoFrame.getPreferredSize().getWidth()) / 2;
	                         int y = (DibEisa.getResource().getFrameSize().height -
	                               (int) _infoFrame.getPreferredSize().getHeight()) / 2;
	                        
	                        _infoFrame.setLocation(x,y);	                        
	                        _infoFrame.toFront();
	                        	                        
	                        _infoFrame.setVisible(true);
	                	}
	                	
	                	else
	                	{
	                		// Message type 1 is JOptionPane.INFORMATION_MESSAGE; no new thread or
	                		// info window is created on this path.
	                		JOptionPane.showMessageDialog(null,
                             DibEisa.getResource().
                             getTextFromFile(
                               "Ihr voriger Druckauftrag wird noch bearbeitet! Bitte starten Sie den Druck sp\u00e4ter nocheinmal.",
                                     null),
                             DibEisa.getResource().getTextFromFile("message", null),
                             1);		
	                	}
                	}
                	m_frame.setCursor(null);
                }
            });

        // Text-System
        if (DibEisa.m_TextSys == null)
        {
            System.out.println("Schluessel \"Abbruch\" nicht gefunden");
            str = "Abbruch";
        } else
        {
            // Textsystem ok
            if ( (str = (String) DibEisa.m_TextSys.get("Abbruch")) == null)
            {
                System.out.println("Schluessel \"Abbruch\" nicht gefunden");
                str = "Abbruch";
            }
        }
        m_abbruchButton = new JButton(str);

        // DriLL - alle Knoepfe gleich lang
        int length = Math.max(m_OKButton.getPreferredSize().width,
                              m_abbruchButton.getPreferredSize().width);
        int height = Math.max(m_OKButton.getPreferredSize().height,
                              m_abbruchButton.getPreferredSize().height);
        Dimension dim = new Dimension(length, height);

        m_OKButton.setPreferredSize(dim);
        m_OKButton.setMinimumSize(dim);
        m_OKButton.setMaximumSize(dim);
        m_abbruchButton.setPreferredSize(dim);
        m_abbruchButton.setMinimumSize(dim);
        m_abbruchButton.setMaximumSize(dim);

        // DriLLende Aktionen
        m_abbruchButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Disposes any table preview frame and drops the worker before hiding, so a later
                // OK builds everything afresh.
                remove();
                setVisible(false);
            }
        });

        JTextArea ta = new JTextArea();
        // Saturation 0 makes the hue irrelevant, giving a light grey at brightness 0.8.
        ta.setBackground(Color.getHSBColor(10, 0, 0.8f));
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);
        // The border uses the background colour, so it acts as 5-pixel padding around the help
        // text.
        ta.setBorder(new LineBorder(Color.getHSBColor(10, 0, 0.8f), 5));

        // Text vom Help-System
        if (DibEisa.m_HilfeSys == null)
        {
            System.out.println("Schluessel \"druck\" nicht gefunden");
            str = " keine Hilfe vorhanden";
        } else
        {
            // Hilfsystem ok
            if ( (str = DibEisa.m_HilfeSys.get("druck")) == null)
            {
                System.out.println("Schluessel \"druck\" nicht gefunden");
                str = " keine Hilfe vorhanden";
            }
        }
        /**
         * Auswahl des Defaultfonts
         */
        Font f = null;

        if ( (f = Font.decode("Arial")) != null)
        {
            ta.setFont(f);
        }
        ta.setText(str);

        // Text-System
        if (DibEisa.m_TextSys == null)
        {
            System.out.println(
                "Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
            str = "Hilfe zu diesem Thema";
        } else
        {
            // Textsystem ok
            if ( (str = (String) DibEisa.m_TextSys.
                  get("Hilfe zu diesem Thema")) == null)
            {
                System.out.println(
                    "Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
                str = "Hilfe zu diesem Thema";
            }
        }

        JButton hilfeButton = new JButton(str);
        hilfeButton.addActionListener(new ActionListener()
            {
                /**
                 * Panel mit Hilfe zu diesem Menupunkt wird angezeigt
                 *
                 */
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Opens the help page by file name; a malformed URL is only printed and
                        // the dialog stays open.
                        Help.showHelp("drucken.htm");
                    } catch (MalformedURLException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

        // --- Aufbau des Interface ---
        // --- die MainPane
        JPanel mp = new JPanel();
        // Layout: the centre row holds the selection boxes left and the help text right, the
        // buttons sit at the bottom, and the whole panel is wrapped in a scroll pane.
        mp.setLayout(new BorderLayout());

        // --- mittig: Scroll + Auswahlbox
        JPanel cp = new JPanel();
        cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));
        cp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // --- *** die Auswahlbox ***
        JPanel checkPanel = new JPanel();
        checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
        checkPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 55));

        String text;

        // Textsystem
        if (DibEisa.m_TextSys == null)
        {
            System.out.println(
                "Schluessel \"Druck-Auswahl\" nicht gefunden");
            text = "Druck-Auswahl";
        } else
        {
            // Textsystem ok
            if ( (text = (String) DibEisa.m_TextSys.get("Druck-Auswahl")) ==
                null)
            {
                System.out.println(
                    "Schluessel \"Druck-Auswahl\" nicht gefunden");
                text = "Druck-Auswahl";
            }
        }
        JLabel label = new JLabel(text);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        checkPanel.add(label);
        checkPanel.add(Box.createRigidArea(new Dimension(0, 10)));

        // Textsystem
        if (DibEisa.m_TextSys == null)
        {
            System.out.println("Schluessel \"Tabelle\" nicht gefunden");
            text = "Tabelle";
        } else
        {
            // Textsystem ok
            if ( (text = (String) DibEisa.m_TextSys.get("Tabelle")) == null)
            {
                System.out.println("Schluessel \"Tabelle\" nicht gefunden");
                text = "Tabelle";
            }
        }
        checkBoxTab = new JCheckBox(text);
        // The table box starts selected, which is why OK starts enabled without any listener
        // having run.
        checkBoxTab.setSelected(true);
        checkBoxTab.addActionListener(new CheckBoxActionListener());
        checkPanel.add(checkBoxTab);
        checkPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        
        //  Textsystem
        if (DibEisa.m_TextSys == null)
        {
            System.out.println("Schluessel \"Grafik\" nicht gefunden");
            text = "Grafik";
        } else
        {
            // Textsystem ok
            if ( (text = (String) DibEisa.m_TextSys.get("Grafik")) == null)
            {
                System.out.println("Schluessel \"Grafik\" nicht gefunden");
                text = "Grafik";
            }
        }

        checkBoxGraf = new JCheckBox(text);
        // Disabled at start, so only the table can be chosen until a caller enables the chart.
        checkBoxGraf.setEnabled(false);
        checkBoxGraf.addActionListener(new CheckBoxActionListener());
        checkPanel.add(checkBoxGraf);
        checkPanel.add(Box.createVerticalGlue());   
        
        //  Textsystem
        if (DibEisa.m_TextSys == null)
        {
            System.out.println("Schluessel \"Druckeinstellungen\" nicht gefunden");
            text = "Druckeinstellungen";
        } else
        {
            // Textsystem ok
            if ( (text = (String) DibEisa.m_TextSys.get("Druckeinstellungen")) == null)
            {
                System.out.println("Schluessel \"Druckeinstellungen\" nicht gefunden");
                text = "Druckeinstellungen";
            }
        }
        checkBoxPrintDialog = new JCheckBox(text);
        // Carries no listener, so toggling it never changes whether OK is enabled.
        checkPanel.add(checkBoxPrintDialog);
        checkPanel.add(Box.createVerticalGlue());
                                                       
        //  Textsystem
        if (DibEisa.m_TextSys == null)
        {
            System.out.println("Schluessel \"Vollst\u00e4ndige Angaben\" nicht gefunden");
            text = "Vollst\u00e4ndige Angaben";
        } else
        {
            // Textsystem ok
            if ( (text = (String) DibEisa.m_TextSys.get("Vollst\u00e4ndige Angaben")) == null)
            {
                System.out.println("Schluessel \"Vollst\u00e4ndige Angaben\" nicht gefunden");
                text = "Vollst\u00e4ndige Angaben";
            }
        }
        // Like the print dialog box, this one has no listener and is only read when the table is
        // built.
        checkBoxCompleteInfo = new JCheckBox(text);        
        checkPanel.add(checkBoxCompleteInfo);
        checkPanel.add(Box.createVerticalGlue());
        cp.add(checkPanel);
        // Scrollpane
        cp.add(Box.createRigidArea(new Dimension(5, 0)));
        JScrollPane sp = new JScrollPane(ta);
        // The help text area scrolls inside a 200 by 200 pane while its lines wrap at word
        // boundaries.
        sp.setPreferredSize(new Dimension(200, 200));
        cp.add(sp);
        mp.add(cp, BorderLayout.CENTER);

        // --- unten: buttons
        JPanel bp = new JPanel();
        bp.setLayout(new BoxLayout(bp, BoxLayout.X_AXIS));
        bp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        bp.add(Box.createRigidArea(new Dimension(10, 0)));
        bp.add(m_OKButton);
        bp.add(Box.createRigidArea(new Dimension(10, 0)));
        bp.add(m_abbruchButton);
        bp.add(Box.createHorizontalGlue());
        bp.add(hilfeButton);
        bp.add(Box.createRigidArea(new Dimension(10, 0)));
        mp.add(bp, BorderLayout.SOUTH);

        // --- Scrollpane
        sp = new JScrollPane();
        // The sp variable is reused for an outer scroll pane around the whole layout, so a small
        // dialog still shows every control.
        sp.getViewport().add(mp);

        getContentPane().add(sp);
    } // Ende Konstruktor

    /**
     * These setters change the boxes directly and do not re-run the OK check in
     * CheckBoxActionListener; setOKButtonEnabled sets OK separately.
     */
    public boolean isCheckBoxGrafEnabled()
    {
        return (checkBoxGraf.isEnabled());
    }

    public void setCheckBoxGrafEnabled(boolean enabled)
    {
        checkBoxGraf.setEnabled(enabled);
    }

    public void setOKButtonEnabled(boolean enabled)
    {
        m_OKButton.setEnabled(enabled);
    }

    public boolean isCheckBoxTabSelected()
    {
        return (checkBoxTab.isSelected());
    }

    public void setCheckBoxTabSelected(boolean sel)
    {
        checkBoxTab.setSelected(sel);
    }

    public boolean isCheckBoxGrafSelected()
    {
        return (checkBoxGraf.isSelected());
    }

    public void setCheckBoxGrafSelected(boolean sel)
    {
        checkBoxGraf.setSelected(sel);
    }

    public void setCheckBoxPrintDialogSelected(boolean sel)
    {
        checkBoxPrintDialog.setSelected(sel);
    }
    
    /**
     * The preview frame is hidden, disposed and dropped only when pTable has a frame; otherwise
     * pTable is kept. pTab is cleared on every call, which lets the next OK start a new worker.
     */
    private void remove()
    {
        if (pTable != null)
        {
            if (pTable.getFrame() != null)
            {
                pTable.getFrame().setVisible(false);
                pTable.getFrame().dispose();
                pTable.setFrame(null);
                pTable = null;
            }
        }

        if (pTab != null)
        {
        	pTab = null;        	
        }
    }

    

    public void setCheckBoxCompleteInfoSelected(boolean sel)
    {
        checkBoxCompleteInfo.setSelected(sel);
    }


    /**
     * Runs the whole print sequence off the event thread, so the page and print dialogs and the
     * wait for the worker do not block the OK handler.
     */
    private class PrintThread
        extends Thread
    {
        public void run()
        {
        	// Hiding the modal dialog returns control to the code that opened it while printing
        	// goes on here.
        	DruckPane.this.setVisible(false);
        	
        	// Sets the flag again under the lock; the OK handler has already set it before
        	// starting this thread.
        	synchronized(m_OKButton){
        		isPrinting = true; 
        	}

            PrinterJob printJobTab;
            PrinterJob printJobChart;
            PageFormat pageFormat;
            PageFormat usersPageFormat;
            boolean printJobTabPrintable = false;
            boolean printJobChartPrintable = false;
            
            // Two separate PrinterJob instances are used, so table and chart become two print
            // jobs, each with its own settings.
            printJobTab = PrinterJob.getPrinterJob();
            printJobChart = PrinterJob.getPrinterJob();
            boolean toPrint = true;

            boolean initialFormatSelection = false;

            pageFormat = null;
            usersPageFormat = null;
            
            // Only one system dialog is shown: on the table job when the table is selected,
            // otherwise on the chart job, so its printer choice applies only to that job. On the
            // chart path, toPrint ends up equal to b.
            if(checkBoxPrintDialog.isSelected())
            {
            	boolean b = false;
            	toPrint = false;
            	if (isCheckBoxTabSelected())
            	{
            		toPrint = printJobTab.printDialog();
            	} else
            	{
            		b = printJobChart.printDialog();
            	}                    
            	toPrint = toPrint || b;
            }
            
            /**
             * Nur wenn im Druckdialog nicht abgebrochen wurde
             */
            if (toPrint)
            {            	
                // A page format saved in the resource is reused; without one, the table job's
                // default page is used and initialFormatSelection forces it to be stored below.
                if ( (usersPageFormat = DibEisa.getResource().getPageFormat()) ==
                    null)
                {
                    initialFormatSelection = true;
                    usersPageFormat = printJobTab.defaultPage();
                } // end of if

                // Abfrage ob der Tab oder Graf
                if (isCheckBoxTabSelected())
                {
                    // The dialog is shown on the same job that got the print dialog.
                    pageFormat = printJobTab.pageDialog(usersPageFormat);
                } else
                {
                    pageFormat =
                        printJobChart.pageDialog(usersPageFormat);
                }

                // Wenn PageFormat unveraendert ist
                // (entweder Abbruch oder Originalabmessungen)
                if (pageFormat == usersPageFormat)
                {
                    toPrint = false;
                }
                // Wenn PageFormat neu justiert wurde
                if ( (pageFormat != usersPageFormat &&
                      !pageFormat.equals(usersPageFormat)) ||
                    initialFormatSelection)
                {
                    // Das neu formatierte Format wird gespeichert
                    DibEisa.getResource().setPageFormat(pageFormat);
                    usersPageFormat = pageFormat;
                }
            }
            
            else
            {
            	// The print dialog was cancelled: the flag is cleared and the info window closes
            	// before the common cleanup below.
            	DruckPane.this.resetPrinting();
            }

            if (toPrint) // Wenn Objet ok gedruckt werden soll
            { 
            	Book book = new Book();
            	
            	// Blocks until the worker's construct has returned, sleep included, so pTable is
            	// set before setPrintable uses it.
            	if(pTab != null)
            		pTab.get(); 
                
                if ( (m_coloredTablePane != null) && (checkBoxTab.isSelected()))
                {
                	// The table job prints pTable with the format chosen or saved above.
                	printJobTab.setPrintable(pTable, usersPageFormat);
                	printJobTabPrintable = true;
                }
                // The chart is printed only when every pane in the chain exists, the chart is
                // visible, and its box is both selected and enabled; it is added to the Book as a
                // single page.
                if ( (m_chartTypePane != null) && (m_chartTypePane.getChartVarPane() != null) && (m_chartTypePane.getChartVarPane().getChart() != null) && (m_chartTypePane.getChartVarPane().getChart().isVisible()) && checkBoxGraf.isSelected() && checkBoxGraf.isEnabled())
                {
                	book.append(m_chartTypePane.getChartVarPane().getChart(), usersPageFormat);
                	printJobChart.setPageable(book);
                	printJobChartPrintable = true;
                }
                
                //  Test, ob Objekte auf dem Drucker ausgegeben werden sollen
                if (printJobTabPrintable)
                {                	
                    try
                    {
                        System.out.println("PrintJobName \"dibeisa\" wurde gesetzt");
                        printJobTab.setJobName("dibeisa");
                        printJobTab.print();
                    } catch (PrinterException ex)
                    {
                        System.out.println("Fehler beim Drucken der Tabelle ");
                        ex.printStackTrace();
                    }
                } 
                if (printJobChartPrintable)
                {
                	try
                	{
                		printJobChart.setJobName("dibeisa");
                		printJobChart.print();
                	}
                	catch (PrinterException ex)
                	{
                		System.out.println("Fehler beim Drucken der Grafik ");
                		ex.printStackTrace();
                	}
                }               
            }else{
            	// The page dialog was cancelled or nothing is to be printed: the flag is cleared
            	// and the info window closes.
            	DruckPane.this.resetPrinting();
            }
            
            // Runs on every path, including cancel, so the next OK starts with no worker and a
            // disposed info frame. resetPrinting may already have run above; repeating it only sets
            // the same flag and disposes the frame again.
            DruckPane.this.remove();
            DruckPane.this.resetPrinting();
            
            // Cleared again under the lock after cleanup, so a new OK click can start the next
            // job.
            synchronized(m_OKButton) {
            	isPrinting = false;
            } 
        }
    }

	/**
	 * Clears the busy flag without taking the m_OKButton lock and disposes the info frame. _infoFrame
	 * must already have been created by an OK click.
	 */
	public void resetPrinting()
	{
		this.isPrinting=false;
		this._infoFrame.dispose();
	}

}
