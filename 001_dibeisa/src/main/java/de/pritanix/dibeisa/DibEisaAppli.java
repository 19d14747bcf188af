package de.pritanix.dibeisa;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The application's frame: shows the DibEisaBasePanel where the applet showed it. Closing the
 * frame logs out and ends the program. Without a successful login the program ends at once.
 */
public class DibEisaAppli {

    private DibEisaAppli() {
    }

    public static void start(final Object rsc) throws Exception {
        if (((Resource) rsc).getApplicationTree() == null) {
            // the login did not succeed (cancelled or refused), and its dialog said why
            System.exit(0);
        }
        final DibEisaBasePanel panel = new DibEisaBasePanel(rsc);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                final JFrame frame = new JFrame("dib-eisa/www 2.6");
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.getContentPane().add(panel);
                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        panel.destroy();
                        frame.dispose();
                        System.exit(0);
                    }
                });
                frame.setSize(400, 500);
                frame.setVisible(true);
            }
        });
    }
}
