package de.pritanix.dibeisa;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Finishes the direct export on the event thread once the loader is done.
 */
class BilddefinitionPane$13
        implements Runnable {
 
    private final BilddefinitionPane.DirectInputLoader loader;
    private final ActionEvent event;
    private final BilddefinitionPane$12 outer;

    BilddefinitionPane$13(BilddefinitionPane$12 outer, BilddefinitionPane.DirectInputLoader loader, ActionEvent event) {
        this.outer      = outer;
        this.loader     = loader;
        this.event      = event;
    }

    public void run() {
        List results;
        try {
            try {
                // An interruption only prints the trace, and results are read anyway.
                loader.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            results = loader.getResults();
            if (results.isEmpty()) {
                JOptionPane.showMessageDialog(outer.dialog, "Zu ihrer Auswahl wurden keine Daten gefunden", "Fehler", 0);
                return;
            }
        } finally {
            // Cursor and buttons are reset also for an empty result or an exception, so the dialog
            // stays usable.
            outer.dialog.setCursor(Cursor.getDefaultCursor());
            outer.batch.setEnabled(true);
            outer.ok.setEnabled(true);
            outer.cancel.setEnabled(true);
        }
        outer.outer.pane.changeTreeSelection(results);
        if (outer.directDrill != null) {
            ArrayList tmpList = new ArrayList(1);
            tmpList.add(outer.directDrill);
            outer.outer.pane.setDListSelection(tmpList);
        }
        outer.dialog.dispose();
        // Only "Bericht" starts the action, after the dialog is gone. "Übernehmen" only applies
        // the selection.
        if (event.getSource() == outer.batch) {
            outer.outer.pane.invokeStartAction(true);
        }
    }
}
