package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Opens the modal "Direktexport" dialog. The user picks an element and enters a value, then
 * applies the selection or starts the report.
 */
class BilddefinitionPane$11
        implements ActionListener {
    final BilddefinitionPane pane;

    BilddefinitionPane$11(BilddefinitionPane pane) {
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent event) {
        List elements = DescriptController.getInstance().getCurrentDescript().getDirectExportChoiceElements();
        final DescriptTableEntry directDrill = DescriptController.getInstance().getCurrentDescript().getDirectDrillElement();
        final JDialog dialog = new JDialog(this.pane, "Direktexport", true);
        // 2 is DISPOSE_ON_CLOSE, so closing the window behaves like "Abbruch".
        dialog.setDefaultCloseOperation(2);
        dialog.setLocationRelativeTo(this.pane);
        Box vBox = new Box(1);
        dialog.getContentPane().add(vBox);
        final JComboBox comboBox = new JComboBox(this.pane.new DirectInputModel(elements));
        // The model must hold at least one element, or selecting index 0 throws.
        comboBox.setSelectedIndex(0);
        vBox.add(comboBox);
        vBox.add(Box.createVerticalStrut(4));
        final JTextField text = new JTextField();
        vBox.add(text);
        vBox.add(Box.createVerticalStrut(4));
        Box hBox = new Box(0);
        JButton batch = new JButton("Bericht");
        batch.setDefaultCapable(true);
        // Enter triggers "Bericht", i.e. the path that also starts the report.
        dialog.getRootPane().setDefaultButton(batch);

        final JButton ok = new JButton("Übernehmen");
        final JButton cancel = new JButton("Abbruch");
        hBox.add(batch);
        hBox.add(Box.createHorizontalStrut(4));
        hBox.add(ok);
        hBox.add(Box.createHorizontalStrut(4));
        hBox.add(cancel);
        vBox.add(hBox);

        // One listener serves both buttons and tells them apart by the event source.
        ActionListener okAction = new BilddefinitionPane$12(this, comboBox, text, batch, ok, cancel, dialog, directDrill);

        batch.addActionListener(okAction);
        ok.addActionListener(okAction);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent cancelEvent) {
                dialog.dispose();
            }
        });

        // Focus is requested once the dialog is shown, because a component that is not shown
        // cannot take focus.
        dialog.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent componentEvent) {
                text.requestFocus();
            }
        });
        dialog.pack();
        // The dialog is modal, so this call blocks until the dialog is disposed.
        dialog.setVisible(true);
    }
}
