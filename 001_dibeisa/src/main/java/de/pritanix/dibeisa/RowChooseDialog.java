/*
 * Shows a modal dialog in which the user picks any number of entries from a given list, next to a
 * localized help text, and keeps that choice for the caller. The dialog is modal and made visible
 * at the end of the constructor, so the constructor only returns after OK, Cancel or closing hides
 * it. The caller then reads the result with getSelection. OK copies the selected list values into
 * a TableEntry array, while Cancel and closing leave that array unset.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.TableEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;

public class RowChooseDialog extends JDialog {
    /**
     * Read-only list model over the caller's list, which it keeps as passed rather than copying.
     */
    private final class InternalListModel extends AbstractListModel {
        List data = null;

        public InternalListModel(List data) {
            this.data = data;
        }

        public int getSize() {
            return data.size();
        }

        public Object getElementAt(int index) {
            return data.get(index);
        }
    }

    private Vector selectedIndices = new Vector();
    private JList geList;
    private JButton okButton;
    private JButton cancelButton;
    private TableEntry[] selectedValues;

    public RowChooseDialog(List listItems) {

        // Einstellungen fuer den Dialog
        //------------------------------
        String str = "";
        // The title, help text and button labels come from the help and text tables, with fixed
        // strings used when a table or key is missing.
        if (de.pritanix.dibeisa.DibEisa.m_HilfeSys == null || (str = de.pritanix.dibeisa.DibEisa.m_HilfeSys.get("Auswahl Export")) == null) {
            System.out.println("Schluessel \"Auswahl Export\" nicht gefunden");
            str = "Auswahl Export";
        }
        setTitle(str);
        setModal(true);

        //Javavariable zu allen Elementen
        //-------------------------------
        geList = new JList(new InternalListModel(listItems));
        geList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane sp = new JScrollPane(geList);
        Dimension dim = new Dimension(150, 250);
        sp.setSize(dim);
        sp.setMaximumSize(dim);
        sp.setMinimumSize(dim);
        sp.setPreferredSize(dim);

        // Layout konfigurieren
        //---------------------
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel upperPanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        mainPanel.add(upperPanel, BorderLayout.NORTH);
        mainPanel.add(buttonPanel, BorderLayout.CENTER);

        upperPanel.add(sp);

        //Text zum Bilddefinition Auswaehlen Objekte
        JTextArea ta = new JTextArea();
        // Saturation 0 makes this a gray at 80 % brightness, whatever the hue argument.
        ta.setBackground(Color.getHSBColor(10, 0, 0.8f));
        ta.setSize(dim);
        ta.setPreferredSize(dim);
        ta.setMaximumSize(dim);
        ta.setMinimumSize(dim);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);
        ta.setBorder(new LineBorder(Color.getHSBColor(10, 0, 0.8f), 5));
        if (de.pritanix.dibeisa.DibEisa.m_HilfeSys == null || (str = de.pritanix.dibeisa.DibEisa.m_HilfeSys.get("einzelsatzexportauswahl")) == null) {
            System.out.println("Schluessel \"einzelsatzexportauswahl\" nicht gefunden");
            str = " keine Hilfe vorhanden";
        }
        if (Font.decode("Arial") != null)
            ta.setFont(Font.decode("Arial"));
        ta.setText(str);
        upperPanel.add(ta);

        //Buttons zum Verlassen des Dialogs
        //---------------------------------
        if (de.pritanix.dibeisa.DibEisa.m_TextSys == null || (str = (String) de.pritanix.dibeisa.DibEisa.m_TextSys.get("Abbruch")) == null) {
            System.out.println("Schluessel \"Abbruch\" nicht gefunden");
            str = "Abbruch";
        }
        cancelButton = new JButton(str);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setVisible(false);
            }
        });
        if (de.pritanix.dibeisa.DibEisa.m_TextSys == null || (str = (String) de.pritanix.dibeisa.DibEisa.m_TextSys.get("OK")) == null) {
            System.out.println("Schluessel \"OK\" nicht gefunden");
            str = "OK";
        }
        okButton = new JButton(str);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Every selected value must be a TableEntry or the cast throws; an empty selection
                // gives an empty array.
                Object[] sel = geList.getSelectedValues();
                selectedValues = new TableEntry[sel.length];
                for (int k = 0; k < sel.length; k++)
                    selectedValues[k] = (TableEntry) sel[k];
                setVisible(false);
            }
        });
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        getContentPane().add(mainPanel);
        // Places the dialog for a size of about 300 by 100 pixels; this runs before pack sets the
        // real size.
        Double d = new Double((Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 300) / 2);
        int x = d.intValue();
        d = new Double((Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 100) / 2);
        int y = d.intValue();
        setLocation(x, y);

        getContentPane();
        pack();
        setVisible(true);

    }

    /**
     * Returns null both after Cancel and after OK with nothing selected, so a caller cannot tell
     * the two apart.
     */
    public TableEntry[] getSelection() {
        if (selectedValues != null && selectedValues.length > 0)
            return selectedValues;
        return null;
    }


}
