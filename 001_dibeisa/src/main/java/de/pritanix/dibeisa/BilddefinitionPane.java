/*
 * A modal dialog in which the user picks entries in a choice tree and in up to two lists, then
 * starts building the work table from that choice. The Hashtable userSelection, keyed by each
 * element's getVnr(), is filled by the tree listener, by the search dialog and by the
 * direct-export dialog. getUserSelection() merges it with the direct-input selection. Start runs
 * the macro and builds a TabPanel on a background thread. Before hiding, invokeStartAction copies
 * the current state into the _last... fields, which cancel and window closing restore, while reset
 * goes back to the initial state. setVisible(true) first waits until createInitTreeSelection has
 * supplied an initial tree selection.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.auswview.ChoiceElement;
import de.pritanix.dibeisa.auswview.ChoiceTree;
import de.pritanix.dibeisa.auswview.ChoiceTreeNode;
import de.pritanix.dibeisa.auswview.DirectInputController;
import de.pritanix.dibeisa.auswview.DirectInputUI;
import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;
import de.pritanix.dibeisa.dataprovider.JparamsResultController;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.dibeisa.datasource.Ordering;
import de.pritanix.dibeisa.datasource.WorkDatasource;
import de.pritanix.dibeisa.datasource.WorkDatasourceManagerBundle;
import de.pritanix.dibeisa.report.FilePane;
import de.pritanix.dibeisa.report.Report;
import de.pritanix.dibeisa.report.ReportController;
import de.pritanix.dibeisa.util.SasErrorInfo;
import de.pritanix.rmi.RMIException;
import de.pritanix.rmi.client.sas.SasClient;
import de.pritanix.sql.LightResultSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The constructor stores itself in the static instance field, so getInstance() returns the dialog
 * built most recently. Each construction also resets the static initTreeFlag and
 * _initTreeSelection, which every later show of the dialog depends on.
 */
public class BilddefinitionPane extends JDialog {

    /**
     * When true, start() reapplies the current view settings to the next run, but not for report
     * starts and not before a first run has succeeded. Its initial value comes from the resource,
     * and the check box changes it; that box is added only when the resource enables it.
     */
    private boolean keepSettings = false;
    private DirectInputUI directInputUI = new DirectInputUI();

    private EasyFilterPane easyFilterPane;

    /**
     * Set only after start() has built a work table, so the first run never reuses old settings
     * even when keepSettings is on.
     */
    private boolean settingsInitialized;

    public JScrollPane getContent() {
        return content;
    }

    public ChoiceTree getChoiceTree() {
        return m_choiceTree;
    }

    /**
     * The custom selection model ignores the list's own calls, so this listener alone drives the
     * selection in the search result list. A plain click toggles one row without clearing the
     * others, which gives multi-select without modifier keys.
     */
    class SearchDialogMouseListener extends MouseAdapter {
        /**
         * Anchor for shift ranges: the last row that a click added. It is -1 until then and is not
         * updated when a row is deselected.
         */
        int lastSelectedIndex = -1;

        @Override
        public void mousePressed(MouseEvent e) {
            JList theList = (JList) e.getSource();
            SearchDialogListSelectionModel model = (SearchDialogListSelectionModel) theList.getSelectionModel();
            // For an empty list locationToIndex gives -1, and the inherited selection interval
            // calls return without change for -1.
            int idx = theList.locationToIndex(e.getPoint());
            if (e.isControlDown()) {
                if (model.isSelectedIndex(idx)) {
                    model.rmSelectedIndex(idx);
                } else {
                    model.addSelectedIndex(idx);
                    lastSelectedIndex = idx;
                }
            } else if (e.isShiftDown()) {
                // Shift selects from the anchor to the clicked row in either direction. With
                // anchor 2, a click on 5 adds rows 2 to 5 and a click on 0 adds rows 0 to 2. Rows
                // already selected stay selected, and without an anchor (-1) only the clicked row
                // is added.
                int min = Math.min(idx, lastSelectedIndex);
                int max = Math.max(idx, lastSelectedIndex);
                if (lastSelectedIndex != -1) {
                    for (int i = min; i <= max; i++) {
                        model.addSelectedIndex(i);
                    }
                }
                model.addSelectedIndex(idx);
                lastSelectedIndex = idx;
            } else {
                // Without modifiers the click behaves like a control click, toggling only the
                // clicked row.
                if (model.isSelectedIndex(idx)) {
                    model.rmSelectedIndex(idx);
                } else {
                    model.addSelectedIndex(idx);
                    lastSelectedIndex = idx;
                }
            }
        }
    }

    /**
     * Every standard mutator is overridden to do nothing, so JList's built-in mouse and keyboard
     * handling cannot change the selection. Only addSelectedIndex and rmSelectedIndex reach the
     * inherited code, and those changes still fire selection events, which enable the accept
     * button.
     */
    class SearchDialogListSelectionModel extends DefaultListSelectionModel {

        public void setSelectedIndex(int index) {
        }

        @Override
        public void setSelectionInterval(int index0, int index1) {
        }

        @Override
        public void removeSelectionInterval(int index0, int index1) {
        }

        @Override
        public void addSelectionInterval(int index0, int index1) {
        }

        /**
         * Shifts of indices on model insertion or removal are ignored as well, so selected indices
         * are never moved by changes to the data.
         */
        @Override
        public void insertIndexInterval(int index, int length, boolean before) {
        }

        @Override
        public void removeIndexInterval(int index0, int index1) {
        }

        @Override
        public void setAnchorSelectionIndex(int anchorIndex) {
        }

        @Override
        public void setLeadSelectionIndex(int leadIndex) {
        }

        /**
         * Selects one row through the parent class, going around the no-op override above;
         * rmSelectedIndex does the same for deselection.
         */
        public void addSelectedIndex(int index) {
            super.addSelectionInterval(index, index);
        }

        public void rmSelectedIndex(int index) {
            super.removeSelectionInterval(index, index);
        }
    }

    /**
     * Result list variant whose tooltip shows the var name of the entry under the mouse. Setting
     * any tooltip text in the constructor registers the list with Swing's tooltip manager, and
     * that registration is what makes the override below get called. The fixed text serves only
     * that purpose.
     */
    class ToolTipList extends JList {

        public ToolTipList(List vec) {
            super(vec.toArray());
            setToolTipText("liste");
        }

        @Override
        public String getToolTipText(MouseEvent e) {
            Point p = e.getPoint();
            int index = locationToIndex(p);
            String ret = "";
            // Any failure, such as no row under the pointer (index -1) or an element that is not a
            // TableEntry, leaves the empty string.
            try {
                ret = ((TableEntry) getModel().getElementAt(index)).getVarname();
            } catch (Exception exx) {
            }
            return ret;
        }
    }

    /**
     * Free-text search over the application's choice table. Depending on the searchImmediately
     * property, it searches on every key release or waits for the search button or Enter. Each
     * search runs in its own LoadThread, and only the newest thread's result is shown. Accept
     * hands the ChoiceElements of the selected rows to changeTreeSelection.
     */
    class SearchDialog extends JDialog {

        /**
         * Target size of the dialog panel in pixels; the scroll pane gets what remains after the
         * input field.
         */
        private final int HEIGHT = 200;
        private final int WIDTH = 300;
        private String noDataFound;
        private JPanel mainPanel;
        private JScrollPane scrollPane;
        private JPanel textPanel, buttonPanel;
        private JList resultList;
        private JTextField inputField;
        private JButton cancelButton, acceptButton, searchButton;
        /**
         * Parallel lists: entry i of resultNames is shown in the list, and entry i of
         * resultElements is the ChoiceElement taken over for it. A search without hits puts one
         * placeholder into resultNames and nothing into resultElements, so the lengths can differ.
         */
        private List resultNames;
        private List resultElements;

        /**
         * Number of searches started so far. The newest search carries the number threadCount - 1,
         * which setResult compares against.
         */
        private int threadCount = 0;

        public SearchDialog(Dialog owner, String title, boolean modal) {
            super(owner, title, modal);

            resultNames = new ArrayList();
            resultElements = new ArrayList();

            // Each label is looked up in DibEisa.m_TextSys under its German key. A missing table
            // or key prints a notice and falls back to the key text itself. The same pattern
            // recurs for every label in this file.
            if (DibEisa.m_TextSys == null || (noDataFound = (String) DibEisa.m_TextSys.get("keine Daten gefunden")) == null) {
                System.out.println("Schluessel \"keine Daten gefunden\" nicht gefunden");
                noDataFound = "keine Daten gefunden";
            }

            inputField = new JTextField(20);
            Dimension dim = inputField.getPreferredSize();
            inputField.setMinimumSize(dim);
            inputField.setMaximumSize(dim);
            inputField.setAlignmentX(0.0f);

            String str;
            if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Suchen")) == null) {
                System.out.println("Schluessel \"Suchen\" nicht gefunden");
                str = "Suchen";
            }
            searchButton = new JButton(str);
            searchButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getListEntries(false);
                }
            });
            // Starts disabled. In manual mode the key listener enables it once the field holds
            // non-blank text.
            searchButton.setEnabled(false);

            String tmp = DibEisa.getResource().getProperties().getProperty("searchImmediately");

            // Immediate search is the default, and only the exact value "0" turns it off. In
            // immediate mode the search button is never added to the panel.
            boolean immediate = (tmp == null) || !tmp.equals("0");
            JPanel inputPanel = new JPanel();
            inputPanel.add(inputField);
            if (!immediate) {
                inputPanel.add(searchButton);
            }

            // When the configured customer name matches a specific value, the list shows each
            // entry's var name as a tooltip. Otherwise a plain JList shows the results.
            if (DibEisa.getResource().getCustomerName().equalsIgnoreCase("LVM")) {
                resultList = new ToolTipList(resultNames);
            } else {
                resultList = new JList(resultNames.toArray());
            }

            resultList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            resultList.setAlignmentX(0.0f);
            textPanel = new JPanel();
            textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
            textPanel.add(inputPanel);
            textPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            scrollPane = new JScrollPane();
            // The field has not been laid out yet, so its width and height are still 0 here. The
            // scroll pane therefore asks for the full 300 by 200 pixels.
            int width = (int) inputField.getWidth();
            int height = (int) inputField.getHeight();
            scrollPane.setPreferredSize(new Dimension(WIDTH - width, HEIGHT - height));
            scrollPane.getViewport().add(resultList);
            textPanel.add(scrollPane);

            if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Übernehmen")) == null) {
                System.out.println("Schluessel \"Übernehmen\" nicht gefunden");
                str = "Übernehmen";
            }
            acceptButton = new JButton(str);
            acceptButton.setEnabled(false);
            acceptButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!resultList.isSelectionEmpty()) {
                        List selection = new ArrayList();
                        int idx[] = resultList.getSelectedIndices();
                        for (int k = 0; k < idx.length; k++) {
                            // Skips indices without a matching element, which covers the
                            // placeholder row of a search without hits.
                            if (idx[k] >= resultElements.size()) {
                                continue;
                            }
                            ChoiceElement ce = (ChoiceElement) resultElements.get(idx[k]);
                            selection.add(ce);
                        }
                        changeTreeSelection(selection);
                    }
                    m_searchDialog.setVisible(false);
                }
            });

            if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Abbruch")) == null) {
                System.out.println("Schluessel \"Abbruch\" nicht gefunden");
                str = "Abbruch";
            }
            cancelButton = new JButton(str);
            cancelButton.setEnabled(true);
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    m_searchDialog.setVisible(false);
                }
            });

            // Both buttons get the larger of their preferred widths and heights, so they line up
            // at equal size.
            width = Math.max(acceptButton.getPreferredSize().width, cancelButton.getPreferredSize().width);
            height = Math.max(acceptButton.getPreferredSize().height, cancelButton.getPreferredSize().height);
            dim = new Dimension(width, height);
            acceptButton.setPreferredSize(dim);
            acceptButton.setMinimumSize(dim);
            acceptButton.setMaximumSize(dim);
            cancelButton.setPreferredSize(dim);
            cancelButton.setMinimumSize(dim);
            cancelButton.setMaximumSize(dim);

            buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(acceptButton);
            buttonPanel.add(Box.createRigidArea(new Dimension(20, 0)));
            buttonPanel.add(cancelButton);
            buttonPanel.setSize(width, HEIGHT);
            buttonPanel.setAlignmentX(0.5f);

            mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.add(textPanel);
            mainPanel.add(Box.createRigidArea(new Dimension(0, 10)));
            mainPanel.add(buttonPanel);
            mainPanel.setSize(new Dimension(WIDTH, HEIGHT));

            getContentPane().add(mainPanel);
            pack();

            // Places the dialog 400 pixels right of the pane, at the pane's y. If the estimated
            // right edge (pane x + 400 + 300) would pass the frame width, the dialog is moved left
            // so the panel ends at the frame width. Example: frame width 1000 and pane x 400 give
            // 1100 > 1000, so x becomes 1000 minus the panel width.
            if ((BilddefinitionPane.this.getLocation().getX() + 400 + 300) > DibEisa.getResource().getFrameSize().width) {
                setLocation(Math.round(DibEisa.getResource().getFrameSize().width - mainPanel.getSize().width), (int) Math.round(BilddefinitionPane.this.getLocation().getY()));
            } else {
                setLocation((int) Math.round(BilddefinitionPane.this.getLocation().getX() + 400), (int) Math.round(BilddefinitionPane.this.getLocation().getY()));
            }

            // Immediate mode starts a search on every key release, including keys that leave the
            // text unchanged. Manual mode only toggles the search button and searches on Enter.
            if (immediate) {
                inputField.addKeyListener(new KeyAdapter() {
                    public void keyReleased(KeyEvent e) {
                        getListEntries(true);
                    }
                });
            } else {
                inputField.addKeyListener(new KeyAdapter() {
                    public void keyReleased(KeyEvent e) {
                        if (inputField.getText().trim().equals("")) {
                            searchButton.setEnabled(false);
                        } else {
                            searchButton.setEnabled(true);
                        }
                    }
                });
                inputField.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        getListEntries(false);
                    }
                });
            }

            resultList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    if (resultList.isSelectionEmpty()) {
                        acceptButton.setEnabled(false);
                    } else {
                        acceptButton.setEnabled(true);
                    }
                }
            });

            resultList.addMouseListener(new BilddefinitionPane.SearchDialogMouseListener());
            // The list-level selection listener added above keeps working after this swap, because
            // JList relays events from whichever selection model it currently holds.
            resultList.setSelectionModel(new BilddefinitionPane.SearchDialogListSelectionModel());
        }

        /**
         * Blank input clears both result lists without a query. Otherwise the text is upper-cased
         * and '*' becomes the SQL wildcard '%'. A pattern made only of wildcards is refused, and
         * the hint is shown only for explicit searches. Example: "*" becomes "%" and is refused,
         * while "ab*" becomes "AB%" and starts a LoadThread with the next number.
         */
        private void getListEntries(boolean immediatly) {
            String input = inputField.getText().toUpperCase();
            if (input.trim().equals("")) {
                resultNames = new ArrayList();
                resultElements = new ArrayList();
                resultList.setListData(resultNames.toArray());
            } else {
                input = input.replace('*', '%');
                boolean toSearch = false;
                for (int i = 0; i < input.length(); i++) {
                    if (input.charAt(i) != '%') {
                        toSearch = true;
                    }
                }
                if (!toSearch) {
                    if (!immediatly) {
                        JOptionPane.showMessageDialog(null, "Schränken Sie Ihre Suche bitte weiter ein!", "Information", JOptionPane.INFORMATION_MESSAGE);
                    }
                    return;
                }
                // The wait cursors set here are cleared in setResult, and only when the newest
                // search reports back.
                WaitCursor.setWaitCursor(m_searchDialog);
                WaitCursor.setWaitCursor(inputField);
                BilddefinitionPane.LoadThread thread = new BilddefinitionPane.LoadThread(threadCount++, input, noDataFound);
                thread.start();
            }
        }

        /**
         * Keeps only the newest search's result. With threads 0 and 1 started, threadCount is 2,
         * so a late answer from thread 0 is dropped. This is called from the loader thread, so the
         * list update and cursor reset are handed to the event thread.
         */
        public synchronized void setResult(int count, List result, List elements) {
            if (count == threadCount - 1) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        resultList.setListData(result.toArray());
                        resultNames = result;
                        resultElements = elements;
                        WaitCursor.stopWaitCursor(m_searchDialog);
                        WaitCursor.stopWaitCursor(inputField);
                    }
                });
            }
        }
    }

    /**
     * Runs one search query off the event thread. It reports back to m_searchDialog.setResult with
     * its own number on success and on failure alike, so the wait cursor can be cleared either
     * way.
     */
    class LoadThread extends Thread {

        private int no;
        private String searchPattern;
        private String noDataFound;

        public LoadThread(int count, String input, String noData) {
            no = count;
            searchPattern = input;
            noDataFound = noData;
        }

        @Override
        public void run() {
            // Queries the table named by the lib name plus "A_" and the application name. A '%' is
            // appended so the pattern matches names that begin with it, and single quotes are
            // doubled for the SQL literal. Example: input "O'BR" gives LIKE 'O''BR%'.
            String stmt = ("SELECT * FROM "
                    + DibEisa.getLibName()
                    + ".A_" + DibEisa.getResource().getApplicationName()
                    + " WHERE UPCASE(NAME) LIKE '" + searchPattern.replace("'", "''") + "%' ORDER BY NAME");

            try {
                LightResultSet rs = DibEisa.getClient().executeSQL(stmt);
                List resultNames = new ArrayList();
                List resultElements = new ArrayList();
                // A query without rows yields one placeholder entry with the not-found text and no
                // element.
                if (rs.getRowCount() <= 0) {
                    System.out.println("----------- kein Treffer! --------------");
                    resultNames.add(new DefaultTableEntry("Kein Treffer", noDataFound));
                } else {
                    while (rs.next()) {
                        boolean write = true;
                        String path = null;

                        // For the configured customer, only rows with VW = EI, or VW = SI together
                        // with TYP = SDBA, are listed, and ROLLE supplies the path text. If
                        // reading VW or TYP fails, write stays true for that row.
                        if (DibEisa.getResource().getCustomerName().equalsIgnoreCase("LVM")) {
                            try {
                                String vw = rs.getString("VW").trim();
                                String typ = rs.getString("TYP").trim();
                                write = ((vw.equalsIgnoreCase("EI")) || ((vw.equalsIgnoreCase("SI")) && (typ.equalsIgnoreCase("SDBA"))));
                                path = rs.getString("ROLLE");
                            } catch (Exception exe) {
                            }
                        }

                        if (write) {
                            String name = rs.getString("NAME");

                            String num = rs.getString("NUMMER");
                            // An empty NUMMER (null, the text "null", "." or blank) is replaced by
                            // the trimmed CHAR column.
                            if ((num == null)
                                    || (num.trim().equalsIgnoreCase("null"))
                                    || (num.trim().equals("."))
                                    || (num.trim().length() == 0)) {
                                num = rs.getString("CHAR").trim();
                            }

                            ChoiceElement ce = new ChoiceElement(null,
                                    rs.getString("NAME"),
                                    rs.getString("VAR"),
                                    rs.getString("VNR"),
                                    rs.getString("VVNR"),
                                    num,
                                    null,
                                    rs.getString("DATEI"),
                                    -1);

                            resultElements.add(ce);

                            // Rows without a ROLLE value get a generated sentence naming the
                            // entry, so every listed row still has a text beside its name.
                            if (path != null) {
                                resultNames.add(new DefaultTableEntry(path, name));
                            } else {
                                path = "Keine Pfadangabe zu Eintrag \"" + name + "\" vorhanden.";
                                resultNames.add(new DefaultTableEntry(path, name));
                            }
                        }
                    }
                }
                m_searchDialog.setResult(no, resultNames, resultElements);
            } catch (Exception ex) {
                // On failure the dialog is still given empty lists, so it stops waiting and clears
                // its list. The error message is queued on the event thread.
                ex.printStackTrace();
                m_searchDialog.setResult(no, new ArrayList(), new ArrayList());
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(m_searchDialog, "Die Suche konnte nicht ausgeführt werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        }
    }

    /**
     * Keeps userSelection in step with the tree and lets each restricted base hold only one chosen
     * element at a time. restrictedTreeBases maps each upper-cased base from the descript's tree
     * selection mode either to a Dummy (nothing chosen) or to the chosen element's Vnr. A "PATH:"
     * entry per base stores that element's tree path, so a new choice under the same base can drop
     * the old one.
     */
    private class ChoiceTreeSelectionListener implements TreeSelectionListener {

        /**
         * Marker meaning that no element of the base is selected yet. A fresh object can never
         * equal a Vnr string.
         */
        private class Dummy {
        }

        private Hashtable restrictedTreeBases;

        /**
         * Rebuilds the restriction state from the current userSelection. It first resets every
         * base to Dummy, then walks the tree breadth-first and selects each node whose Vnr is in
         * userSelection, recording Vnr and path for restricted bases. Only nodes already present
         * in the tree model are found this way.
         */
        public ChoiceTreeSelectionListener() {
            removeSelection();

            DefaultTreeModel model = (DefaultTreeModel) m_choiceTree.getModel();
            ChoiceTreeNode root = (ChoiceTreeNode) model.getRoot();
            Enumeration en = root.breadthFirstEnumeration();
            while (en.hasMoreElements()) {
                ChoiceTreeNode node = (ChoiceTreeNode) en.nextElement();
                // In this pass the base comes from the node's base entry, while the later pass
                // over userSelection derives it from the Vnr through getBase.
                String base = node.getData().getBase().getVarname().trim().toUpperCase();

                if (userSelection.containsKey(node.getData().getVnr())) {
                    if (restrictedTreeBases.containsKey(base)) {
                        restrictedTreeBases.put(base, node.getData().getVnr());
                        restrictedTreeBases.put("PATH:" + base, new TreePath(model.getPathToRoot(node)));
                        ((ChoiceTree.ChoiceTreeSelectionModel) m_choiceTree.getSelectionModel()).select(new TreePath(model.getPathToRoot(node)));
                    } else {
                        ((ChoiceTree.ChoiceTreeSelectionModel) m_choiceTree.getSelectionModel()).select(new TreePath(model.getPathToRoot(node)));
                    }
                }
            }

            // Elements of userSelection that have no tree node are recorded too, unless their Vnr
            // is already stored as a value under some base; contains checks values, not keys.
            en = userSelection.elements();
            while (en.hasMoreElements()) {
                ChoiceElement node = (ChoiceElement) en.nextElement();
                String base = getBase(node);
                if (restrictedTreeBases.containsKey(base) && !restrictedTreeBases.contains(node.getVnr())) {
                    restrictedTreeBases.put(base, node.getVnr());
                }
            }
        }

        /**
         * Resets the restriction table: every base from the current descript's tree selection
         * mode, upper-cased, maps to a fresh Dummy, and all PATH: entries disappear. Neither
         * userSelection nor the tree is touched.
         */
        public void removeSelection() {
            restrictedTreeBases = new Hashtable();
            List bases = DescriptController.getInstance().getCurrentDescript().getTreeSelectionMode();
            Iterator baseIter = bases.iterator();
            while (baseIter.hasNext()) {
                String base = (String) (baseIter.next());
                restrictedTreeBases.put(base.toUpperCase(), new Dummy());
            }
        }

        /**
         * For an added path under a restricted base that already holds a Vnr, the old element
         * leaves userSelection and the preselected nodes, and its stored path is deselected. Only
         * then are the new Vnr and path recorded. Example: with base X holding X_1, selecting X_2
         * drops X_1. A removed path leaves userSelection and resets its base to Dummy.
         */
        public void valueChanged(TreeSelectionEvent e) {
            m_choiceTreeSelection = m_choiceTree.getSelection();

            // getSelection may return null, so an empty list is stored instead and later readers
            // need no null check.
            if (m_choiceTreeSelection == null) {
                m_choiceTreeSelection = Collections.EMPTY_LIST;
            }
            Hashtable preselectedNodes = m_choiceTree.getPreselectedNodes();
            TreePath[] paths = e.getPaths();
            for (int i = 0; i < paths.length; i++) {
                String base = ((ChoiceTreeNode) (paths[i].getLastPathComponent())).getData().getBase().getVarname().toUpperCase();
                if (e.isAddedPath(paths[i])) {
                    if (restrictedTreeBases.containsKey(base)) {
                        if (!(restrictedTreeBases.get(base) instanceof Dummy)) {
                            userSelection.remove(restrictedTreeBases.get(base));
                            if ((preselectedNodes != null) && (preselectedNodes.containsKey(restrictedTreeBases.get(base)))) {
                                preselectedNodes.remove(restrictedTreeBases.get(base));
                            }
                            if (restrictedTreeBases.containsKey("PATH:" + base)) {
                                // If removing this path fires the listener again, its reset of the
                                // base to Dummy is overwritten by the next two lines, which run
                                // afterwards.
                                m_choiceTree.removeSelectionPath((TreePath) (restrictedTreeBases.get("PATH:" + base)));
                            }
                        }
                        restrictedTreeBases.put(base, ((ChoiceTreeNode) (paths[i].getLastPathComponent())).getData().getVnr());
                        restrictedTreeBases.put("PATH:" + base, paths[i]);
                    }

                    ChoiceElement ce = ((ChoiceTreeNode) (paths[i].getLastPathComponent())).getData();
                    // An element whose Vnr is already in userSelection is left as it is, so the
                    // earlier object for that Vnr is not replaced.
                    if (userSelection.containsKey(ce.getVnr())) {
                        continue;
                    }
                    userSelection.put(ce.getVnr(), ce);
                } else {
                    userSelection.remove(((ChoiceTreeNode) (paths[i].getLastPathComponent())).getData().getVnr());
                    if (restrictedTreeBases.containsKey(base)) {
                        restrictedTreeBases.put(base, new Dummy());
                    }
                }
            }

            // Both calls are needed: the first refreshes m_choiceSelected, which isStartable
            // reads.
            checkStartButtonState();
            startAction.setEnabled(isStartable());
        }

        /**
         * Drops the last '_' and everything after it from the Vnr, then trims and upper-cases the
         * rest. Examples: "ab_1" gives "AB", "A_B_3" gives "A_B", and a Vnr without '_' is kept
         * whole.
         */
        private String getBase(ChoiceElement ce) {
            String base = ce.getVnr();
            int idx = base.lastIndexOf('_');
            if (idx >= 0) {
                base = base.substring(0, idx);
            }
            return base.trim().toUpperCase();
        }

        /**
         * Returns a copy of the selection with at most one element per restricted base. Which
         * element survives depends on the Hashtable's enumeration order. Example: X_1, X_2 and
         * Y_5, with only X restricted, yield Y_5 plus one of the X elements, keyed by Vnr as in
         * the input.
         */
        public Hashtable mkTreeSelection(Hashtable selection) {
            Hashtable ret = new Hashtable();
            Hashtable restrict = new Hashtable();
            Enumeration en = selection.elements();
            while (en.hasMoreElements()) {
                ChoiceElement ce = (ChoiceElement) (en.nextElement());
                String base = getBase(ce);
                if (restrictedTreeBases.containsKey(base)) {
                    restrict.put(base, ce);
                } else {
                    ret.put(ce.getVnr(), ce);
                }
            }
            en = restrict.elements();
            while (en.hasMoreElements()) {
                ChoiceElement ce = (ChoiceElement) (en.nextElement());
                ret.put(ce.getVnr(), ce);
            }
            return ret;
        }

        /**
         * Merges elements into userSelection. For a restricted base, the previously recorded Vnr
         * is removed first and the new one recorded, but no tree path is stored. A null table is
         * ignored, which covers the reset action when no initial selection exists.
         */
        public void addTreeSelection(Hashtable selection) {
            if (selection == null) {
                return;
            }
            Enumeration en = selection.elements();
            while (en.hasMoreElements()) {
                ChoiceElement ce = (ChoiceElement) (en.nextElement());
                String base = getBase(ce);
                if (restrictedTreeBases.containsKey(base)) {
                    userSelection.remove(restrictedTreeBases.get(base));
                    restrictedTreeBases.put(base, ce.getVnr());
                }
                userSelection.put(ce.getVnr(), ce);
            }
        }
    }

    /**
     * Combo box model over the caller's list, read directly and not copied. The selected item is
     * stored as given.
     */
    class DirectInputModel extends AbstractListModel implements ComboBoxModel {

        List entries;
        Object selected;

        public DirectInputModel(List entries) {
            this.entries = entries;
        }

        public int getSize() {
            return entries.size();
        }

        public Object getElementAt(int index) {
            return entries.get(index);
        }

        public void setSelectedItem(Object anItem) {
            selected = anItem;
        }

        public Object getSelectedItem() {
            return selected;
        }
    }

    /**
     * Looks up choice elements whose name matches the typed text within one data file, where DATEI
     * equals the descriptor's var name. The constructor turns the text into a LIKE pattern, and
     * run fills result, which the caller reads after join().
     */
    class DirectInputLoader extends Thread {

        private DescriptTableEntry descriptor;
        private String input;
        private List result = new ArrayList();

        public DirectInputLoader(DescriptTableEntry descriptor, String input) {
            this.descriptor = descriptor;

            // LIKE-Platzhalter im Eingabetext maskieren
            StringBuffer buf = new StringBuffer();
            // The delimiters come back as tokens, so each '%' and '_' gets a backslash in front of
            // it. Example: "A_1%" becomes "A\_1\%".
            StringTokenizer st = new StringTokenizer(input, "%_", true);
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                if (s.equals("%") || s.equals("_")) {
                    buf.append("\\");
                }
                buf.append(s);
            }
            this.input = buf.toString();

            // bei mehr als 12 Ziffern als Praefix suchen
            int digitCount = 0;
            // Escaping adds no digits, so this counts the digits typed. Example: "1234567890123"
            // has 13 digits and becomes "1234567890123%", matching as a prefix; with 12 digits no
            // trailing wildcard is added.
            for (int k = 0; k < this.input.length(); k++) {
                if ("0123456789".indexOf(this.input.charAt(k)) >= 0) {
                    digitCount++;
                }
            }
            if (digitCount > 12) {
                this.input = this.input + "%";
            }
            // Upper-cased because the query compares against UPCASE(NAME).
            this.input = this.input.toUpperCase();
        }

        public List getResults() {
            return result;
        }

        @Override
        public void run() {
            // Only the typed pattern has its quotes doubled; the descriptor's var name is inserted
            // as it is.
            String stmt = ("SELECT DISTINCT * FROM "
                    + DibEisa.getLibName()
                    + ".A_" + DibEisa.getResource().getApplicationName()
                    + " WHERE UPCASE(DATEI) = '" + descriptor.getVarname()
                    + "' AND UPCASE(NAME) LIKE '" + input.replace("'", "''") + "'");

            try {
                LightResultSet rs = DibEisa.getClient().executeSQL(stmt);
                // Any exception ends the reading. Elements read before it stay in result, so the
                // caller may get a partial or empty list.
                while (rs.next()) {
                    String name = rs.getString("NAME");
                    String num = rs.getString("NUMMER");
                    String var = rs.getString("VAR");
                    String vnr = rs.getString("VNR");
                    String vvnr = rs.getString("VVNR");
                    if ((num == null)
                            || (num.trim().equalsIgnoreCase("null"))
                            || (num.trim().equals("."))
                            || (num.trim().length() == 0)) {
                        num = rs.getString("CHAR").trim();
                    }
                    result.add(new ChoiceElement(null, name, var, vnr, vvnr, num, null, descriptor.getVarname(), -1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a list of ChoiceElements, such as search or direct-export hits, to the tree. They
     * are keyed by Vnr and reduced by mkTreeSelection to one per restricted base, and each is then
     * selected. A hit equal to a child of an expanded node is selected at that real node;
     * otherwise a path made only of a new detached ChoiceTreeNode is selected. Afterwards the
     * preselected nodes are set to userSelection and the start state is recomputed.
     */
    final void changeTreeSelection(List results) {
        Hashtable treeSelection = new Hashtable();
        Iterator resIter = results.iterator();
        while (resIter.hasNext()) {
            ChoiceElement element = (ChoiceElement) resIter.next();
            treeSelection.put(element.getVnr(), element);
        }
        treeSelection = ctSelectionListener.mkTreeSelection(treeSelection);

        DefaultTreeModel model = (DefaultTreeModel) m_choiceTree.getModel();
        Set keySet = treeSelection.keySet();
        Iterator keyIter = keySet.iterator();
        while (keyIter.hasNext()) {
            String key = (String) keyIter.next();
            ChoiceElement c = (ChoiceElement) treeSelection.get(key);
            ChoiceTreeNode node = new ChoiceTreeNode(m_choiceTree, c);

            // zuerst unter den aufgeklappten Knoten suchen
            Enumeration e = m_choiceTree.getExpandedDescendants(new TreePath(model.getPathToRoot((TreeNode) m_choiceTree.getModel().getRoot())));
            boolean resultIsVisible = false;
            while (!resultIsVisible && e.hasMoreElements()) {
                TreePath tp = (TreePath) e.nextElement();
                Object ob = tp.getLastPathComponent();
                if (ob instanceof TreeNode) {
                    TreeNode en = (TreeNode) ob;
                    Enumeration ce = en.children();
                    while (!resultIsVisible && ce.hasMoreElements()) {
                        TreeNode cn = (TreeNode) ce.nextElement();
                        if (cn instanceof ChoiceTreeNode) {
                            ChoiceElement test = (ChoiceElement) ((ChoiceTreeNode) cn).getUserObject();
                            // Matching uses ChoiceElement.equals on the node's user object. The
                            // first match found among the expanded nodes ends both loops.
                            if (test.equals(c)) {
                                resultIsVisible = true;
                                TreeNode[] pathArray = model.getPathToRoot(cn);
                                TreePath path = new TreePath(pathArray);
                                ((ChoiceTree.ChoiceTreeSelectionModel) m_choiceTree.getSelectionModel()).select(path);
                            }
                        }
                    }
                }
            }

            if (!resultIsVisible) {
                TreeNode[] pathArray = model.getPathToRoot(node);
                TreePath path = new TreePath(pathArray);
                ((ChoiceTree.ChoiceTreeSelectionModel) m_choiceTree.getSelectionModel()).select(path);
            }
            // Removing through the key-set iterator deletes the entry from treeSelection itself,
            // so the table is empty once the loop ends.
            keyIter.remove();
        }

        ctSelectionListener.addTreeSelection(treeSelection);
        m_choiceTree.setPreselectedNodes(userSelection);

        checkStartButtonState();
        startAction.setEnabled(isStartable());
    }

    /**
     * Highest number of rows a batch start exports, read once from the resource in the
     * constructor.
     */
    public final int exportLimit;

    private SasClient m_client;
    /**
     * Current selections of the tree and the lists. The list listeners refresh them, and
     * createTabTree, createWorkTab and AnzeigePane read them.
     */
    private List m_choiceTreeSelection = new ArrayList();
    private List m_tListSelection = new ArrayList();
    private List m_dListSelection = new ArrayList();
    private List m_dListLastSelection = new ArrayList();

    /**
     * Row-index snapshots. The Last... ones are taken by invokeStartAction and restored by cancel
     * or window closing; sList and tList are restored by index.
     */
    private int[] m_choiceTreeLastSelectionRows = new int[0];
    private int[] m_tListLastSelectInd = new int[0];
    private int[] m_dListLastSelectInd = new int[0];

    private boolean useSettingsFromReport = false;

    private ChoiceTree m_choiceTree;
    private GenericList tList;
    private OrderedList dList;
    private GenericList sList;

    private JButton m_showSelectionButton;
    private JButton m_startButton;
    private JButton m_abbruchButton;
    private JButton m_clearButton;
    private JButton directExportButton;
    private JButton directInputButton;
    private JButton m_fileButton;

    private TabPanel m_tabPanel = null;
    private AnzeigePane m_anzeigePane;
    private JSplitPane m_splitTabGrafPane = null;
    private JFrame m_frame = null;

    /**
     * Inputs of isStartable. The two list flags start true, so a descript without the list that
     * feeds a flag does not block starting; only the list listeners change them.
     */
    private boolean m_choiceSelected;
    private boolean m_transSelected = true;
    private boolean m_drillSelected = true;
    /**
     * m_start becomes true once a start is issued. oldStartable records its value at every
     * visibility change and is written back on cancel or close.
     */
    private boolean m_start = false;
    private boolean oldStartable = false;
    private static BilddefinitionPane instance;

    /**
     * Static flag that every new dialog resets to false.
     */
    private static boolean userDefinedSelection = false;

    private FilePane filePane = null;
    private FilePane reportPane = null;

    // Suche im Baum
    private JButton m_searchButton, filterButton;
    private SearchDialog m_searchDialog;
    /**
     * Tree selection keyed by Vnr. It stays null until setVisible, waitForInitialTreeSelection or
     * setUserSelection creates it, and reset, cancel and close replace it with a new table.
     */
    private Hashtable userSelection;
    private String filterFormula = null;

    /**
     * State that the reset button restores, captured when the lists are built and by
     * waitForInitialTreeSelection.
     */
    private List m_dListInitialSelection = Collections.EMPTY_LIST;
    private int[] m_choiceTreeInitialSelectionRows = new int[0];
    private int[] m_tListInitialSelectInd = new int[0];
    private int[] m_dListInitialSelectInd = new int[0];

    /**
     * Static flag raised by each constructor and cleared by createInitTreeSelection or
     * waitForInitialTreeSelection. setChoiceTreeSelection waits for it to clear.
     */
    private static boolean initTreeFlag = false;

    /**
     * Tree selection and preselection as they were at the last start, restored by cancel and
     * window closing.
     */
    private Hashtable _lastUserSelection;
    private Hashtable _lastPreselectedNodes;
    /**
     * Static initial tree selection keyed by Vnr. It is filled once by createInitTreeSelection
     * after each construction and applied by reset and by a first show without userSelection.
     */
    private static Hashtable _initTreeSelection;
    private ChoiceTreeSelectionListener ctSelectionListener;

    private JScrollPane content = null;

    /**
     * Passed to the next TabPanel. invokeStartAction clears ordering and drillEvents and
     * setVisible(true) clears time, so they carry over only when set in between.
     */
    private Ordering ordering;
    private List drillEvents;
    private boolean willChangeToTimeDrill;
    private TimeTableEntry time;

    private AppPanel m_appPanel;

    /**
     * Builds the whole dialog. The choice tree listener is attached later, when the dialog is
     * first shown or a selection is applied.
     */
    public BilddefinitionPane(SasClient client, JSplitPane splitPane, AppPanel appPanel, JFrame frame) throws RMIException {
        super(frame);

        // Construction resets the static state: no initial tree selection yet and initTreeFlag
        // raised. The first setVisible(true) therefore waits for createInitTreeSelection.
        setUserDefinedSelection(false);
        exportLimit = DibEisa.getResource().getExportLimit();
        initTreeFlag = true;
        _initTreeSelection = null;
        m_client = client;
        m_splitTabGrafPane = splitPane;
        m_appPanel = appPanel;
        m_frame = frame;

        this.setModal(true);
        String str = "";

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Bilddefinition")) == null) {
            System.out.println("Schluessel \"Bilddefinition\" nicht gefunden");
            str = "Bilddefinition";
        }
        this.setTitle(DescriptController.getInstance().getCurrentDescript().getTitle() + ": " + str);

        JTabbedPane tabbedPane = new JTabbedPane();

        System.out.println("building choicetree");

        m_choiceTree = new ChoiceTree();
        // A second ChoiceTree built from m_choiceTree is wrapped in content, which getContent()
        // hands out; the dialog's own tab shows m_choiceTree.
        ChoiceTree treeView = new ChoiceTree(getChoiceTree());

        content = new JScrollPane(treeView);

        JScrollPane sp = new JScrollPane();

        // Gives 20 pixels per top-level node, at least 200 and at most the screen height minus
        // 400. Examples with a 1080-pixel screen (maximum 680): 5 nodes give 100, raised to 200;
        // 30 give 600; 50 give 1000, cut to 680.
        int rootChildCount = ((TreeNode) (getChoiceTree().getModel().getRoot())).getChildCount();
        int maxHeight = Toolkit.getDefaultToolkit().getScreenSize().height - 400;
        int targetHeight = rootChildCount * 20;

        int realheight = (targetHeight < 200) ? 200 : (targetHeight > maxHeight ? maxHeight : targetHeight);
        System.out.println("H = " + realheight);

        sp.setPreferredSize(new Dimension(400, realheight));
        sp.getViewport().add(m_choiceTree);

        str = "";

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Auswahl")) == null) {
            System.out.println("Schluessel \"Auswahl\" nicht gefunden");
            str = "Auswahl";
        }
        tabbedPane.add(str, sp);

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Start")) == null) {
            System.out.println("Schluessel \"Start\" nicht gefunden");
            str = "Start";
        }
        // Start stays disabled until isStartable first holds, which is checked whenever the dialog
        // is shown or a selection changes.
        startAction = new StartAction(str);
        m_startButton = new JButton(startAction);
        startAction.setEnabled(false);

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Zurücksetzen")) == null) {
            System.out.println("Schluessel \"Zurücksetzen\" nicht gefunden");
            str = "Zurücksetzen";
        }
        m_clearButton = new JButton(str);
        // Restores the initial state: the tree rows recorded at first show, and a fresh
        // userSelection filled from _initTreeSelection under the listener's base rules. Matching
        // tree nodes are reselected, the preselection is cleared, and the lists go back to their
        // initial selections.
        clearAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_choiceTree.clearSelection();
                m_choiceTree.setSelectionRows(m_choiceTreeInitialSelectionRows);
                userSelection = new Hashtable();
                ctSelectionListener.removeSelection();
                ctSelectionListener.addTreeSelection(_initTreeSelection);

                DefaultTreeModel model = (DefaultTreeModel) m_choiceTree.getModel();
                ChoiceTreeNode root = (ChoiceTreeNode) model.getRoot();
                Enumeration en = root.breadthFirstEnumeration();
                while (en.hasMoreElements()) {
                    ChoiceTreeNode node = (ChoiceTreeNode) en.nextElement();
                    if (userSelection.containsKey(node.getData().getVnr())) {
                        ((ChoiceTree.ChoiceTreeSelectionModel) m_choiceTree.getSelectionModel()).select(new TreePath(model.getPathToRoot(node)));
                    }
                }

                m_choiceTree.setPreselectedNodes(null);

                // dList is restored by value and sList by index. The list-building branches below
                // create at most one of the two.
                if (dList != null) {
                    dList.rmSelection();
                    Iterator dListInitSelIter = m_dListInitialSelection.iterator();
                    while (dListInitSelIter.hasNext()) {
                        dList.setSelectedValue(dListInitSelIter.next(), false);
                    }
                } else if (sList != null) {
                    sList.setSelectedIndices(m_dListInitialSelectInd);
                }

                if (tList != null) {
                    tList.setSelectedIndices(m_tListInitialSelectInd);
                }

                checkStartButtonState();
                startAction.setEnabled(isStartable());
            }
        };

        m_clearButton.addActionListener(clearAction);
        m_clearButton.setEnabled(true);

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Direktexport")) == null) {
            System.out.println("Schluessel \"Direktexport\" nicht gefunden");
            str = "Direktexport";
        }

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Direkteingabe")) == null) {
            System.out.println("Schluessel \"Direkteingabe\" nicht gefunden");
            str = "Direkteingabe";
        }
        directInputButton = new JButton(str);
        directInputButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The start state is recomputed after the direct-input dialog, because isStartable
                // also counts the direct-input selection.
                directInputUI.startDirectInputDialog();
                startAction.setEnabled(isStartable());
            }
        });

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Direktexport")) == null) {
            System.out.println("Schluessel \"Direktexport\" nicht gefunden");
            str = "Direktexport";
        }

        directExportButton = new JButton(str);
        directExportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Opens a small modal dialog with a combo box of the descript's direct-export
                // entries, a text field and three buttons. Bericht and Übernehmen both load
                // matches for the typed text and select them in the tree. If the descript names a
                // direct drill element, that element is selected in the drill list. Only Bericht
                // then starts a batch run.
                List elements = DescriptController.getInstance().getCurrentDescript().getDirectExportChoiceElements();
                final DescriptTableEntry directDrill = DescriptController.getInstance().getCurrentDescript().getDirectDrillElement();
                final JDialog dialog = new JDialog(BilddefinitionPane.this, "Direktexport", true);
                // Constant 2 is DISPOSE_ON_CLOSE, and Box(1) stacks vertically while Box(0)
                // further down stacks horizontally.
                dialog.setDefaultCloseOperation(2);
                dialog.setLocationRelativeTo(BilddefinitionPane.this);
                Box vBox = new Box(1);
                dialog.getContentPane().add(vBox);
                final JComboBox comboBox = new JComboBox(new DirectInputModel(elements));
                comboBox.setSelectedIndex(0);
                vBox.add(comboBox);
                vBox.add(Box.createVerticalStrut(4));
                final JTextField text = new JTextField();
                vBox.add(text);
                vBox.add(Box.createVerticalStrut(4));
                Box hBox = new Box(0);
                final JButton batch = new JButton("Bericht");
                batch.setDefaultCapable(true);
                // As default button, Bericht also fires when Enter is pressed in the text field.
                dialog.getRootPane().setDefaultButton(batch);

                final JButton ok = new JButton("Übernehmen");
                final JButton cancel = new JButton("Abbruch");
                hBox.add(batch);
                hBox.add(Box.createHorizontalStrut(4));
                hBox.add(ok);
                hBox.add(Box.createHorizontalStrut(4));
                hBox.add(cancel);
                vBox.add(hBox);

                /**
                 * Shared handler for "Bericht" and "Übernehmen". It starts a loader thread for the selected
                 * element and the entered text.
                 */
                // One listener serves both buttons and tells them apart by the event source.
                ActionListener okAction = new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        DescriptTableEntry entry = (DescriptTableEntry) comboBox.getSelectedItem();
                        System.out.println("selected: " + entry.getVarname() + "; " + entry.getLabel());
                        System.out.println("text: " + text.getText());

                        // All three buttons are disabled while the loader runs, cancel included.
                        // The finally block below re-enables them on every path.
                        batch.setEnabled(false);
                        ok.setEnabled(false);
                        cancel.setEnabled(false);
                        final DirectInputLoader loader = new DirectInputLoader(entry, text.getText());
                        loader.start();
                        // Predefined cursor 3 is the wait cursor; it is reset in the same finally
                        // block.
                        dialog.setCursor(Cursor.getPredefinedCursor(3));
                        /**
                         * Finishes the direct export on the event thread once the loader is done.
                         */
                        // A helper thread waits for the loader, then hands the follow-up to the event thread.
                        Runnable runnable = new Runnable() {
                            public void run() {
                                List results;
                                try {
                                    // The helper thread has already joined the loader before
                                    // queuing this runnable, so this join returns at once and only
                                    // guards that order.
                                    try {
                                        loader.join();
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                    }
                                    results = loader.getResults();
                                    // Without hits an error message is shown, and the dialog stays
                                    // open for another try.
                                    if (results.isEmpty()) {
                                        JOptionPane.showMessageDialog(dialog, "Zu ihrer Auswahl wurden keine Daten gefunden", "Fehler", 0);
                                        return;
                                    }
                                } finally {
                                    dialog.setCursor(Cursor.getDefaultCursor());
                                    batch.setEnabled(true);
                                    ok.setEnabled(true);
                                    cancel.setEnabled(true);
                                }
                                changeTreeSelection(results);
                                if (directDrill != null) {
                                    ArrayList tmpList = new ArrayList(1);
                                    tmpList.add(directDrill);
                                    setDListSelection(tmpList);
                                }
                                dialog.dispose();
                                // The event source tells the two buttons apart: Bericht also
                                // starts a batch export, Übernehmen only applies the selection.
                                if (e.getSource() == batch) {
                                    invokeStartAction(true);
                                }
                            }
                        };
                        // The waiting happens on a separate thread so the event thread stays free
                        // to repaint the dialog.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    loader.join();
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                                SwingUtilities.invokeLater(runnable);
                            }
                        }.start();
                    }
                };

                batch.addActionListener(okAction);
                ok.addActionListener(okAction);
                cancel.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent cancelEvent) {
                        dialog.dispose();
                    }
                });

                dialog.addComponentListener(new ComponentAdapter() {
                    public void componentShown(ComponentEvent componentEvent) {
                        text.requestFocus();
                    }
                });
                dialog.pack();
                dialog.setVisible(true);
            }
        });
        directExportButton.setEnabled(true);

        directInputButton.setEnabled(true);

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Abbruch")) == null) {
            System.out.println("Schluessel \"Abbruch\" nicht gefunden");
            str = "Abbruch";
        }

        m_abbruchButton = new JButton(str);
        m_abbruchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unlike reset, this rebuilds from _lastUserSelection, the state captured at the
                // last start. It restores the previous preselection and m_start, clears the report
                // flag and hides the dialog.
                setStart(oldStartable);
                m_choiceTree.clearSelection();
                m_choiceTree.setSelectionRows(m_choiceTreeLastSelectionRows);
                userSelection = new Hashtable();
                ctSelectionListener.removeSelection();
                ctSelectionListener.addTreeSelection(_lastUserSelection);

                DefaultTreeModel model = (DefaultTreeModel) m_choiceTree.getModel();
                ChoiceTreeNode root = (ChoiceTreeNode) model.getRoot();
                Enumeration en = root.breadthFirstEnumeration();
                while (en.hasMoreElements()) {
                    ChoiceTreeNode node = (ChoiceTreeNode) en.nextElement();
                    if (_lastUserSelection.containsKey(node.getData().getVnr())) {
                        ((ChoiceTree.ChoiceTreeSelectionModel) m_choiceTree.getSelectionModel()).select(new TreePath(model.getPathToRoot(node)));
                    }
                }

                m_choiceTree.setPreselectedNodes(_lastPreselectedNodes);

                if (dList != null) {
                    dList.rmSelection();
                    Iterator dListLastSelIter = m_dListLastSelection.iterator();
                    while (dListLastSelIter.hasNext()) {
                        dList.setSelectedValue(dListLastSelIter.next(), false);
                    }
                } else if (sList != null) {
                    sList.setSelectedIndices(m_dListLastSelectInd);
                }

                if (tList != null) {
                    tList.setSelectedIndices(m_tListLastSelectInd);
                }
                setSettingsFromReport(false);
                setVisible(false);
                WaitCursor.stopWaitCursor(BilddefinitionPane.this);
            }
        });

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Suchen")) == null) {
            System.out.println("Schluessel \"Suchen\" nicht gefunden");
            str = "Suchen";
        }
        m_searchButton = new JButton(str);
        m_searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String str;

                if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Suche im Auswahlbaum")) == null) {
                    System.out.println("Schluessel \"Suche im Auswahlbaum\" nicht gefunden");
                    str = "Suche im Auswahlbaum";
                }

                // A new search dialog is built on every click, so earlier results and typed text
                // are not kept. It is modal, so this call returns only when the dialog is hidden.
                m_searchDialog = new SearchDialog(BilddefinitionPane.this, str, true);
                m_searchDialog.setVisible(true);
            }
        });

        m_searchButton.setEnabled(true);

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Filter")) == null) {
            System.out.println("Schluessel \"Filter\" nicht gefunden");
            str = "Filter";
        }

        filterButton = new JButton(str);
        filterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The filter pane is created on first use and reused afterwards, keeping its
                // formula between openings.
                EasyFilterPane panel = getEasyFilterPane();
                panel.pack();
                panel.toFront();
                panel.setVisible(true);
            }
        });

        filterButton.setEnabled(true);

        JPanel listPanel = new JPanel();
        // The grid has four columns, but the code below adds at most two lists: one drill list
        // (dList or sList) and tList.
        listPanel.setLayout(new GridLayout(1, 4));

        DescriptTableEntry[] ddef = DescriptController.getInstance().getCurrentDescript().getElementsFromType(DescriptTableEntry.TYPE_DDEF);
        DescriptTableEntry[] sdef = DescriptController.getInstance().getCurrentDescript().getElementsFromType(DescriptTableEntry.TYPE_SDEF);

        // Which list exists depends on the descript. An easy descript always gets an OrderedList
        // over its DDEF entries, even when there are none, plus a tree listener. Otherwise DDEF
        // entries give an OrderedList; failing that, SDEF entries give a GenericList with its
        // first row preselected; with neither, no list exists.
        if (DescriptController.getInstance().getCurrentDescript().isEasy()) {
            dList = new OrderedList(new GenericListModel(Arrays.asList(ddef)));
            sp = new JScrollPane();
            sp.setPreferredSize(new Dimension(200, 200));

            // All snapshots start from the list's state at creation, so reset or cancel before any
            // start returns to it.
            m_dListSelection = dList.getSelection();
            m_dListLastSelection = dList.getSelection();
            m_dListInitialSelection = dList.getSelection();
            m_dListLastSelectInd = dList.getSelectedIndices();
            m_dListInitialSelectInd = dList.getSelectedIndices();

            sp.getViewport().add(dList);

            listPanel.add(sp);

            // For magic drill only one drill entry can be chosen, which getMaxDrillDepth reflects.
            if (DescriptController.getInstance().getCurrentDescript().isMagicDrill()) {
                dList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }

            dList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    m_dListSelection = dList.getSelection();
                    m_drillSelected = !m_dListSelection.isEmpty();
                    startAction.setEnabled(isStartable());
                }
            });

            // Key variables chosen in the tree become drill entries. Adding a path appends a
            // DefaultTableEntry built from the element's field and label, unless an equal entry is
            // already present. Removing a path takes that entry out of the list model.
            m_choiceTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

                public void valueChanged(TreeSelectionEvent e) {
                    if (dList == null) {
                        return;
                    }

                    DefaultListModel model = (DefaultListModel) dList.getModel();

                    TreePath[] paths = e.getPaths();

                    for (int k = 0; k < paths.length; k++) {
                        TreePath path = paths[k];
                        ChoiceElement choiceElement = ((ChoiceTreeNode) path.getLastPathComponent()).getData();

                        if (choiceElement.isKeyVar()) {
                            if (e.isAddedPath(path)) {
                                if (!model.contains(new DefaultTableEntry(choiceElement.getField(), choiceElement.getLabel()))) {
                                    model.addElement(new DefaultTableEntry(choiceElement.getField(), choiceElement.getLabel()));
                                    System.out.println("added " + choiceElement.getVarname() + ";" + choiceElement.getLabel());
                                }
                            } else {
                                DefaultTableEntry dListEntry = new DefaultTableEntry(choiceElement.getField(), choiceElement.getLabel());
                                // If the removed entry is the only selected row, the selection
                                // first moves to row 0, or to row 1 when row 0 is the selected
                                // one, so a drill selection remains. Example: with only row 0
                                // selected and removed, row 1 is selected before row 0 is taken
                                // out.
                                if ((dList.getSelectionSize() == 1) && Arrays.asList(dList.getSelectedValues()).contains(dListEntry)) {
                                    int selectedIndex = dList.getSelectedIndices()[0];
                                    selectedIndex = ((selectedIndex == 0) ? 1 : 0);
                                    dList.setSelectedIndices(new int[]{selectedIndex});
                                }
                                model.removeElement(dListEntry);
                                System.out.println("removed " + choiceElement.getVarname() + ";" + choiceElement.getLabel());
                            }
                        }
                    }
                }
            });
        } else if (ddef.length > 0) {
            sList = null;

            dList = new OrderedList(new GenericListModel(Arrays.asList(ddef)));

            if (DescriptController.getInstance().getCurrentDescript().isMagicDrill()) {
                dList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }

            sp = new JScrollPane();
            sp.setPreferredSize(new Dimension(200, 200));

            m_dListSelection = dList.getSelection();
            m_dListLastSelection = dList.getSelection();
            m_dListInitialSelection = dList.getSelection();
            m_dListLastSelectInd = dList.getSelectedIndices();
            m_dListInitialSelectInd = dList.getSelectedIndices();

            sp.getViewport().add(dList);

            listPanel.add(sp);

            dList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    m_dListSelection = dList.getSelection();
                    m_drillSelected = !m_dListSelection.isEmpty();
                    startAction.setEnabled(isStartable());
                }
            });
        } else if (sdef.length > 0) {
            dList = null;

            sList = new GenericList(new GenericListModel(Arrays.asList(sdef)));

            sp = new JScrollPane();
            sp.setPreferredSize(new Dimension(200, 200));

            sList.setSelectedIndex(0);
            m_dListSelection = sList.getSelection();
            m_dListLastSelection = sList.getSelection();
            m_dListInitialSelection = sList.getSelection();
            m_dListLastSelectInd = sList.getSelectedIndices();
            m_dListInitialSelectInd = sList.getSelectedIndices();

            sp.getViewport().add(sList);

            listPanel.add(sp);

            sList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    m_dListSelection = sList.getSelection();
                    System.out.println("sList: " + m_dListSelection.size());
                    m_drillSelected = !m_dListSelection.isEmpty();
                    startAction.setEnabled(isStartable());
                }
            });
        } else {
            dList = null;
            sList = null;
        }

        // Entries of type TDEF feed tList, whose first row is preselected so m_transSelected
        // starts out satisfied.
        DescriptTableEntry[] tdef = DescriptController.getInstance().getCurrentDescript().getElementsFromType(DescriptTableEntry.TYPE_TDEF);

        if (tdef.length > 0) {
            sp = new JScrollPane();
            sp.setPreferredSize(new Dimension(200, 200));

            tList = new GenericList(new GenericListModel(Arrays.asList(tdef)));
            tList.setSelectedIndex(0);

            m_tListSelection = tList.getSelection();
            m_tListLastSelectInd = tList.getSelectedIndices();
            m_tListInitialSelectInd = tList.getSelectedIndices();
            sp.getViewport().add(tList);

            listPanel.add(sp);

            tList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    m_tListSelection = tList.getSelection();
                    m_transSelected = !m_tListSelection.isEmpty();
                    startAction.setEnabled(isStartable());
                }
            });
        } else {
            tList = null;
        }

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Bildaufbau")) == null) {
            System.out.println("Schluessel \"Bildaufbau\" nicht gefunden");
            str = "Bildaufbau";
        }
        tabbedPane.add(str, listPanel);

        JTextArea ta = new JTextArea();
        // Saturation 0 makes the hue irrelevant, so this is a light gray at 80 percent brightness,
        // used for both background and border.
        ta.setBackground(Color.getHSBColor(10, 0, 0.8f));
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);
        ta.setBorder(new LineBorder(Color.getHSBColor(10, 0, 0.8f), 5));

        // The side help text comes from DibEisa.m_HilfeSys under the key "bilddef", with a fixed
        // fallback sentence.
        if (DibEisa.m_HilfeSys == null || (str = (String) DibEisa.m_HilfeSys.get("bilddef")) == null) {
            System.out.println("Schluessel \"bilddef\" nicht gefunden");
            str = " keine Hilfe vorhanden";
        }

        if (Font.decode("Arial") != null) {
            ta.setFont(Font.decode("Arial"));
        }
        ta.setText(str);

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Hilfe zu diesem Thema")) == null) {
            System.out.println("Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
            str = "Hilfe zu diesem Thema";
        }
        JButton hilfeButton = new JButton(str);
        hilfeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    Help.showHelp("auswahl-bild.htm");
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                }
            }
        });

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Datei")) == null) {
            System.out.println("Schluessel \"Datei\" nicht gefunden");
            str = "Datei";
        }
        m_fileButton = new JButton(str);
        m_fileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The file pane is created once and reset on later use.
                WaitCursor.setWaitCursor(BilddefinitionPane.this);
                filePane = getFilePane();
                filePane.setInfoTextVisible(false);
                filePane.pack();

                // The file pane is placed only while it still sits at (0,0), so a position chosen
                // earlier is kept.
                if ((filePane.getLocation().x == 0) && (filePane.getLocation().y == 0)) {
                    int y;
                    // It aligns with the button's y unless the pane would then reach past the
                    // frame height; in that case it is pinned 5 pixels above the frame's bottom
                    // edge.
                    y = ((m_frame.getY() + m_fileButton.getY() + (2 * m_fileButton.getHeight()) + filePane.getHeight() < DibEisa.getResource().getFrameSize().height)
                            ? m_frame.getY() + m_fileButton.getY()
                            : (DibEisa.getResource().getFrameSize().height - filePane.getHeight() - 5));

                    filePane.setLocation((int) (m_frame.getX() + m_fileButton.getX() + (m_fileButton.getWidth() / 2)), y);
                }
                filePane.setVisible(true);

                FilePane.Operation operation = filePane.getOperation();

                // Only operation id 1 leads to applying the report state; every other operation
                // just returns.
                switch (operation.getOperationId()) {
                    case 1:
                        applyApplicationState();
                        break;
                    default:
                        break;
                }
                WaitCursor.stopWaitCursor(BilddefinitionPane.this);
            }
        });

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Anzeige")) == null) {
            System.out.println("Schluessel \"Anzeige\" nicht gefunden");
            str = "Anzeige";
        }

        m_showSelectionButton = new JButton(str);
        m_showSelectionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WaitCursor.setWaitCursor(BilddefinitionPane.this);

                // The display pane is created once, from the list selections at that moment, and
                // reused afterwards.
                if (m_anzeigePane == null) {
                    String str;

                    if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Auswahl")) == null) {
                        System.out.println("Schluessel \"Auswahl\" nicht gefunden");
                        str = "Auswahl";
                    }
                    str = " : " + str;

                    System.out.println("Anzeigepane wird erzeugt!");
                    m_anzeigePane = new AnzeigePane(DescriptController.getInstance().getCurrentDescript().getTitle() + str,
                            (TableEntry[]) m_dListSelection.toArray(new TableEntry[0]),
                            (TableEntry[]) m_tListSelection.toArray(new TableEntry[0]), null,
                            BilddefinitionPane.this);
                }

                System.out.println("Anzeigepane wird angezeigt!");

                Point p = BilddefinitionPane.this.getLocation();
                m_anzeigePane.setLocation((int) p.getX() + 100, (int) p.getY() + 20);
                m_anzeigePane.pack();
                m_anzeigePane.setVisible(true);

                WaitCursor.stopWaitCursor(BilddefinitionPane.this);
            }
        });

        m_showSelectionButton.setEnabled(true);

        // Start, cancel and file set the common size, and search, filter, show and file take it
        // over so the buttons line up.
        int width = Math.max(m_startButton.getPreferredSize().width, m_abbruchButton.getPreferredSize().width);
        int height = Math.max(m_startButton.getPreferredSize().height, m_abbruchButton.getPreferredSize().height);

        width = Math.max(width, m_fileButton.getPreferredSize().width);
        height = Math.max(height, m_fileButton.getPreferredSize().height);

        Dimension dim = new Dimension(width, height);

        m_startButton.setPreferredSize(dim);
        m_startButton.setMinimumSize(dim);
        m_startButton.setMaximumSize(dim);
        m_abbruchButton.setPreferredSize(dim);
        m_abbruchButton.setMinimumSize(dim);
        m_abbruchButton.setMaximumSize(dim);
        m_searchButton.setPreferredSize(dim);
        m_searchButton.setMinimumSize(dim);
        m_searchButton.setMaximumSize(dim);
        filterButton.setPreferredSize(dim);
        filterButton.setMinimumSize(dim);
        filterButton.setMaximumSize(dim);
        m_showSelectionButton.setPreferredSize(dim);
        m_showSelectionButton.setMinimumSize(dim);
        m_showSelectionButton.setMaximumSize(dim);
        m_fileButton.setPreferredSize(dim);
        m_fileButton.setMinimumSize(dim);
        m_fileButton.setMaximumSize(dim);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        centerPanel.add(tabbedPane);
        centerPanel.add(Box.createRigidArea(new Dimension(5, 0)));

        sp = new JScrollPane(ta);
        sp.setPreferredSize(new Dimension(200, 200));
        centerPanel.add(sp);

        panel.add(centerPanel, BorderLayout.CENTER);

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());

        JPanel buttonAPanel = new JPanel();
        buttonAPanel.setLayout(new BoxLayout(buttonAPanel, BoxLayout.X_AXIS));
        buttonAPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonAPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonAPanel.add(m_fileButton);
        buttonAPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonAPanel.add(m_showSelectionButton);

        str = "";

        if (DibEisa.m_TextSys == null || (str = (String) DibEisa.m_TextSys.get("Sonstige Programmeinstellungen beibehalten")) == null) {
            System.out.println("Schluessel \"Sonstige Programmeinstellungen beibehalten\" nicht gefunden");
            str = "Sonstige Programmeinstellungen beibehalten";
        }

        buttonAPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        // The check box appears only when the resource enables it; its initial state and
        // keepSettings both come from the resource.
        if (DibEisa.getResource().isKeepViewSettingsEnabled()) {
            this.keepSettings = DibEisa.getResource().isKeepViewSettingsActive();
            JCheckBox konfigurationBox = new JCheckBox(str, keepSettings);
            buttonAPanel.add(konfigurationBox);
            konfigurationBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    keepSettings = konfigurationBox.getModel().isSelected();
                }
            });
        }

        buttonAPanel.add(Box.createHorizontalGlue());
        buttonAPanel.add(Box.createRigidArea(new Dimension(10, 0)));

        JPanel buttonBPanel = new JPanel();
        buttonBPanel.setLayout(new BoxLayout(buttonBPanel, BoxLayout.X_AXIS));
        buttonBPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonBPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonBPanel.add(m_startButton);
        buttonBPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonBPanel.add(m_abbruchButton);
        buttonBPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonBPanel.add(m_searchButton);
        buttonBPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        // Filter appears only for easy descripts, direct export only when the descript enables it,
        // and direct input only when its controller is enabled.
        if (DescriptController.getInstance().getCurrentDescript().isEasy()) {
            buttonBPanel.add(filterButton);
            buttonBPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        }
        buttonBPanel.add(m_clearButton);
        buttonBPanel.add(Box.createRigidArea(new Dimension(10, 0)));

        if (DescriptController.getInstance().getCurrentDescript().isDirectExportEnabled()) {
            buttonBPanel.add(directExportButton);
            buttonBPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        }

        if (DirectInputController.getInstance().isEnabled()) {
            buttonBPanel.add(directInputButton);
            buttonBPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        }

        buttonBPanel.add(Box.createHorizontalGlue());
        buttonBPanel.add(hilfeButton);
        buttonBPanel.add(Box.createRigidArea(new Dimension(10, 0)));

        southPanel.add(buttonAPanel, BorderLayout.NORTH);
        southPanel.add(buttonBPanel, BorderLayout.SOUTH);

        panel.add(southPanel, BorderLayout.SOUTH);

        getContentPane().add(panel);

        // Closing the window does the same restoring as the cancel button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                setStart(oldStartable);
                m_choiceTree.clearSelection();
                m_choiceTree.setSelectionRows(m_choiceTreeLastSelectionRows);
                userSelection = new Hashtable();
                ctSelectionListener.removeSelection();
                ctSelectionListener.addTreeSelection(_lastUserSelection);

                DefaultTreeModel model = (DefaultTreeModel) m_choiceTree.getModel();
                ChoiceTreeNode root = (ChoiceTreeNode) model.getRoot();
                Enumeration en = root.breadthFirstEnumeration();
                while (en.hasMoreElements()) {
                    ChoiceTreeNode node = (ChoiceTreeNode) en.nextElement();
                    if (_lastUserSelection.containsKey(node.getData().getVnr())) {
                        ((ChoiceTree.ChoiceTreeSelectionModel) m_choiceTree.getSelectionModel()).select(new TreePath(model.getPathToRoot(node)));
                    }
                }
                m_choiceTree.setPreselectedNodes(_lastPreselectedNodes);

                if (dList != null) {
                    dList.rmSelection();
                    Iterator dListSelIter = m_dListLastSelection.iterator();
                    while (dListSelIter.hasNext()) {
                        dList.setSelectedValue(dListSelIter.next(), false);
                    }
                } else if (sList != null) {
                    sList.setSelectedIndices(m_dListLastSelectInd);
                }

                if (tList != null) {
                    tList.setSelectedIndices(m_tListLastSelectInd);
                }

                setSettingsFromReport(false);
                setVisible(false);
                WaitCursor.stopWaitCursor(BilddefinitionPane.this);
            }
        });

        instance = this;
    }

    /**
     * Created on first use and reused afterwards, so filter settings survive between openings.
     */
    public EasyFilterPane getEasyFilterPane() {
        if (easyFilterPane == null) {
            easyFilterPane = new EasyFilterPane("Filter");
        }

        return easyFilterPane;
    }

    /**
     * Replaces the current TabPanel with a new one built from the drill selection, ordering, user
     * selection, type selection, drill events and time. On failure the server's error message and
     * type are shown, the half-built panel is disposed, and the exception is rethrown to start().
     * On success the panel fills the top of the split pane.
     */
    private void createTabTree() throws Exception {
        try {
            if (m_tabPanel != null) {
                m_tabPanel.dispose();
            }

            m_tabPanel = new TabPanel((TableEntry[]) m_dListSelection.toArray(new TableEntry[0]), ordering, m_frame);

            m_tabPanel.init(getUserSelection(),
                    (TableEntry[]) m_dListSelection.toArray(new TableEntry[0]),
                    (TableEntry[]) m_tListSelection.toArray(new TableEntry[0]),
                    drillEvents, time, null);

        } catch (Exception e) {
            System.out.println("TabPanel-Objekt konnte nicht erzeugt werden:");

            String msg = JparamsResultController.getInstance().getErrorMessage();
            String type = JparamsResultController.getInstance().getErrorType();

            new SasErrorInfo(msg, type);

            if (m_tabPanel != null) {
                m_tabPanel.dispose();
            }

            m_tabPanel = null;
            // A null cursor makes the frame inherit its parent's cursor, which ends the wait
            // cursor set in start().
            m_frame.setCursor(null);
            throw e;
        }

        m_choiceTree.setEnabled(true);
        startAction.setEnabled(isStartable());

        if (tList != null) {
            tList.setEnabled(true);
        }

        m_splitTabGrafPane.setTopComponent(m_tabPanel);
        // A proportional location of 1.0 puts the divider at the far end, so the top component
        // gets the whole space.
        m_splitTabGrafPane.setDividerLocation(1.0);
    }

    /**
     * Records the current selections as the actual macro call and runs it through the client when
     * needed. Error type "E" shows the message and returns false, "N" shows it as information and
     * still returns true. An IllegalStateException returns false after only printing. Any other
     * exception shows a connection message and returns false.
     */
    private boolean createWorkTab() {
        CalledMacros.setActualMacro(new MacroCall(
                getUserSelection(),
                (TableEntry[]) m_dListSelection.toArray(new TableEntry[0]),
                (TableEntry[]) m_tListSelection.toArray(new TableEntry[0])));
        System.out.println("Makro '" + DescriptController.getInstance().getCurrentDescript().getMacro() + "' wird aufgerufen.");

        try {
            // Makro-Aufruf
            CalledMacros.getActualMacro().callIfNecessary(m_client);

            String type = JparamsResultController.getInstance().getErrorType();
            String msg = JparamsResultController.getInstance().getErrorMessage();

            if (type.equalsIgnoreCase("E")) {
                JOptionPane.showMessageDialog(null, msg, DibEisa.getResource().getTextFromFile("error", null), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (type.equalsIgnoreCase("N")) {
                JOptionPane.showMessageDialog(null, msg, DibEisa.getResource().getTextFromFile("message", null), JOptionPane.INFORMATION_MESSAGE);
            }
            return true;
        } catch (IllegalStateException e) {
            System.out.println(e.getMessage());
            return false;
        } catch (Exception e) {
            System.out.println("Fehler <" + e.getMessage() + "> beim Aufruf des Makros");
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Der Server ist nicht erreichbar oder Ihre Sitzung ist abgelaufen.\n"
                    + "Wenn Sie mit dib-eisa/www weiterarbeiten wollen, starten sie bitte Ihren Webbrowser neu.", e.getClass().getName(), JOptionPane.ERROR_MESSAGE);
            remove(this);
            return false;
        }
    }

    /**
     * Start needs some choice (tree or direct input), a drill selection and a type selection. The
     * two list flags stay true when their list is missing.
     */
    private boolean isStartable() {
        return (m_choiceSelected || !DirectInputController.getInstance().getDChoiceSelection().isEmpty())
                && m_drillSelected
                && m_transSelected;
    }

    /**
     * Runs only when the resource enables virtual descripts. It then builds a new descript from
     * the raw result the last macro left in JparamsResultController; any failure is only printed.
     */
    private void createVirtualDescript() {
        try {
            if (!DibEisa.getResource().isVirtualDescriptEnabled()) {
                return;
            }
            System.out.println("creating virtual descript");
            LightResultSet rs = JparamsResultController.getInstance().get_raw_b();
            if (rs != null) {
                DescriptController.getInstance().createNewDescript(rs);
            } else {
                System.out.println("no virtual descript found");
            }
        } catch (Exception e) {
            System.out.println("Virtuelle Beschreibungstabelle nicht vorhanden");
            e.printStackTrace();
        }
    }

    /**
     * Does the work of a start on a background thread, with the frame showing a wait cursor. The
     * current state is saved as a report first, so a failed run can be rolled back. Then old panes
     * and buttons are removed, the macro runs, the view to use is chosen and the new TabPanel is
     * built. With batch set and the table built, the visible rows are exported at once.
     */
    public void start(final boolean batch, final boolean report) {
        m_frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        new Thread() {
            @Override
            public void run() {
                boolean tableConstructed = false;
                Report preExecState = null;
                try {
                    AppPanel.getInstance().refreshApplicationState(false);

                    preExecState = ReportController.getInstance().createReport(de.pritanix.dibeisa.report.State.getInstance());

                    // Current settings carry over only when keepSettings is on, the start is not
                    // from a report, and an earlier run has succeeded.
                    if (keepSettings && !report && settingsInitialized) {
                        setSettingsFromReport(true);
                        AppPanel.getInstance().applyCurrentSettings();
                    }
                    removePanes();

                    m_appPanel.removeButtons();

                    boolean successful = createWorkTab();
                    if (!successful) {
                        System.out.println("createTab failure");
                        m_frame.setCursor(null);
                    } else {
                        createVirtualDescript();

                        // Report starts and starts flagged as using report settings apply the
                        // report's view; if that view fails, the descript's initial view is used.
                        // Other starts always use the initial view.
                        if (report || areSettingsFromReport()) {
                            String rview = de.pritanix.dibeisa.report.State.getInstance().getView();
                            if (rview != null) {
                                try {
                                    System.out.println("applying view from report: " + rview);
                                    DescriptController.getInstance().getCurrentDescript().setCurrentBdef(rview);
                                } catch (Exception e) {
                                    System.out.println("could not apply view from report: " + rview);
                                    e.printStackTrace();
                                    DescriptTableEntry initialBdef = DescriptController.getInstance().getCurrentDescript().getInitialBdef();
                                    DescriptController.getInstance().getCurrentDescript().setCurrentBdef((initialBdef == null) ? null : initialBdef.getVarname());
                                }
                            }
                        } else {
                            DescriptTableEntry initialBdef = DescriptController.getInstance().getCurrentDescript().getInitialBdef();
                            DescriptController.getInstance().getCurrentDescript().setCurrentBdef((initialBdef == null) ? null : initialBdef.getVarname());
                        }

                        createTabTree();
                        DescriptController.getInstance().registerDescript(WorkTreeBuilder.getInstance().getSourceManager().getCurrentDatasource());

                        m_appPanel.setFrameTitle();
                        settingsInitialized = true;
                        tableConstructed = true;
                    }
                } catch (Exception e) {
                    System.out.println("WARNING: unxecpected RuntimeException during construction of worktable");
                    e.printStackTrace();
                } finally {
                    // tableConstructed is set only after every step succeeded, so any exception or
                    // macro failure leads to the rollback branch.
                    if (tableConstructed) {
                        setSettingsFromReport(false);
                        m_appPanel.showButtons();
                        m_appPanel.setEssentialButtonsEnabled(true);

                        if (batch) {
                            int selCount;
                            selCount = WorkTableModel.getActualWorkTableModel().getRowCount();
                            List rows = WorkTableModel.getActualWorkTableModel().getVisibleRows();

                            // The export is capped at exportLimit rows with a notice. Example:
                            // limit 500 and 800 visible rows export the first 500.
                            if (selCount > exportLimit) {
                                selCount = exportLimit;
                                JOptionPane.showMessageDialog(m_appPanel, "Sie haben mehr als " + exportLimit + " Einträge ausgewählt. Nur die ersten " + exportLimit + " Einträge werden exportiert.", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
                            }

                            TableEntry[] rowArray = new TableEntry[selCount];
                            rows.subList(0, selCount).toArray(rowArray);
                            m_appPanel.startExportThread(rowArray);
                        }
                    } else if (preExecState != null) {
                        startAction.setEnabled(true);
                        AppPanel.getInstance().restoreSettingsIgnoreErrors(preExecState);
                        setSettingsFromReport(false);
                        m_appPanel.removeButtons();
                        m_appPanel.resetButtons();
                    }
                }
            }
        }.start();
    }

    /**
     * Disposes the current TabPanel and each of its sub-dialogs, clears the references the panel
     * keeps, and empties the split pane. The file and report panes are hidden and disposed as
     * well.
     */
    protected void removePanes() {
        if (m_tabPanel != null) {
            if (m_tabPanel.getWorkTreeBuilder() != null) {
                m_tabPanel.getWorkTreeBuilder().dispose();
                m_tabPanel.setWorkTreeBuilder(null);
            }
            if (TabPanel.getAnzeigePane() != null) {
                TabPanel.getAnzeigePane().setVisible(false);
                TabPanel.getAnzeigePane().dispose();
                m_tabPanel.setAnzeigePane(null);
            }
            if (m_tabPanel.getChartTypePane() != null) {
                if (m_tabPanel.getChartTypePane().getChartVarPane() != null) {
                    if (m_tabPanel.getChartTypePane().getChartVarPane().getChartPane() != null) {
                        m_tabPanel.getChartTypePane().getChartVarPane().getChartPane().setVisible(false);
                        m_tabPanel.getChartTypePane().getChartVarPane().setChartPane(null);
                    }
                    if (m_tabPanel.getChartTypePane().getChartVarPane().getChart() != null) {
                        m_tabPanel.getChartTypePane().getChartVarPane().getChart().setVisible(false);
                        m_tabPanel.getChartTypePane().getChartVarPane().setChart(null);
                    }
                    m_tabPanel.getChartTypePane().getChartVarPane().setVisible(false);
                    m_tabPanel.getChartTypePane().getChartVarPane().dispose();
                    m_tabPanel.getChartTypePane().clearChartVarPane();
                }
                m_tabPanel.getChartTypePane().setVisible(false);
                m_tabPanel.getChartTypePane().dispose();
                m_tabPanel.setChartTypePane(null);
            }
            if (m_tabPanel.getChartRowPane() != null) {
                m_tabPanel.getChartRowPane().setVisible(false);
                m_tabPanel.getChartRowPane().dispose();
                m_tabPanel.setChartRowPane(null);
            }
            if (m_tabPanel.getPicPane() != null) {
                m_tabPanel.getPicPane().setVisible(false);
                m_tabPanel.getPicPane().dispose();
                m_tabPanel.setPicPane(null);
            }
            if (m_tabPanel.getTimePane() != null) {
                m_tabPanel.getTimePane().setVisible(false);
                m_tabPanel.getTimePane().dispose();
                m_tabPanel.setTimePane(null);
            }
            VarPane varPane = m_tabPanel.getVarPane();
            if (varPane != null) {
                varPane.setVisible(false);
                varPane.dispose();
            }
            if (m_tabPanel.getSchwellPane() != null) {
                m_tabPanel.getSchwellPane().setVisible(false);
                m_tabPanel.getSchwellPane().dispose();
                m_tabPanel.setSchwellPane(null);
            }
            if (m_tabPanel.getSortPane() != null) {
                m_tabPanel.getSortPane().setVisible(false);
                m_tabPanel.getSortPane().dispose();
                m_tabPanel.setSortPane(null);
            }
            if (m_tabPanel.getDruckPane() != null) {
                m_tabPanel.getDruckPane().setVisible(false);
                m_tabPanel.getDruckPane().dispose();
                m_tabPanel.setDruckPane(null);
            }

            m_tabPanel.setVisible(false);
            m_tabPanel.dispose();
            m_tabPanel = null;
        }

        // m_tabPanel is null at this point on every path, so the split pane is always emptied.
        if (m_tabPanel == null) {
            m_splitTabGrafPane.removeAll();
        }

        if (filePane != null) {
            filePane.setVisible(false);
            filePane.dispose();
        }

        if (reportPane != null) {
            reportPane.setVisible(false);
            reportPane.dispose();
        }

    }

    public void setFilterFormula(String formattedFormula) {
        filterFormula = formattedFormula;
    }

    public String getFilterFormula() {
        return this.filterFormula;
    }

    public void setStart(boolean start) {
        m_start = start;
    }

    public boolean isStart() {
        return m_start;
    }

    public final TabPanel getTabPanel() {
        return m_tabPanel;
    }

    /**
     * Loads selections from the report state: tree elements through setUserSelection, tree rows,
     * drill values or indices, type indices, and the easy filter formula when it is non-empty.
     * m_tListSelection is assigned directly, while the lists update their own fields through their
     * listeners.
     */
    public void applyApplicationState() {
        setUserSelection(de.pritanix.dibeisa.report.State.getInstance().getTreeSelections());
        List ge = de.pritanix.dibeisa.report.State.getInstance().getDListSelection();
        m_tListSelection = de.pritanix.dibeisa.report.State.getInstance().getTListSelections();
        m_choiceTree.setSelectionRows(de.pritanix.dibeisa.report.State.getInstance().getTreeSelectionIndices());

        if (dList != null) {
            dList.rmSelection();
            Iterator dListSelIter = ge.iterator();
            while (dListSelIter.hasNext()) {
                dList.setSelectedValue(dListSelIter.next(), false);
            }
        } else if (sList != null) {
            sList.setSelectedIndices(de.pritanix.dibeisa.report.State.getInstance().getDListSelectionIndices());
        }

        if (tList != null) {
            tList.setSelectedIndices(de.pritanix.dibeisa.report.State.getInstance().getTListSelectionIndices());
        }

        String easyFilterFormula = de.pritanix.dibeisa.report.State.getInstance().getEasyFilterFormula();

        if ((easyFilterFormula != null) && (easyFilterFormula.length() > 0)) {
            getEasyFilterPane().setFilterFormula(easyFilterFormula);
        }

    }

    /**
     * Created once and reset on later calls. If construction throws RMIException, this returns
     * null.
     */
    public FilePane getReportPane() {
        if (reportPane == null) {
            try {
                reportPane = new FilePane(DescriptController.getInstance().getCurrentDescript().getTitle(), m_frame, true, DibEisa.getApp().getAnw());
            } catch (RMIException e) {
                e.printStackTrace();
            }
        } else {
            reportPane.reset();
        }
        return reportPane;
    }

    public FilePane getFilePane() {
        if (filePane == null) {
            try {
                filePane = new FilePane(DescriptController.getInstance().getCurrentDescript().getTitle(), m_frame, false, DibEisa.getApp().getAnw());
            } catch (RMIException e) {
                e.printStackTrace();
            }
        } else {
            filePane.reset();
        }

        return filePane;
    }

    /**
     * Tree elements fill the array first, in Hashtable order, followed by the direct-input
     * elements. Example: 3 tree elements and 2 direct inputs give indices 0 to 2 and 3 to 4.
     */
    public TableEntry[] getUserSelection() {
        int userSelSize = userSelection.size();

        List dChoiceSelection = DirectInputController.getInstance().getDChoiceSelection();

        int dChoiceSize = dChoiceSelection.size();

        TableEntry[] ge = new TableEntry[userSelSize + dChoiceSize];

        Iterator selIter = userSelection.values().iterator();
        int k = 0;
        while (selIter.hasNext()) {
            ge[k] = (TableEntry) selIter.next();
            k++;
        }

        selIter = dChoiceSelection.iterator();
        int dChoiceIndex = userSelSize;

        while (selIter.hasNext()) {
            ge[dChoiceIndex] = (TableEntry) selIter.next();
            dChoiceIndex++;
        }

        return ge;
    }

    /**
     * Only the analysis and key variables among the tree selection count as filter variables.
     */
    public List getFilterVars() {
        List result = new ArrayList();
        Enumeration en = userSelection.elements();
        while (en.hasMoreElements()) {
            ChoiceElement entry = (ChoiceElement) en.nextElement();
            if (entry.isAnalysisVar() || entry.isKeyVar()) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Splits a stored selection: elements whose var name is a key of the direct-input bases go to
     * DirectInputController, and the rest fill userSelection and _lastUserSelection by Vnr. Each
     * tree node is then selected or deselected to match. The listener is created only if none
     * exists yet, and the preselection is set to the loaded elements.
     */
    private void setUserSelection(List treeSelection) {
        Map dChoiceBases = DirectInputController.getInstance().getDChoiceBases();

        ArrayList dChoiceList = new ArrayList();

        userSelection = new Hashtable();
        _lastUserSelection = new Hashtable();

        Iterator treeSelIter = treeSelection.iterator();
        while (treeSelIter.hasNext()) {
            ChoiceElement ce = (ChoiceElement) treeSelIter.next();
            // The direct-input test uses the var name, while userSelection is keyed by Vnr.
            if (dChoiceBases.containsKey(ce.getVarname())) {
                System.out.println("USERINPUT = " + ce.getVarname());
                dChoiceList.add(ce);
            } else {
                userSelection.put(ce.getVnr(), ce);
                _lastUserSelection.put(ce.getVnr(), ce);
            }
        }

        DirectInputController.getInstance().applyDChoiceSelection(dChoiceList);

        m_choiceTree.setExpandNodes(false);

        DefaultTreeModel model = (DefaultTreeModel) m_choiceTree.getModel();
        ChoiceTreeNode root = (ChoiceTreeNode) model.getRoot();
        Enumeration en = root.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            ChoiceTreeNode node = (ChoiceTreeNode) en.nextElement();
            if (userSelection.containsKey(node.getData().getVnr())) {
                ((ChoiceTree.ChoiceTreeSelectionModel) m_choiceTree.getSelectionModel()).select(new TreePath(model.getPathToRoot(node)));
            } else {
                ((ChoiceTree.ChoiceTreeSelectionModel) m_choiceTree.getSelectionModel()).deselect(new TreePath(model.getPathToRoot(node)));
            }
        }

        if (ctSelectionListener == null) {
            ctSelectionListener = new ChoiceTreeSelectionListener();
            m_choiceTree.addTreeSelectionListener(ctSelectionListener);
        }

        m_choiceTree.setPreselectedNodes(_lastUserSelection);

        checkStartButtonState();
        startAction.setEnabled(isStartable());
    }

    /**
     * Counts both tree and direct-input elements, because getUserSelection merges the two.
     */
    private void checkStartButtonState() {
        m_choiceSelected = getUserSelection().length != 0;
    }

    /**
     * Waits up to 100 polls of 100 ms (10 seconds) for the initial tree setup to finish, then
     * applies the selection even after a timeout.
     */
    public void setChoiceTreeSelection(List choiceTreeSelection) {
        int n = 0;
        int max = 100;

        while (initTreeFlag && n < max) {
            try {
                n++;
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
        }
        if (n >= max) {
            System.out.println("WARNING: setChoiceTreeSelection timed out.");
        }
        setUserSelection(choiceTreeSelection);
    }

    public void setChoiceTreeSelectionRows(int[] idx) {
        m_choiceTreeLastSelectionRows = idx;
    }

    /**
     * With dList present the values are selected in it, and its listener updates m_dListSelection;
     * otherwise the list is stored directly. Either way it becomes the selection restored by
     * cancel.
     */
    public void setDListSelection(List dListSelection) {
        if (dList != null) {
            dList.rmSelection();
            Iterator dListSelIter = dListSelection.iterator();
            while (dListSelIter.hasNext()) {
                dList.setSelectedValue(dListSelIter.next(), false);
            }
        } else {
            m_dListSelection = dListSelection;
        }
        m_dListLastSelection = dListSelection;
    }

    /**
     * Has an effect only when sList exists; the indices also become the ones that cancel restores.
     */
    public void setDListSelectedIndices(int[] idx) {
        if (sList != null) {
            m_dListLastSelectInd = idx;
            sList.setSelectedIndices(idx);
        }
    }

    /**
     * Only stores the selection; tList itself is not changed.
     */
    public void setTListSelection(List tListSelection) {
        m_tListSelection = tListSelection;
    }

    public void setTListSelectedIndices(int[] idx) {
        m_tListLastSelectInd = idx;
        if (tList != null) {
            tList.setSelectedIndices(idx);
        }
    }

    private final ActionListener clearAction;
    public final Action startAction;

    /**
     * Button action; the enabled state of startAction is what enables or disables the start
     * button.
     */
    public final class StartAction extends AbstractAction {

        public StartAction(String s) {
            super(s);
        }

        public void actionPerformed(ActionEvent e) {
            invokeStartAction();
        }

    }

    public void invokeStartAction() {
        invokeStartAction(false);
    }

    /**
     * Clears ordering and drill events, then starts the build without report settings. While the
     * background thread runs, the current selections are copied into the _last... fields for
     * cancel, and the dialog is hidden. The wait cursor on the dialog is queued for the event
     * thread.
     */
    public void invokeStartAction(boolean batch) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
            }
        });

        ordering = null;
        drillEvents = null;
        AppPanel.getInstance().setFrameTitle();

        setSettingsFromReport(false);
        start(batch, false);
        setStart(true);

        _lastUserSelection = new Hashtable();
        Enumeration en = userSelection.elements();
        while (en.hasMoreElements()) {
            ChoiceElement ce = (ChoiceElement) en.nextElement();
            _lastUserSelection.put(ce.getVnr(), ce);
        }

        m_choiceTreeLastSelectionRows = m_choiceTree.getSelectionRows();
        _lastPreselectedNodes = m_choiceTree.getPreselectedNodes();

        if (dList != null) {
            m_dListLastSelection = dList.getSelection();
            m_dListLastSelectInd = dList.getSelectedIndices();
        } else if (sList != null) {
            m_dListLastSelectInd = sList.getSelectedIndices();
        }

        if (tList != null) {
            m_tListLastSelectInd = tList.getSelectedIndices();
        }

        setVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            waitForInitialTreeSelection();

            if (userSelection == null) {
                userSelection = new Hashtable();
                _lastUserSelection = new Hashtable();
                if (_initTreeSelection != null) {
                    Enumeration en = _initTreeSelection.elements();
                    while (en.hasMoreElements()) {
                        ChoiceElement ce = (ChoiceElement) en.nextElement();
                        userSelection.put(ce.getVnr(), ce);
                        _lastUserSelection.put(ce.getVnr(), ce);
                    }
                }
                ctSelectionListener = new ChoiceTreeSelectionListener();
                m_choiceTree.addTreeSelectionListener(ctSelectionListener);
            }

            setTime(null);

            checkStartButtonState();
            startAction.setEnabled(isStartable());
        }

        oldStartable = m_start;

        super.setVisible(visible);
    }

    public static boolean isUserDefinedSelection() {
        return userDefinedSelection;
    }

    public static void setUserDefinedSelection(boolean b) {
        userDefinedSelection = b;
    }

    public static BilddefinitionPane getInstance() {
        return instance;
    }

    /**
     * Only the first call after a construction builds the table; later calls keep it. Every call
     * clears initTreeFlag, ending the wait in setChoiceTreeSelection.
     */
    public static void createInitTreeSelection(List selection) {
        if (_initTreeSelection == null) {
            _initTreeSelection = new Hashtable();
            Iterator treeSelIter = selection.iterator();
            while (treeSelIter.hasNext()) {
                ChoiceElement ce = (ChoiceElement) treeSelIter.next();
                _initTreeSelection.put(ce.getVnr(), ce);
            }
        }
        initTreeFlag = false;
    }

    /**
     * While initTreeFlag is raised, this polls up to 1000 times every 100 ms (100 seconds) for
     * _initTreeSelection. It then takes the tree's current selection and rows as userSelection and
     * as the initial rows, attaches a new listener and clears the flag. Otherwise it only resets
     * the cursor.
     */
    private void waitForInitialTreeSelection() {
        if (initTreeFlag) {
            int n = 0;
            int max = 1000;
            while ((_initTreeSelection == null) && (n < max)) {
                try {
                    n++;
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                }
            }
            if (n >= max) {
                System.out.println("WARNING: could not initialize tree");
            } else {
                System.out.println("tree initialized");
            }
            m_choiceTreeSelection = m_choiceTree.getSelection();
            m_choiceTreeInitialSelectionRows = m_choiceTree.getSelectionRows();

            userSelection = new Hashtable();
            _lastUserSelection = new Hashtable();
            Iterator treeSelIter = m_choiceTreeSelection.iterator();
            while (treeSelIter.hasNext()) {
                ChoiceElement ce = (ChoiceElement) treeSelIter.next();
                userSelection.put(ce.getVnr(), ce);
                _lastUserSelection.put(ce.getVnr(), ce);
            }

            ctSelectionListener = new ChoiceTreeSelectionListener();
            m_choiceTree.addTreeSelectionListener(ctSelectionListener);
            checkStartButtonState();
            startAction.setEnabled(isStartable());
            initTreeFlag = false;
        } else {
            setCursor(null);
        }
    }

    public List getDListSelection() {
        return m_dListSelection;
    }

    public List getTListSelection() {
        return m_tListSelection;
    }

    public AnzeigePane getAnzeigePane() {
        return m_anzeigePane;
    }

    /**
     * When neither dList nor sList exists, the null access is caught and a placeholder entry is
     * returned.
     */
    public TableEntry getFirstDListSelection() {
        if (dList != null) {
            return (TableEntry) dList.getSelectedValues()[0];
        } else {
            try {
                return (TableEntry) sList.getSelectedValues()[0];
            } catch (NullPointerException e) {
                return new DefaultTableEntry("keine Drillstufe vorhanden", "keine Drillstufe vorhanden");
            }
        }
    }

    /**
     * Registers the display pane on every list that exists, so it follows changes of the drill and
     * type selections.
     */
    public void addListSelectionListener(AnzeigePane anzeigePane) {
        if (dList != null) {
            dList.addListSelectionListener(anzeigePane);
        }
        if (tList != null) {
            tList.addListSelectionListener(anzeigePane);
        }
        if (sList != null) {
            sList.addListSelectionListener(anzeigePane);
        }
    }

    public void setOrdering(Ordering ordering) {
        this.ordering = ordering;
    }

    /**
     * Any String among the events marks a coming change to a time drill; null or an empty list
     * clears the mark.
     */
    public void setDrillEvents(List drillEvents) {
        this.drillEvents = drillEvents;

        willChangeToTimeDrill = false;

        if (drillEvents != null) {
            Iterator drillEvtIter = drillEvents.iterator();
            while (drillEvtIter.hasNext()) {
                if (drillEvtIter.next() instanceof String) {
                    willChangeToTimeDrill = true;
                }
            }
        }
    }

    public boolean willChangeToTimeDrill() {
        return willChangeToTimeDrill;
    }

    public void setTime(TimeTableEntry time) {
        this.time = time;
    }

    /**
     * Captures the current sort variable and direction, the drill events and the time of the
     * current datasource, so the next TabPanel is built with them. Failures in reading drill
     * events or time are ignored and leave the old values.
     */
    private void keepCurrentSettings() {
        System.out.println("WARNING: keepCurrentSettings() called");

        TableEntry orderingVar = WorkTableModelManager.getInstance().getWorkTableModel().getOrderingVar();
        Ordering ordering = new Ordering(orderingVar == null ? null : orderingVar.getVarname(), m_tabPanel.getSortPane().sortingIsAscending());
        setOrdering(ordering);

        try {
            setDrillEvents(WorkDatasourceManagerBundle.getInstance().getDrillEvents());
        } catch (Exception e) {
        }

        try {
            setTime(((WorkSelectStmt) ((WorkDatasource) WorkDatasourceManagerBundle.getInstance().getActualManager().getCurrentDatasource()).getTable().getStmt()).getTime());
        } catch (Exception e) {
        }
    }

    public void setSettingsFromReport(boolean b) {
        useSettingsFromReport = b;
    }

    public boolean areSettingsFromReport() {
        return useSettingsFromReport;
    }

    /**
     * Magic drill reports the count of all DDEF entries; otherwise the number of drill levels for
     * the current drill selection.
     */
    public int getMaxDrillDepth() {
        System.out.println("max drill depth");
        if(DescriptController.getInstance().getCurrentDescript().isMagicDrill()) {
            System.out.println("magic");
            int length = DescriptController.getInstance().getCurrentDescript().getElementsFromType(DescriptTableEntry.TYPE_DDEF).length;
            System.out.println(length);
            return length;
        }
        else {
            System.out.println("normal");
            return DescriptController.getInstance().getCurrentDescript().getDrillLevels((TableEntry[])getDListSelection().toArray(new TableEntry[0])).size();
        }
    }

    /**
     * Drill indices come from dList when it has entries, else from sList; with neither, an empty
     * array is returned.
     */
    public int[] getSelectedDrillIndices() {
        if (dList != null && dList.getModel().getSize() > 0) {
            return dList.getSelectedIndices();
        } else if (sList != null && sList.getModel().getSize() > 0) {
            return sList.getSelectedIndices();
        }
        return new int[0];
    }

    /**
     * Returns an empty array when tList is missing or empty.
     */
    public int[] getSelectedTransIndices() {
        if (tList != null && tList.getModel().getSize() > 0) {
            return tList.getSelectedIndices();
        }
        return new int[0];
    }
}
