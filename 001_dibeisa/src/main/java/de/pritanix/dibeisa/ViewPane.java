/*
 * Lets the user pick one view definition from the current description's list and shows help text
 * beside the list. The constructor builds the list with OK, Cancel and Help buttons. Showing the
 * dialog saves the state that Cancel needs to restore: either the list index, or in user-defined
 * mode the indices held by VariableController. OK writes the chosen entry into the current
 * description and into WorkTableModelManager, then refreshes the frame and table titles.
 * getInstance returns the last instance built with a non-empty list, and descriptChanged reloads
 * that list when the description changes.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.VariableController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTab;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ViewPane extends JDialog
{
    /**
     * Null when the current description has no bdef elements; the constructor then adds no
     * content.
     */
    private final GenericList m_bList;

    private JButton m_OKButton;

    /**
     * Read from BilddefinitionPane each time the dialog is shown; OK uses it to decide whether an
     * empty selection clears the current bdef.
     */
    private boolean userDefined;

    /**
     * Indices saved from VariableController when the dialog opens in user-defined mode, otherwise
     * null; cancel() uses null to choose between its two restore paths.
     */
    private int[] selection;

    private JButton m_CancelButton;

    /**
     * List index that cancel() restores; -1 if nothing was selected when it was recorded.
     */
    private int lastSelectedIndex;

    /**
     * Set only at the end of a constructor that built a list, so a dialog built with no bdef
     * elements never replaces the current instance.
     */
    private static ViewPane _instance;

    /**
     * Builds the dialog for selecting a view; the title is translated via the text system.
     */
    public ViewPane(String title2, JFrame fr)
    {
        // Constructor of the base class
        super(fr);
        // Reused for every text lookup below, because each condition assigns the looked-up value
        // before testing it for null.
        String text = "";

        if (DibEisa.m_TextSys != null && (text = (String) DibEisa.m_TextSys.get("Bildauswahl")) != null)
            setTitle(title2 + ": " + text);
        else
        {
            System.out.println("Schluessel \"Bildauswahl\" nicht gefunden");
            setTitle(title2 + ": Bildauswahl");
        }

        // Looking for the data, which are given
        List bdef = DescriptController.getInstance().getCurrentDescript().getBdefElements();
        // If no datas, we exit the method
        if (bdef == null || bdef.isEmpty())
        {
            m_bList = null;
        }
        else
        {
            m_bList = new GenericList(new GenericListModel(bdef));
            
            // The index is stored right away so that cancel() has a target even before the
            // deferred selection runs.
            final int idx = DescriptController.getInstance().getCurrentDescript().getInitialBdefIndex();
            this.lastSelectedIndex = idx;
            // The initial selection is queued on the event thread, so it is applied after
            // construction has finished.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    m_bList.setSelectedIndex(idx);
                }
            });

            // Creating the OK button
            if (DibEisa.m_TextSys != null && (text = (String) DibEisa.m_TextSys.get("OK")) != null)
                m_OKButton = new JButton(text);
            else
            {
                System.out.println("Schluessel \"OK\" nicht gefunden");
                m_OKButton = new JButton("OK");
            }
            m_OKButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                { // Creating a new Bildvariable

                    // Recorded before the description is changed, so a later cancel() returns to
                    // this choice.
                    lastSelectedIndex = m_bList.getSelectedIndex();
                    // The description might have changed, therefore we fetch
                    // the description again
                    DescriptTab currentDescript = DescriptController.getInstance().getCurrentDescript();
                    // In user-defined mode with nothing selected, no view definition applies, so
                    // the current bdef is cleared.
                    if (userDefined && m_bList.isSelectionEmpty())
                    {
                        currentDescript.setCurrentBdef(null);
                    }
                    else
                    {
                        DescriptTableEntry entry = (DescriptTableEntry) m_bList.getSelectedValue();
                        // A null selected value also clears the current bdef instead of failing.
                        currentDescript.setCurrentBdef(
                            entry == null ? null : entry.getVarname());
                    }
                    // the title of the application
                    // and the the title of the table name must be changed
                    AppPanel appPanel = AppPanel.getInstance();
                    if (appPanel != null) { appPanel.setFrameTitle(); }
                    TabPanel tabPanel = BilddefinitionPane.getInstance().getTabPanel();
                    if (tabPanel != null && tabPanel.getColoredTablePane() != null) {
                        tabPanel.getColoredTablePane().setupLabel();
                    }
                    
                    // Reset here so that the next time the dialog is shown it starts in normal
                    // mode unless BilddefinitionPane sets the flag again.
                    BilddefinitionPane.setUserDefinedSelection(false);

                    // In case, no selection has been made, userDefined is set to
                    // true
                    if (m_bList.isSelectionEmpty())
                    {
                        userDefined = true;
                    }
                    else
                    {
                        // The wait cursor stays on while setBDef rebuilds the table for the first
                        // selected entry; setting null afterwards makes the dialog inherit its
                        // parent's cursor again.
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        WorkTableModelManager.getInstance().setBDef((DescriptTableEntry) m_bList.getSelection().get(0));
                        userDefined = false;
                        setCursor(null);
                    }

                    // Goes through the overridden setVisible; with false it only hides and takes
                    // no snapshot.
                    setVisible(false);
                }
            });

            // Creating the Cancel button
            if (DibEisa.m_TextSys != null && (text = (String) DibEisa.m_TextSys.get("Abbruch")) != null)
                m_CancelButton = new JButton(text);
            else
            {
                System.out.println("Schluessel \"Abbruch\" nicht gefunden");
                m_CancelButton = new JButton("Abbruch");
            }
            m_CancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Cancel restores the saved state before hiding the dialog. Closing the window
                    // at 166 restores the same state and leaves hiding to the dialog's close
                    // operation.
                    cancel();
                    setVisible(false);
                }
            });

            addWindowListener(new java.awt.event.WindowAdapter()
            {
                public void windowClosing(java.awt.event.WindowEvent evt)
                {
                    cancel();
                }
            });

            JTextArea ta = new JTextArea();
            // Saturation 0 makes the hue argument irrelevant, so this is a neutral grey at 80%
            // brightness; the border at 175 uses the same colour to act as padding.
            ta.setBackground(Color.getHSBColor(10, 0, 0.8f));
            ta.setLineWrap(true);
            ta.setWrapStyleWord(true);
            ta.setEditable(false);
            ta.setBorder(new LineBorder(Color.getHSBColor(10, 0, 0.8f), 5));

            // The empty statement keeps the help text found by the lookup; only a missing key or a
            // missing help system falls back to the placeholder text.
            if (DibEisa.m_HilfeSys != null && (text = DibEisa.m_HilfeSys.get("ansicht")) != null)
                ;
            else
            {
                System.out.println("Schluessel \"ansicht\" nicht gefunden");
                text = " keine Hilfe vorhanden";

            }

            if (Font.decode("Arial") != null)
                ta.setFont(Font.decode("Arial"));

            ta.setText(text);

            if (DibEisa.m_TextSys != null && (text = (String) DibEisa.m_TextSys.get("Hilfe zu diesem Thema")) != null)
                ;
            else
            {
                System.out.println("Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
                text = "Hilfe zu diesem Thema";
            }

            JButton hilfeButton = new JButton(text);
            hilfeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Opens the help page for this dialog; a malformed URL is printed and
                        // otherwise ignored.
                        Help.showHelp("auswahl-ansichten.htm");
                    }
                    catch (MalformedURLException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            
            JPanel centerPanel= new JPanel();
            // The list and the help text sit side by side. In the button row below, the horizontal
            // glue pushes the help button to the right edge, away from OK and Cancel.
            centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
            centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            JScrollPane sp = new JScrollPane();
            sp.getViewport().add(m_bList);
            centerPanel.add(sp);
            centerPanel.add(Box.createRigidArea(new Dimension(5, 0)));
            sp = new JScrollPane(ta);
            sp.setPreferredSize(new Dimension(300, 200));
            centerPanel.add(sp);
            panel.add(centerPanel, BorderLayout.CENTER);
            
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            buttonPanel.add(m_OKButton);
            buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
            buttonPanel.add(m_CancelButton);
          buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
          buttonPanel.add(Box.createHorizontalGlue());
          buttonPanel.add(hilfeButton);
          buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
          panel.add(buttonPanel, BorderLayout.SOUTH);
          getContentPane().add(panel);
        }

        // Without a list the dialog has no content and is not registered as the instance.
        if (m_bList == null) { return; }
        
        m_bList.setPreferredScrollableViewportSize(new Dimension(320, 240));

        _instance = this;
    }

    public final GenericList getBList()
    {
        return m_bList;
    }

    public void setVisible(boolean visible)
    {
        if (visible)
        {
            userDefined = BilddefinitionPane.isUserDefinedSelection();
            // In user-defined mode, if the first selected entry is not a cube, the list is cleared
            // and VariableController's indices are saved for cancel(). Otherwise the current bdef
            // is selected and scrolled into view, and its index becomes the restore point.
            if (m_bList.getSelection().size() > 0 && userDefined && 
                !((DescriptTableEntry)m_bList.getSelection().get(0)).isCube())
            {
                System.out.println("userDefined ist true");
                m_bList.clearSelection();
                selection = VariableController.getInstance().getSelectedIndices();
            }
            else
            {
                try {
                // The true argument scrolls the list to the selected value; any exception is
                // printed and opening continues.
                m_bList.setSelectedValue(DescriptController.getInstance().getCurrentDescript().getCurrentBdef(),
                    true);
                } catch (Exception e) { e.printStackTrace(); }
                // Set to null so that cancel() takes the index-restore path.
                selection = null;

                lastSelectedIndex = m_bList.getSelectedIndex();
            }
        }

        super.setVisible(visible);
    }

    private void cancel()
    {
        if (selection == null)
        {
            // Guards against -1 or a stale index after the model has shrunk; for example, with 4
            // entries only 0 to 3 are restored.
            if (lastSelectedIndex>=0 && lastSelectedIndex<m_bList.getModel().getSize()) {
                m_bList.setSelectedIndex(lastSelectedIndex);
            }
            else {
                System.out.println("warning: last selection index out of range");
            }
        }
        else
        {
            // Undoes a user-defined opening: the list stays empty and VariableController gets back
            // the indices saved when the dialog was shown.
            m_bList.clearSelection();
            VariableController.getInstance().setSelectedIndices(selection);
        }
    }

    public void setUserDefined()
    {
        m_bList.clearSelection();
    }

    public static ViewPane getInstance()
    {
        return _instance;
    }

    /**
     * Refills the list model from the current description and hands the current bdef to
     * WorkTableModelManager. It then selects the entry whose varname matches the current bdef
     * ignoring case. An empty or null bdef list leaves the list unchanged.
     */
    public void descriptChanged()
    {
        DescriptTab descript = DescriptController.getInstance().getCurrentDescript();
        DescriptTableEntry bDef = descript.getCurrentBdef();
        List bdef = descript.getBdefElements();

        if (bdef != null && !bdef.isEmpty())
        {
            GenericListModel model = (GenericListModel) m_bList.getModel();
            model.removeAllElements();
            Iterator bdefIter = bdef.iterator();
            while (bdefIter.hasNext())
            {
                model.addElement(bdefIter.next());
            }
            if (bDef != null)
            {
                System.out.println("bDef: " + bDef);
                WorkTableModelManager.getInstance().setBDef(bDef);
            }
            bdefIter = bdef.iterator();
            int k = 0;
            while (bdefIter.hasNext())
            {
                DescriptTableEntry entry = (DescriptTableEntry) bdefIter.next();
                // Every match calls setSelectedIndex, so if two entries differ only in case the
                // later one ends up selected.
                if (entry != null && bDef != null && entry.getVarname() != null && bDef.getVarname() != null &&
                    entry.getVarname().equalsIgnoreCase(bDef.getVarname()))
                {
                    m_bList.setSelectedIndex(k);
                }
                k++;
            }
        }
    }
}
