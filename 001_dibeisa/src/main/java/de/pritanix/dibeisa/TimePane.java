/*
 * Builds a dialog in which the user picks one time entry from a TimeBox, shown next to a read-only
 * help text with OK and help buttons. Each finished selection change is pushed to
 * WorkTableModelManager and, when present, to WorkTreeBuilder.sourceManager; the initial selection
 * is also applied once during construction. OK hides the dialog and then calls datachange on
 * WorkDatasourceManagerBundle. Labels come from DibEisa.m_TextSys and the help text from
 * DibEisa.m_HilfeSys, each falling back to a fixed text when the table or the key is missing.
 * Without a time in the current descript, or with an empty time list, no content is added.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.dibeisa.datasource.WorkDatasourceManagerBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog for selecting the time.
 */

public class TimePane extends JDialog
{
    /**
     * Null when the current descript has no time, so getTimeBox can return null.
     */
    private final TimeBox m_tb;
    private JButton m_OKButton;

    public TimePane(String title, JFrame frame, int timeIndex)
    {

        super(frame);

        // str is reused for every lookup; the assignment inside each condition fetches the key and
        // tests it at once, so the fallback covers both a missing table and a missing key.
        String str = "";
        if ((DibEisa.m_TextSys == null)
            || ((str =
                (String) DibEisa.m_TextSys.get("Zeitr\u00e4ume")) == null)) {
            System.out.println("Schluessel \"Zeitr\u00e4ume\" nicht gefunden");
            str = "Zeitr\u00e4ume";
        }

        setTitle(title + ": " + str);

        // Only used to test whether a time exists at all.
        DescriptTableEntry time =
            DescriptController.getInstance().getCurrentDescript().getTime();

        if (time != null)
        {
            m_tb = new TimeBox(timeIndex);

            // For an empty list the box stays assigned, but no listener, buttons or layout are
            // added and the dialog is not made modal; only the viewport sizing at the end still
            // runs.
            if (m_tb.getModel().getSize() > 0)
            {
                m_tb.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Skipping adjusting events updates the manager once per finished
                        // selection instead of at every step of a mouse drag.
                        if(e.getValueIsAdjusting()) return;

                        // show wait-cursor, due to reload of table entries with new time
                        if(TimePane.this.isVisible())
                            WaitCursor.setWaitCursor(TimePane.this);

                        // The first selected entry becomes the new time and is also passed to the
                        // source manager below.
                        WorkTableModelManager.getInstance().setSelectedTime(
                              (TimeTableEntry)m_tb.getSelection().get(0));

                       // also set the new selected time in the source-table
                       if(WorkTreeBuilder.sourceManager!=null) {
                           // Keeps the source table's time in step with the work table; skipped
                           // when no source manager exists.
                           WorkTreeBuilder.sourceManager.setSelectedTime((TimeTableEntry)m_tb.getSelection().get(0));
                       }

                       // reset wait-cursor
                       if(TimePane.this.isVisible())
                           WaitCursor.stopWaitCursor(TimePane.this);
                    }
                });

                // apply the initially selected time
                WorkTableModelManager.getInstance().setSelectedTime(
                    (TimeTableEntry) m_tb.getSelection().get(0));

                // make sure, that selected item is visible
                m_tb.ensureIndexIsVisible(m_tb.getSelectedIndex());

                // OK
                if ((DibEisa.m_TextSys == null)
                    || ((str =
                        (String) DibEisa.m_TextSys.get("OK")) == null)) {
                    System.out.println(
                        "Schluessel \"OK\" nicht gefunden");
                    str = "OK";
                }

                m_OKButton = new JButton(str);
                m_OKButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        // Hidden first, so the data change is triggered only after the dialog has
                        // closed.
                        TimePane.this.setVisible(false);

                        WorkDatasourceManagerBundle.getInstance().datachange();
                    }
                });

                JTextArea ta = new JTextArea();

                // Saturation 0 makes the hue irrelevant, giving a grey of 0.8 brightness, about
                // 204 in each RGB channel; the 5-pixel border uses the same colour so it blends
                // in.
                ta.setBackground(
                    Color.getHSBColor(10.0F, 0.0F, 0.8F));
                ta.setLineWrap(true);
                ta.setWrapStyleWord(true);
                ta.setEditable(false);
                ta.setBorder(
                    new LineBorder(Color.getHSBColor(10.0F, 0.0F, 0.8F), 5));

                if ((DibEisa.m_HilfeSys == null)
                    || ((str =
                        (String) DibEisa.m_HilfeSys.get("zeitraum")) == null)) {
                    System.out.println(
                        "Schluessel \"zeitraum\" nicht gefunden");
                    str = " keine Hilfe vorhanden";
                }

                if (Font.decode("Arial") != null) {
                    ta.setFont(Font.decode("Arial"));
                }

                ta.setText(str);

                if ((DibEisa.m_TextSys == null)
                    || ((str =
                        (String) DibEisa.m_TextSys.get("Hilfe zu diesem Thema")) == null)) {
                    System.out.println(
                        "Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
                    str = "Hilfe zu diesem Thema";
                }

                JButton hilfeButton = new JButton(str);

                hilfeButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        WaitCursor.setWaitCursor(TimePane.this);
                        try {
                            // Because the URL error is caught here, the cursor is reset after a
                            // failed call as well.
                            Help.showHelp("auswahl-zeit.htm");
                        }
                        catch(MalformedURLException ex) {
                            ex.printStackTrace();
                        }

                        WaitCursor.stopWaitCursor(TimePane.this);
                    }
                });

                JPanel panel = new JPanel();
                panel.setLayout(new BorderLayout());

                JPanel centerPanel = new JPanel();
                centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
                centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

                // The list and the help text each get their own scroll pane, side by side with a
                // 5-pixel gap.
                JScrollPane sp = new JScrollPane(m_tb);

                centerPanel.add(sp);
                centerPanel.add(Box.createRigidArea(new Dimension(5, 0)));

                sp = new JScrollPane(ta);

                centerPanel.add(sp);

                panel.add(centerPanel, BorderLayout.CENTER);

                JPanel buttonPanel = new JPanel();
                buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
                buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

                buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
                buttonPanel.add(m_OKButton);
                buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
                buttonPanel.add(Box.createHorizontalGlue());
                buttonPanel.add(hilfeButton);
                buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));

                panel.add(buttonPanel, BorderLayout.SOUTH);

                // Wrapping the whole panel in another scroll pane lets the content scroll when the
                // dialog is smaller than its preferred size.
                sp = new JScrollPane();
                sp.getViewport().add(panel);

                getContentPane().add(sp);

                setModal(true);
            }
        } else {
            // Assigned here because the final field needs a value on every path.
            m_tb = null;
        }

        // Nothing to size without a box.
        if (m_tb == null) {
            return;
        }

        Dimension svs = m_tb.getPreferredScrollableViewportSize();

        // Width is the preferred width plus 20, at least 200; height is at least 200. For example,
        // 150 by 60 becomes 200 by 200, and 250 by 300 becomes 270 by 300.
        m_tb.setPreferredScrollableViewportSize(new Dimension((svs.width + 20)>200?(svs.width+20):200, svs.height>200?(svs.height):200));
    }

    public TimeBox getTimeBox() {
        return m_tb;
    }
}
