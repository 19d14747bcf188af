package de.pritanix.dibeisa;

import javax.swing.SwingUtilities;

/**
 * This thread removes the filter from the model and the filter pane off the event thread, then
 * hands UI cleanup to the event dispatch thread.
 */
class AppPanel$1 extends Thread {
    final AppPanel.RemoveFilterActionListener listener;
    
    AppPanel$1(AppPanel.RemoveFilterActionListener listener) {
        this.listener = listener;
    }
    
    public void run() {
        Runnable runnable = new AppPanel$2(this);
        try {
            try {
                WorkTableModelManager.getInstance().removeFilter();
                this.listener.appPanel.bilddefPane.getTabPanel().getFilterPane().removeFilter();
            }
            catch (Exception e) {
                System.out.println("WARNING: unxecpected RuntimeException removal of filter");
                e.printStackTrace();
                // This return still runs the finally block, so the UI is restored even after a
                // failed removal.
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
    
    
}
