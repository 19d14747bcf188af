package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Shared handler for "Bericht" and "Übernehmen". It starts a loader thread for the selected
 * element and the entered text.
 */
class BilddefinitionPane$12
        implements ActionListener {

    final JButton batch;
    final JButton ok;
    final JButton  cancel;
    final JDialog  dialog;
    final DescriptTableEntry directDrill;
    final BilddefinitionPane$11 outer;
    private final JComboBox comboBox;
    private final JTextField text;

    BilddefinitionPane$12(BilddefinitionPane$11 outer, 
    		                               JComboBox comboBox, JTextField text,
    		                               JButton batch,
    		                               JButton ok,
    		                               JButton cancel,
    		                               JDialog dialog,
    		                               DescriptTableEntry directDrill) {
        this.outer       = outer;
        this.comboBox    = comboBox;
        this.text        = text;
        this.batch 	     = batch;
        this.ok   	   	 = ok;
        this.cancel   	 = cancel;
        this.dialog   	 = dialog;
        this.directDrill = directDrill;
    }

    public void actionPerformed(ActionEvent e) {
        DescriptTableEntry entry = (DescriptTableEntry) comboBox.getSelectedItem();
        System.out.println("selected: " + entry.getVarname() + "; " + entry.getLabel());
        System.out.println("text: " + text.getText());

        // All buttons stay disabled while loading, so no second loader starts and the dialog is
        // not disposed meanwhile. They are re-enabled after the loader finishes.
        batch.setEnabled(false);
        ok.setEnabled(false);
        cancel.setEnabled(false);
        BilddefinitionPane.DirectInputLoader loader = outer.pane.new DirectInputLoader(entry, text.getText());
        loader.start();
        // 3 is WAIT_CURSOR.
        dialog.setCursor(Cursor.getPredefinedCursor(3));
        // The follow-up runs later on the event thread and joins the loader there.
        Runnable runnable = new BilddefinitionPane$13(this, loader, e);
        SwingUtilities.invokeLater(runnable);
    }
}
