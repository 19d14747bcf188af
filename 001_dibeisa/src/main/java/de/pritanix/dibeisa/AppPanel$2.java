package de.pritanix.dibeisa;

import java.awt.Cursor;

class AppPanel$2 implements Runnable {
    private final AppPanel$1 thread;
    
    AppPanel$2(AppPanel$1 thread) {
        this.thread = thread;
    }
    
    /**
     * The finally block re-enables mouse listeners and buttons and resets the cursor, even if
     * hiding the filter panel throws.
     */
    public void run() {
        try {
            this.thread.listener.appPanel.removeFilter.setVisible(false);
            this.thread.listener.appPanel.setFrameTitle();
            // The pane is taken from the tab panel the first time and kept for later calls.
            if (this.thread.listener.appPanel.anzeigePane == null) {
                this.thread.listener.appPanel.anzeigePane = this.thread.listener.appPanel.bilddefPane.getTabPanel().getAnzeigePane();
            }
            this.thread.listener.appPanel.anzeigePane.removeFilterFormulaPanel();
        }
        finally {
            ColoredTablePane.setMouseListenersEnabled(true);
            this.thread.listener.appPanel.showButtons();
            this.thread.listener.appPanel.setEssentialButtonsEnabled(true);
            this.thread.listener.appPanel.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    
}
