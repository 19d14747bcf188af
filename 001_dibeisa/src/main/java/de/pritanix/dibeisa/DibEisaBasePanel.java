/*
 * Builds the Swing panel that shows the application tree and starts the chosen application in its
 * own window. The constructor picks one of three layouts by the resource's customer name, and each
 * one creates appTree with the same selection model, listener and renderer. A tree selection is
 * locked into appSelected under sync. An ApplicationStarter then starts the Application in its
 * constructor, builds a JFrame in construct and shows it in finished. Closing that frame, or a
 * failure while building it, clears appSelected and the tree selection so another node can be
 * chosen.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DibEisaBasePanel extends JPanel {

    /**
     * Built from the resource in the constructor; supplies the tree model, frame settings, the
     * client and the application start.
     */
    private DibEisa dibEisa;

    /**
     * Assigned by whichever layout branch runs; the listener only reacts to events whose source is
     * this tree.
     */
    private JTree appTree = null;
    /**
     * Path of the application that is currently open; while non-null every other selection is
     * reverted to it.
     */
    private TreePath appSelected = null;
    /**
     * Created in construct for the open application; destroy removes it from this panel.
     */
    private AppPanel appPanel;

    private ApplicationStarter starter = null;

    /**
     * Lock held by valueChanged so that checking and setting appSelected happen as one step.
     */
    private Object sync = new Object();

    /**
     * rsc must be a Resource, or the cast throws ClassCastException. The customer name is trimmed
     * and compared ignoring case, so " lvm " also selects the first layout.
     */
    public DibEisaBasePanel(Object rsc) throws Exception {
        this.dibEisa = new DibEisa((Resource) rsc);
        if (dibEisa.getResource().getCustomerName().trim().equalsIgnoreCase("LVM")) {
            // LVM layout: tree column, fixed 20-pixel spacer and info text column side by side.
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(getTreePanel());
            add(getSpacerPanel());
            String infoText = ((Resource)rsc).getInfotext();
            add(getTextPanel(infoText));
        } else if (dibEisa.getResource().getCustomerName().trim().equalsIgnoreCase("HPV")) {
            // HPV layout: tree and info text in a horizontal Box with a 20-pixel strut, on a white
            // background.
            this.setLayout(new BorderLayout());
            this.setBackground(Color.white);
            this.setForeground(Color.white);
            Box b = new Box(BoxLayout.X_AXIS);
            b.add(getHPVTreePanel());
            Component c = Box.createHorizontalStrut(20);
            b.add(c);
            String infoText = ((Resource)rsc).getInfotext();
            b.add(getHPVTextPanel(infoText));
            add(b, BorderLayout.CENTER);
        } else {
            // Any other customer gets only the tree, in a scroll pane that fills the panel.
            setLayout(new BorderLayout());
            appTree = new JTree(dibEisa.getResource().getApplicationTree());
            appTree.setSelectionModel(new AppTreeSelectionModel());
            appTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            appTree.addTreeSelectionListener(new AppTreeListener());
            appTree.setCellRenderer(new AppTreeCellRenderer());
            JScrollPane sp = new JScrollPane();
            sp.getViewport().add(appTree);
            add(sp, BorderLayout.CENTER);
        }
    }

    public void destroy() {
        // When the resource disables shutdown, nothing is removed or destroyed; dibEisa.destroy
        // runs only when a client exists.
        if (dibEisa.getResource().isAppletShutdownDisabled())
            return;
        if (appPanel != null)
            remove(appPanel);
        if (dibEisa.getClient() == null) return;
        dibEisa.destroy();
    }

    private JPanel getTreePanel() {
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

        JTextArea headline = new JTextArea();
        headline.setBackground(new Color(0, 153, 102));
        headline.setForeground(Color.white);

        if (Font.decode("Arial") != null) {
            headline.setFont(new Font("Arial", Font.BOLD, 14));

        }
        headline.setBorder(BorderFactory.createLineBorder(new Color(0, 153, 102), 5));
        headline.setText("Anwendungen");

        // Setting minimum, preferred and maximum to the same 300x27 keeps BoxLayout from
        // stretching the headline.
        Dimension d = new Dimension(300, 27);
        headline.setPreferredSize(d);
        headline.setMaximumSize(d);
        headline.setMinimumSize(d);
        headline.setEditable(false);

        northPanel.add(headline);
        JPanel spacerPanel = new JPanel();
        spacerPanel.setSize(0, 10);
        spacerPanel.setBackground(new Color(218, 238, 218));
        northPanel.add(spacerPanel);
        // Same tree setup as the default layout, plus a white 5-pixel border.
        appTree = new JTree(dibEisa.getResource().getApplicationTree());
        appTree.setSelectionModel(new AppTreeSelectionModel());
        appTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        appTree.addTreeSelectionListener(new AppTreeListener());
        appTree.setCellRenderer(new AppTreeCellRenderer());
        JScrollPane sp = new JScrollPane();
        appTree.setBorder(BorderFactory.createLineBorder(Color.white, 5));
        sp.getViewport().add(appTree);

        northPanel.add(sp);
        return northPanel;
    }

    private JPanel getSpacerPanel() {
        JPanel spacerPanel = new JPanel();
        spacerPanel.setSize(20, 400);
        // Equal minimum, preferred and maximum sizes fix the gap between the columns at 20x400.
        Dimension d = new Dimension(20, 400);
        spacerPanel.setPreferredSize(d);
        spacerPanel.setMaximumSize(d);
        spacerPanel.setMinimumSize(d);
        spacerPanel.setBackground(new Color(218, 238, 218));
        return spacerPanel;
    }

    private JPanel getTextPanel(String text) {
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

        JTextArea headline = new JTextArea();
        headline.setBackground(new Color(0, 153, 102));
        headline.setForeground(Color.white);

        if (Font.decode("Arial") != null) {
            headline.setFont(new Font("Arial", Font.BOLD, 14));

        }
        headline.setBorder(BorderFactory.createLineBorder(new Color(0, 153, 102), 5));
        headline.setText("Informationen zu VoCUS");

        // The 470-pixel width matches the spacer below, so the text column lines up under its
        // headline.
        Dimension d = new Dimension(470, 27);
        headline.setPreferredSize(d);
        headline.setMaximumSize(d);
        headline.setMinimumSize(d);
        headline.setEditable(false);

        northPanel.add(headline);

        JPanel spacerPanel = new JPanel();
        spacerPanel.setSize(10, 10);
        spacerPanel.setMinimumSize(new Dimension(470, 10));
        spacerPanel.setMaximumSize(new Dimension(470, 10));
        spacerPanel.setPreferredSize(new Dimension(470, 10));
        spacerPanel.setBackground(new Color(218, 238, 218));
        northPanel.add(spacerPanel);

        JTextArea ta = new JTextArea();
        ta.setText(text);
        // Word wrapping makes long info text break at the column width rather than run past it.
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);
        ta.setBorder(BorderFactory.createLineBorder(Color.white, 5));
        if (Font.decode("Arial") != null) {
            ta.setFont(Font.decode("Arial"));
        }
        ta.setBackground(Color.white);

        JScrollPane textPane = new JScrollPane();
        textPane.getViewport().add(ta);
        northPanel.add(textPane);
        return northPanel;
    }

    private JPanel getHPVTreePanel() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.setMinimumSize(new Dimension(50, 350));
        appTree = new JTree(dibEisa.getResource().getApplicationTree());
        appTree.setSelectionModel(new AppTreeSelectionModel());
        appTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        appTree.addTreeSelectionListener(new AppTreeListener());
        appTree.setCellRenderer(new AppTreeCellRenderer());
        JScrollPane sp = new JScrollPane();
        appTree.setBorder(BorderFactory.createLineBorder(Color.white, 5));
        sp.getViewport().add(appTree);
        sp.setBorder(BorderFactory.createEmptyBorder());
        p.setBackground(Color.white);
        p.add(sp, BorderLayout.CENTER);
        return p;
    }

    private JPanel getHPVTextPanel(String text) {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.setMinimumSize(new Dimension(50, 350));
        // Preferred and maximum size cap the HPV text column at 290x350.
        p.setPreferredSize(new Dimension(290, 350));
        p.setMaximumSize(new Dimension(290, 350));

        JTextArea ta = new JTextArea();
        ta.setText(text);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);

        ta.setBorder(BorderFactory.createLineBorder(Color.white, 5));
        if (Font.decode("Arial") != null) {
            ta.setFont(Font.decode("Arial"));
        }
        ta.setBackground(Color.white);

        JScrollPane textPane = new JScrollPane();
        textPane.getViewport().add(ta);
        textPane.setBorder(BorderFactory.createEmptyBorder());

        p.add(textPane, BorderLayout.CENTER);
        p.setBackground(Color.white);
        return p;
    }


    // <<private inner class>>
    private final class AppTreeCellRenderer extends DefaultTreeCellRenderer {
        /**
         * Every node's user object must be a DibeisaApplicationData, or the cast fails. The text
         * color is set before the super call because that call applies the non-selection color to
         * the label. Non-selectable entries are drawn gray, the others black. The selected row
         * gets the open icon and all other rows the closed icon, whether or not they are leaves.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            DibeisaApplicationData dat = (DibeisaApplicationData) ((DefaultMutableTreeNode) value).getUserObject();
            if (dat.isSelectable()) {
                this.setTextNonSelectionColor(Color.black);
            } else {
                this.setTextNonSelectionColor(Color.gray);
            }
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if (sel)
                setIcon(this.getOpenIcon());
            else
                setIcon(this.getClosedIcon());

            return this;
        }
    }

    // <<private inner class>>
    private class AppTreeListener implements TreeSelectionListener {

        /**
         * With nothing open, the current path is recorded and its application started. While one
         * is open, any change is reverted to appSelected. A null path, such as the one
         * clearSelection produces, records nothing and starts nothing.
         */
        public void valueChanged(TreeSelectionEvent e) {
            if (e.getSource() == appTree) {
                synchronized (sync) {
                    if (appSelected == null) {
                        TreePath path = appTree.getSelectionPath();
                        if (path != null) {
                            appSelected = path;
                        }
                        if (appSelected != null) {
                            // The wait cursor is reset in finished, or on the failure path of
                            // construct.
                            setCursor(new Cursor(Cursor.WAIT_CURSOR));
                            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                            DibeisaApplicationData dat = (DibeisaApplicationData) node.getUserObject();
                            // The constructor already starts the Application; start then runs
                            // construct and finished.
                            starter = new ApplicationStarter(dat);
                            starter.start();
                        }
                    } else {
                        // Re-selects the open application's node, so clicks on other nodes have no
                        // lasting effect.
                        appTree.setSelectionPath(appSelected);
                    }
                }
            }
        }

    }

    // <<private inner class>>
    private final class AppTreeSelectionModel extends DefaultTreeSelectionModel {
        /**
         * Paths to non-selectable nodes are ignored here, so gray entries are never selected by a
         * click. Only this method filters; the other ways to select go straight to the superclass.
         */
        public void setSelectionPath(TreePath path) {
            if (isPathSelectable(path)) super.setSelectionPath(path);
        }
    }

    // <<private inner class>>
    private class ApplicationStarter extends SwingWorker {

        private DibeisaApplicationData appData;

        /**
         * Locks appData, the same object construct locks, while the Application for this entry is
         * fetched and started.
         */
        public ApplicationStarter(DibeisaApplicationData appData) {

            synchronized (appData) {

                this.appData = appData;
                Application app = ApplicationController.getInstance().getApplication(appData);
                app.start();
            }
        }

        @Override
        public Object construct() {
            // Waits at most 100 × 100 ms = 10 s for appData. Because the constructor already
            // assigned it, the loop normally exits on its first check. Interrupts are ignored.
            for (int k = 100; k > 0; k--) {
                if (appData != null) break;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException iex) {
                }
            }
            // Returning null makes finished reset the cursor and show nothing.
            if (appData == null) return null;

            JFrame frame;

            synchronized (appData) {

                dibEisa.startApp(appData);

                // Day.month.year with two-digit day and month; the title becomes "<date> -
                // dib-eisa/www 2.6", and the application label is appended later.
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

                java.util.Date currentTime = new java.util.Date();
                String dateString = formatter.format(currentTime);

                String title = dateString + " - dib-eisa/www 2.6";
                frame = new JFrame(title);
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.getContentPane().setLayout(new BorderLayout());

                // When start-maximized is enabled the frame goes at the top-left corner, otherwise
                // 100 pixels in on both axes.
                int offset = dibEisa.getResource().isStartMaximizedEnabled() ? 0 : 100;

                frame.setSize(dibEisa.getResource().getFrameSize());
                frame.setLocation(offset, offset);
                // Both events reset the lock. A click on close fires both, while a dispose from
                // code fires only windowClosed.
                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // appSelected must be cleared before clearSelection. Otherwise the
                        // resulting selection event would hit the revert branch and re-select the
                        // old node.
                        appSelected = null;
                        appTree.clearSelection();
                    }

                    public void windowClosed(WindowEvent e) {
                        appSelected = null;
                        appTree.clearSelection();
                    }
                });

                // inititalize Descript

                try {
                    // The initial Descript for the current app must exist before AppPanel is
                    // built. On any exception the lock and selection are released and the cursor
                    // reset, so the user can pick again.
                    DescriptController.getInstance().createInitialDescript(dibEisa.getApp());
                    appPanel = new AppPanel(dibEisa.getClient(), frame);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    appSelected = null;
                    appTree.clearSelection();
                    setCursor(null);
                    return null;
                }

                // The application label (toString) is appended both to the title the panel keeps
                // and to the frame.
                appPanel.setInitialFrameTitle(frame.getTitle() + " - " + appData.toString());
                frame.setTitle(frame.getTitle() + " - " + appData.toString());

            }
            return frame;
        }


        @Override
        public void finished() {
            // get returns construct's result. The cursor is reset before the null check so it is
            // restored on failure too. The own reports panel is shown first if there is one,
            // otherwise the Bild definition panel.
            JFrame frame = (JFrame) get();
            setCursor(null);
            if (frame == null) return;
            frame.pack();
            frame.setVisible(true);
            if (appPanel.hasOwnReports()) appPanel.showOwnReportsPanel();
            else appPanel.showBildDefinitionPanel();
        }

    }

    private static boolean isPathSelectable(TreePath path) {
        // Used by the selection model. The cast has the same user-object rule as the renderer.
        DibeisaApplicationData dat = (DibeisaApplicationData) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        return dat.isSelectable();
    }

}
