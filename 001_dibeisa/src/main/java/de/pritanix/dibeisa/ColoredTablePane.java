/*
 * Builds the panel that shows the result table: a header area with the drill path, a row-header
 * table for row labels and a colored data table, both obtained from the singleton
 * WorkTableModelManager. setupCols rebuilds both column models, installs the renderers and sizes
 * columns, rows and headers from at most the first 50 rows; it runs on construction and again when
 * the variable selection, sorting, font or data change. Mouse listeners turn clicks and popup
 * menus into drill-down, drill-up, sort and column-move requests. Drills go out as DrillEvents to
 * the registered DrillListeners, and the nested MagicDrillPopupMenu keeps the ordered list of
 * drill variables for magic drills. Before a drill or sort the static mouseListenersActive flag is
 * cleared; in this class it is set again by dataChanged or noDataFound, so one of these must
 * follow every request or the listeners here keep ignoring clicks.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.auswview.ChoiceElement;
import de.pritanix.dibeisa.dataprovider.DoubleValue;
import de.pritanix.dibeisa.dataprovider.OrderedListElement;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.WorkTab;
import de.pritanix.dibeisa.dataprovider.descript.ColGroup;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTab;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.dibeisa.datasource.DatasourceManager;
import de.pritanix.dibeisa.datasource.DefaultWorkDatasourceManager;
import de.pritanix.dibeisa.datasource.TimeDrillChildDatasource;
import de.pritanix.dibeisa.datasource.TimeDrillRootDatasource;
import de.pritanix.dibeisa.datasource.WorkDatasource;
import de.pritanix.dibeisa.datasource.WorkDatasourceManager;
import de.pritanix.dibeisa.datasource.WorkDatasourceManagerBundle;
import de.pritanix.dibeisa.fonts.FontController;
import de.pritanix.dibeisa.fonts.FontListener;
import de.pritanix.dibeisa.tablegrouping.GroupableTableHeader;
import de.pritanix.dibeisa.util.ChoiceElementComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel mit der farbigen Ergebnistabelle, ihrem Zeilenkopf und der Anzeige
 * des Drillpfads.
 */
public class ColoredTablePane extends JPanel implements FontListener, NoDataFoundListener {

    /**
     * Header popup with the three sort entries and, when configured, column help; filled once in
     * the constructor and shown by PopupHeaderListener.
     */
    private JPopupMenu popupHeader = new JPopupMenu();
    /**
     * Magic-drill state for this pane; created in the constructor from the bundle's actual manager
     * and resynchronised in dataChanged.
     */
    private MagicDrillPopupMenu magicDrillPopupMenu;
    /**
     * Last mouse position stored by the popup and drill listeners, in the coordinates of the
     * component that was clicked; the sort, help and drill-down actions read it later to find the
     * row or column the menu was opened on.
     */
    private Point mousePoint = new Point();
    /**
     * Static text area at the top of the panel showing choices, drill path, period and analysis
     * variable; being static, it is shared by every instance and reassigned by each constructor.
     */
    private static JTextArea drillLabel;
    private WorkDatasourceManager m_sourceManager;
    /**
     * Static frame whose cursor the listeners switch between wait and default; each constructor
     * replaces it.
     */
    private static JFrame m_frame;
    /**
     * Holds the DrillListeners notified by fireDrillEvent; the constructor registers the
     * datasource manager here.
     */
    private final EventListenerList listenerList = new EventListenerList();
    private JScrollPane sp;
    // keeps track of the row which was searched - it has to be painted in a different color
    private int searchedRow = -1;
    /**
     * Set from the 'showChoiceInHeader' property: missing or '0' after trimming means false, any
     * other value true.
     */
    private boolean showChoiceInHeader;
    /**
     * Static drill path text; starts as a blank, the localized Drill caption and a colon, and is
     * replaced by the manager's drill path on each setupLabel call.
     */
    private static String drillPfad;
    /**
     * The prefix ' Auswahl > '; when showChoiceInHeader is set the constructor appends the grouped
     * user choices and a newline, and setupLabel puts it at the top of each header text.
     */
    private StringBuffer auswahl;
    /**
     * Platform line separator, or a plain newline if the property is missing; separates the extra
     * lines of the header text.
     */
    private String _lineSeparator;
    // true if this table is currently visible - sometimes there will be done operations with this 
    // table but the user doesn't see this table -> it will be made visible again when data
    // is displayed for this table
    private boolean tableIsVisible;
    // indicates if the alignment of fields is enabled
    // it is enabled via the ini-property 'fieldAlignmentEnabled'
    private boolean fieldAlignment;
    // if listener is 'true' mouseLiteners will react on action of mouse
    private static boolean mouseListenersActive = true;
    /**
     * Header renderer for column-grouped descriptions, chosen by setupCols when hasColumnGroups is
     * true; it draws centered header text on light gray with a white border.
     */
    private class GroupHeaderCellRenderer extends JTextField implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // set font set by user
            super.setFont(FontController.getInstance().getFont());
            setBackground(Color.lightGray);
            setForeground(Color.black);
            setBorder(new LineBorder(Color.white, 1));
            setOpaque(true);
            setHorizontalAlignment(JTextField.CENTER);
            if (value == null) {
                setText("");
            } else {
                // in case of italic fonts add an extra space because it can't be viewed
                // completely when its size is auto-adjusted
                setText(value.toString() + (FontController.getInstance().getFont().isItalic() ? " " : ""));
            }
            return this;
        }
    }

    /**
     * Header renderer for descriptions without column groups; as a JTextArea it shows each line
     * break that setupCols puts in place of the delimiter as a new line, which makes its preferred
     * height grow for getHeaderHeight.
     */
    private class ColoredTableHeaderCellRenderer extends JTextArea implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // set font set by user
            super.setFont(FontController.getInstance().getFont());
            setBackground(Color.lightGray);
            setForeground(Color.black);
            setBorder(new LineBorder(Color.white, 1));
            setOpaque(true);
            if (value == null) {
                setText("");
            } else // in case of italic fonts add an extra space because it can't be viewed
            // completely when its size is auto-adjusted
            if (FontController.getInstance().getFont().isItalic()) {
                setText(value.toString() + " ");
            } else {
                setText(value.toString());
            }
            return this;
        }
    }

    /**
     * Data cell renderer shared by all data columns: background from row colors or the column's
     * variable, text color from the cell's numeric value, alignment from the drill format, and a
     * dark highlight for the searched row.
     */
    private class ColoredCellRenderer extends JLabel implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // set font set by user
            super.setFont(FontController.getInstance().getFont());
            // The view column is turned into a JTable model index and then, through
            // colConvertViewToModel, into the index used with getVar; both mappings are needed
            // because the view can reorder columns and the colored model applies its own mapping.
            int modelColIndex = table.convertColumnIndexToModel(column);
            ColoredTableModel ctm = WorkTableModelManager.getInstance().getColoredTableModel();
            int convIndex = ctm.colConvertViewToModel(modelColIndex);
            TableSorter sortingModel = WorkTableModelManager.getInstance().getTableSorter();
            WorkTableModelManager wtm = WorkTableModelManager.getInstance();
            DoubleValue val = null;
            // A value that is not a DoubleValue is logged and leaves val null, so the cell shows
            // empty text and its foreground is not set.
            try {
                val = (DoubleValue) value;
            } catch (ClassCastException e) {
                System.out.println("WRONG TYPE: " + value.getClass().getName());
            }
            try {
                Color back = null;
                if (WorkTreeBuilder.getRowColorFactory().areRowColorsUsed()) {
                    try {
                        // getFixedIndex maps the sorted view row to the row of the unsorted work
                        // model, so the row color follows the data row rather than its screen
                        // position; any exception from the row color factory falls back to the
                        // column's background color.
                        back = WorkTreeBuilder.getRowColorFactory().createColor(wtm.getRow(sortingModel.getFixedIndex(row)));
                    } catch (Exception e) {
                        back = DescriptController.getInstance().getCurrentDescript().getBackgroundColorFactory(wtm.getVar(convIndex)).getColor();
                    }
                }
                // Reached when row colors are off or the factory returned null; the background
                // then comes from the description's background color factory for this column's
                // variable.
                if (back == null) {
                    back = DescriptController.getInstance().getCurrentDescript().getBackgroundColorFactory(wtm.getVar(convIndex)).getColor();
                }
                setBackground(back);
                // The text color is looked up with the numeric value through the color factory for
                // the current image definition and this column's variable, so cells of one column
                // can differ in color by value.
                if (val != null) {
                    setForeground(DescriptController.getInstance().getCurrentDescript().getColorFactory(
                            WorkTableModelManager.getInstance().getBDef(), wtm.getVar(convIndex)).getColor(val.getDouble()));
                }
                setHorizontalAlignment(JLabel.RIGHT);
                // Values are right-aligned by default; with field alignment enabled, a variable
                // whose drill format is CHAR, compared ignoring case and surrounding blanks, is
                // left-aligned instead.
                if (ColoredTablePane.this.fieldAlignment) {
                    TableEntry ge = wtm.getVar(convIndex);
                    String format = DescriptController.getInstance().getCurrentDescript().getDrillFormat(ge.getVarname());
                    if ((format != null) && (format.trim().equalsIgnoreCase("CHAR"))) {
                        setHorizontalAlignment(JLabel.LEFT);
                    }
                }
                setOpaque(true);
            } catch (IndexOutOfBoundsException e) {
            }
            // If an index lookup above threw IndexOutOfBoundsException, the remaining color and
            // alignment steps were skipped and this shared label keeps the settings of the cell
            // rendered before it; the text is still set here.
            if (val == null) {
                setText("");
            } // in case of italic fonts add an extra space because it can't be viewed
            // completely when its size is auto-adjusted
            else if (FontController.getInstance().getFont().isItalic()) {
                setText(val.toString() + " ");
            } else {
                setText(val.toString());
            }
            // searchedRow holds the view row set by scrollRowToVisible; this override comes last
            // so the highlight wins over the colors chosen above.
            if (row == searchedRow) {
                setBackground(Color.darkGray);
                setForeground(Color.white);
            }
            return this;
        }
    }

    /**
     * Renders the row labels on light gray, left-aligned, and highlights the searched row with the
     * same dark colors as the data cells so both halves of the row stand out together.
     */
    private class RowHeaderCellRenderer extends JLabel implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // set font set by user
            super.setFont(FontController.getInstance().getFont());
            setBackground(Color.lightGray);
            setForeground(Color.black);
            setHorizontalAlignment(JLabel.LEFT);
            setOpaque(true);
            if (value == null) {
                setText("");
            } // in case of italic fonts add an extra space because it can't be viewed
            // completely when its size is auto-adjusted
            else if (FontController.getInstance().getFont().isItalic()) {
                setText(value.toString() + " ");
            } else {
                setText(value.toString());
            }
            if (row == searchedRow) {
                setBackground(Color.darkGray);
                setForeground(Color.white);
            }
            return this;
        }
    }

    /**
     * A JTextArea, so line breaks that setupCols puts into the title show as separate lines.
     */
    private class RowHeaderHeaderRenderer extends JTextArea implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // set font set by user
            super.setFont(FontController.getInstance().getFont());
            setBackground(Color.lightGray);
            setForeground(Color.black);
            setBorder(new LineBorder(Color.white, 1));
            setOpaque(true);
            // The title is shown only when the current description has a label; otherwise the
            // header cell stays blank.
            if ((value != null) && DescriptController.getInstance().getCurrentDescript().hasLabel()) {
                // in case of italic fonts add an extra space because it can't be viewed
                // completely when its size is auto-adjusted
                if (FontController.getInstance().getFont().isItalic()) {
                    setText(value.toString() + " ");
                } else {
                    setText(value.toString());
                }
            } else {
                setText("");
            }
            return this;
        }
    }

    /**
     * Tracks which DDEF drill definitions of the current description are still available and which
     * have been drilled, in order, and builds menus offering the available ones. drillDown and
     * drillUp move one entry between the two tables, getDrills hands the drilled entries in drill
     * order to fireDrillDown, and setDatasourceManager rebuilds the state from the manager's drill
     * variables after new data arrives.
     */
    private class MagicDrillPopupMenu extends JPopupMenu {

        /**
         * Varname to definition for drills not used yet; its values decide which items addItems
         * offers.
         */
        private Hashtable drillData;
        /**
         * Varname to definition for drills already applied, including the seed entry when it
         * matches a DDEF entry.
         */
        private Hashtable drilledData;
        /**
         * Maps a menu label back to its varname so drillDown can resolve the clicked item; filled
         * for the drills that start out available.
         */
        private Hashtable varnames;
        /**
         * Its first element is the varname of the first D-list selection; drillUp takes entries
         * off the end.
         */
        private Vector drillSelection;	// muss ein Vector sein, da die Reihenfolge der aktuellen Indices fuer Drill wichtig ist!!
        private DescriptTab descript;
        private JPopupMenu myMenu;
        private DefaultWorkDatasourceManager manager;

        /**
         * Expects a DefaultWorkDatasourceManager; the state is built from the current description
         * before the manager is stored.
         */
        public MagicDrillPopupMenu(DatasourceManager m) {
            super();
            resetDataStructure();
            manager = (DefaultWorkDatasourceManager) m;
        }

        /**
         * Moves the picked drill from the available to the drilled table and appends it to the
         * order. The item's text must be a label in varnames; an unknown label gives a null
         * varname, which Hashtable rejects with NullPointerException.
         */
        private void drillDown(JMenuItem item) {
            String label = item.getText();
            String varname = (String) varnames.get(label);
            OrderedListElement elem = (OrderedListElement) drillData.get(varname);
            drillData.remove(varname);
            drilledData.put(varname, elem);
            drillSelection.add(varname);
        }

        /**
         * Reverses the most recent step by moving the last varname of the order back to the
         * available table; lastElement throws NoSuchElementException if the order is empty.
         */
        public void drillUp() {
            // letzte Drill-Variable zurueck in drillData
            String varname = (String) drillSelection.lastElement();
            drillData.put(varname, drilledData.get(varname));
            drilledData.remove(varname);
            drillSelection.remove(varname);
        }

        /**
         * Builds a fresh standalone popup and remembers it in myMenu so DrillDownActionListener
         * can hide it after a pick.
         */
        public JPopupMenu getPopupMenu() {
            JPopupMenu popup = new JPopupMenu();
            addItems(popup);
            myMenu = popup;
            return popup;
        }

        /**
         * Builds a submenu with the same items for the cell popup; unlike getPopupMenu it is not
         * remembered.
         */
        public JMenu getMenu(String title) {
            JMenu menu = new JMenu(title);
            addItems(menu);
            return menu;
        }

        /**
         * Returns the last popup built by getPopupMenu, or null if none has been built yet.
         */
        public JPopupMenu getMenu() {
            return myMenu;
        }

        /**
         * Items follow the order of the description's DDEF entries, and each gets its own
         * DrillDownActionListener.
         */
        private void addItems(JComponent comp) {
            DescriptTableEntry[] ddef = descript.getElementsFromType(DescriptTableEntry.TYPE_DDEF);
            for (int i = 0; i < ddef.length; i++) {
                // Hashtable.contains tests values, not keys, so this checks whether the entry
                // itself is still available.
                if (drillData.contains(ddef[i])) {
                    JMenuItem item = new JMenuItem(ddef[i].getLabel());
                    item.addActionListener(new DrillDownActionListener());
                    comp.add(item);
                }
            }
        }

        /**
         * returns all user-defined drills
         */
        public DescriptTableEntry[] getDrills() {
            // Entries come out in drill order, seed first; if the seed varname has no DDEF entry
            // its slot is null.
            DescriptTableEntry[] ret = new DescriptTableEntry[drillSelection.size()];
            for (int i = 0; i < drillSelection.size(); i++) {
                ret[i] = (DescriptTableEntry) drilledData.get(drillSelection.elementAt(i));
            }
            return ret;
        }

        /**
         * True while at least one drill definition remains unused.
         */
        public boolean drillDownIsValid() {
            return !drillData.isEmpty();
        }

        /**
         * Starts over from the current description: the first D-list selection is the seed,
         * recorded first in the order and, if it equals a DDEF entry, put among the drilled ones;
         * every other DDEF entry becomes available with its label mapped to its varname.
         */
        private void resetDataStructure() {
            drillData = new Hashtable();
            drilledData = new Hashtable();
            varnames = new Hashtable();
            drillSelection = new Vector();
            TableEntry ge = BilddefinitionPane.getInstance().getFirstDListSelection();
            drillSelection.add(ge.getVarname());
            descript = DescriptController.getInstance().getCurrentDescript();
            DescriptTableEntry[] ddef = descript.getElementsFromType(DescriptTableEntry.TYPE_DDEF);
            for (int i = 0; i < ddef.length; i++) {
                if (ge.equals(ddef[i])) {
                    drilledData.put(ddef[i].getVarname(), ddef[i]);
                } else {
                    drillData.put(ddef[i].getVarname(), ddef[i]);
                    varnames.put(ddef[i].getLabel(), ddef[i].getVarname());
                }
            }
        }

        /**
         * Time-drill sources leave the state and the old manager untouched. Any other source
         * rebuilds the state and moves each drill variable after index 0 that is still available
         * to drilled, in the manager's order. Example: seed A and drill variables {A, B, C} with B
         * and C as DDEF entries give the order [A, B, C] and leave only the other entries in the
         * menu.
         */
        public void setDatasourceManager(DatasourceManager m) {
            // nothing to do on a time drill source
            if (((m.getCurrentDatasource() instanceof TimeDrillRootDatasource)) || (m.getCurrentDatasource() instanceof TimeDrillChildDatasource)) {
                // do nothing
            } else {
                manager = (DefaultWorkDatasourceManager) m;
                String[] vars = manager.getDrillVariables();
                resetDataStructure();
                // jetzt alle vars durchgehen und bereits gedrillte aus den Drilldaten herausnehmen
                for (int i = 1; i < vars.length; i++) {
                    OrderedListElement elem = (OrderedListElement) drillData.get(vars[i]);
                    if (elem != null) {
                        drillData.remove(vars[i]);
                        drilledData.put(vars[i], elem);
                        drillSelection.add(vars[i]);
                    }
                }
            }
        }
    }

    /**
     * Wires the pane: creates the magic-drill state, registers itself and both tables with
     * WorkTableModelManager, configures the tables, builds the header text and scroll pane,
     * installs columns and listeners, and shows or hides itself depending on silent. The manager
     * must be a WorkDatasourceManagerBundle whose actual manager is a
     * DefaultWorkDatasourceManager, since both casts happen here and in setupLabel.
     */
    public ColoredTablePane(WorkDatasourceManager sourceManager, boolean silent, JFrame frame) {
        super();
        m_sourceManager = sourceManager;
        m_frame = frame;
        magicDrillPopupMenu = new MagicDrillPopupMenu(((WorkDatasourceManagerBundle) m_sourceManager).getActualManager());
        // provide the ColoredTablePane instance for the WorkTableModelmanager
        WorkTableModelManager.getInstance().setColoredTablePane(this);
        // Both tables are created on the manager's models and handed back to it; the renderers and
        // listeners below reach them through WorkTableModelManager rather than through these
        // locals.
        JTable cTab = new JTable(WorkTableModelManager.getInstance().getColoredTableModel());
        JTable rTab = new JTable(WorkTableModelManager.getInstance().getRowHeaderTableModel());
        WorkTableModelManager.getInstance().setColoredTable(cTab);
        WorkTableModelManager.getInstance().setRowHeaderTable(rTab);
        // listener for dragging a column
        WorkTableModelManager.getInstance().getColoredTable().getTableHeader().addMouseListener(new MouseAdapter() {

            int fromColumn;

            Point picPoint;

            // Records where a header drag starts; the view column under the press is the source of
            // a possible move.
            public void mousePressed(MouseEvent e) {
                if (!mouseListenersActive) {
                    e.consume();
                    return;
                }
                picPoint = e.getPoint();
                fromColumn = WorkTableModelManager.getInstance().getColoredTable().columnAtPoint(picPoint);
            }

            public void mouseReleased(MouseEvent e) {
                if (!mouseListenersActive) {
                    e.consume();
                    return;
                }
                if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
                    int to = WorkTableModelManager.getInstance().getColoredTable().columnAtPoint(e.getPoint());
                    // if the column is dragged over the edge and stopped there we have to move it to the edge of the table
                    if (to < 0) {
                        // Releasing outside any column gives -1; the move then goes to the first
                        // column if the pointer ended left of the press point and to the last
                        // column otherwise. Example: with 8 columns, a drag to the right ending
                        // past the table targets column 7.
                        if (e.getPoint().getX() < picPoint.getX()) {
                            to = 0;
                        } else {
                            to = WorkTableModelManager.getInstance().getColoredTable().getColumnCount() - 1;
                        }
                    }
                    if (fromColumn != to) {						// because a click would processed as a move too..
                        try {
                            // The move is delegated to the variable pane with view column indices;
                            // exceptions are printed and otherwise ignored.
                            BilddefinitionPane.getInstance().getTabPanel().getVarPane().moveColumn(fromColumn, to);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
        // Auto-resize is off because setupCols sets each column's preferred width itself; wide
        // tables then scroll sideways in the scroll pane.
        WorkTableModelManager.getInstance().getColoredTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        WorkTableModelManager.getInstance().getRowHeaderTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Keeps JTable from rebuilding default columns, without the custom renderers, when a model
        // is set or its structure changes; setupCols installs the column models itself.
        WorkTableModelManager.getInstance().getColoredTable().setAutoCreateColumnsFromModel(false);
        WorkTableModelManager.getInstance().getRowHeaderTable().setAutoCreateColumnsFromModel(false);
        // Selection is disabled on both tables; clicks here drive drilling and popups, and the
        // searched row is marked by the renderers rather than by selection.
        WorkTableModelManager.getInstance().getColoredTable().setColumnSelectionAllowed(false);
        WorkTableModelManager.getInstance().getRowHeaderTable().setColumnSelectionAllowed(false);
        WorkTableModelManager.getInstance().getColoredTable().setRowSelectionAllowed(false);
        WorkTableModelManager.getInstance().getRowHeaderTable().setRowSelectionAllowed(false);
        WorkTableModelManager.getInstance().getColoredTable().setCellSelectionEnabled(false);
        WorkTableModelManager.getInstance().getRowHeaderTable().setCellSelectionEnabled(false);
        // Damit die RowHeader-Spalte nicht verschoben werden kann
        WorkTableModelManager.getInstance().getRowHeaderTable().getTableHeader().setReorderingAllowed(false);
        String text = "";
        _lineSeparator = System.getProperty("line.separator", "\n");
        // Captions come from DibEisa.m_TextSys keyed by the German text; when the map or the key
        // is missing, the key itself is used and the miss is logged. The same pattern recurs for
        // every caption below.
        if ((DibEisa.m_TextSys == null) || ((text = (String) DibEisa.m_TextSys.get("Drill")) == null)) {
            System.out.println("Schluessel \"Drill\" nicht gefunden");
            text = "Drill";
        }
        // The provisional header holds only the drill caption until setupLabel replaces it at the
        // end of the constructor.
        drillPfad = " " + text + ":";
        String header = drillPfad;
        String prop = DibEisa.getResource().getProperties().getProperty("showChoiceInHeader");
        if ((prop == null) || prop.trim().equals("0")) {
            showChoiceInHeader = false;
        } else {
            showChoiceInHeader = true;
        }
        auswahl = new StringBuffer(" Auswahl > ");
        if (showChoiceInHeader) {
            TableEntry[] userSelection = BilddefinitionPane.getInstance().getUserSelection();
            ArrayList sortedUserSelection = new ArrayList<TableEntry>(Arrays.<TableEntry>asList(userSelection));
            // The choices are sorted with ChoiceElementComparator before grouping; the grouping
            // below compares each element only with the base of the current group, so it depends
            // on that order.
            Collections.sort(sortedUserSelection, ChoiceElementComparator.getInstance());
            StringBuffer strBuf = new StringBuffer();
            String currentBase = null;
            for (Iterator userSelIter = sortedUserSelection.iterator(); userSelIter.hasNext();) {
                ChoiceElement choiceElement = (ChoiceElement) userSelIter.next();
                // A new group opens whenever the element's file name differs from the stored base
                // file name: '; ' separates groups, the base label and ': ' open one, and ', '
                // separates choices inside it. Example: North and South of a base labelled Region,
                // then Cars of a base labelled Product, give 'Region: North, South; Product: Cars'
                // when each element's file name equals its base's.
                if (!choiceElement.getFileName().equals(currentBase)) {
                    if (currentBase != null) {
                        strBuf.append("; ");
                    }
                    currentBase = choiceElement.getBase().getFileName();
                    strBuf.append(choiceElement.getBase().getLabel());
                    strBuf.append(": ");
                } else {
                    strBuf.append(", ");
                }
                strBuf.append(choiceElement.getLabel());
            }
            auswahl.append(strBuf.toString());
            auswahl.append("\n");
            // The choice line ends with a newline, so the drill caption follows on its own line.
            header = auswahl.toString() + drillPfad;
        }
        drillLabel = new JTextArea();
        drillLabel.setEditable(false);
        drillLabel.setLineWrap(true);
        drillLabel.setBackground(Color.lightGray);
        drillLabel.setText(header + _lineSeparator);
        // The header area is visible only when the description has a title, though setupLabel
        // keeps updating its text.
        drillLabel.setVisible(DescriptController.getInstance().getCurrentDescript().hasTitle());
        // add the label to this panel
        setLayout(new BorderLayout());
        add(drillLabel, BorderLayout.NORTH);
        // The row-header table sits in the scroll pane's row header view and its header in the
        // upper-left corner, so labels scroll vertically with the data and stay in place when
        // scrolling sideways.
        sp = new JScrollPane(WorkTableModelManager.getInstance().getColoredTable());
        JPanel rowHeaderPanel = new JPanel(new GridLayout(1, 1, 0, 0));
        WorkTableModelManager.getInstance().getRowHeaderTable().setBackground(Color.lightGray);
        rowHeaderPanel.add(WorkTableModelManager.getInstance().getRowHeaderTable());
        sp.setRowHeaderView(rowHeaderPanel);
        sp.setCorner(JScrollPane.UPPER_LEFT_CORNER, WorkTableModelManager.getInstance().getRowHeaderTable().getTableHeader());
        // and finally we have to add the table to complete the tablepanel
        add(sp, BorderLayout.CENTER);
        // setupCols must run before the grouped header is built, because GroupableTableHeader
        // receives the column model that setupCols installs.
        setupCols();
        if (DescriptController.getInstance().getCurrentDescript().hasColumnGroups()) {
            ColGroup rootColGroup = DescriptController.getInstance().getCurrentDescript().getRootColGroup();
            cTab.setTableHeader(new GroupableTableHeader(rootColGroup, cTab.getColumnModel()));
        }
        // listener, to catch the drill up action for the rowheader
        WorkTableModelManager.getInstance().getRowHeaderTable().getTableHeader().addMouseListener(new MouseAdapter() {

            // Right-click on the row-header column header requests one drill level up, subject to
            // isValidDrillUp; clicks while listeners are disabled are consumed.
            public void mousePressed(MouseEvent e) {
                if (!mouseListenersActive) {
                    e.consume();
                    return;
                }
                // Column 0 is the sole row-header column; any other result, such as -1 outside it,
                // is ignored.
                if (WorkTableModelManager.getInstance().getRowHeaderTable().columnAtPoint(e.getPoint()) != 0) {
                    return;
                }
                // Rechte Maustaste
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
                    if (!isValidDrillUp()) {
                        return;
                    }
                    if (DescriptController.getInstance().getCurrentDescript().isMagicDrill()) {
                        if (((WorkDatasource) m_sourceManager.getCurrentDatasource() instanceof TimeDrillRootDatasource)) {
                            // nothing happens
                        } else if (((WorkDatasource) m_sourceManager.getCurrentDatasource() instanceof TimeDrillChildDatasource)) {
                            // on timedrill we don't support going up automatically
                        }
                    }
                    fireDrillUp();
                }
            }
        });
        // registriere DrillListener fuer ColoredTablePane
        addDrillListener(m_sourceManager);
        // The header popup offers upward, initial and downward sorting in that order, handled by
        // the same action classes as the cell popup.
        if ((DibEisa.m_TextSys == null) || ((text = (String) DibEisa.m_TextSys.get("Aufwärts sortieren")) == null)) {
            System.out.println("Schluessel \"Aufwärts sortieren\" nicht gefunden");
            text = "Aufwärts sortieren";
        }
        JMenuItem sortUpIt = new JMenuItem(text);
        sortUpIt.addActionListener(new ActionSortUpListener());
        popupHeader.add(sortUpIt);
        if ((DibEisa.m_TextSys == null) || ((text = (String) DibEisa.m_TextSys.get("Anfangssortierung")) == null)) {
            System.out.println("Schluessel \"Anfangssortierung\" nicht gefunden");
            text = "Anfangssortierung";
        }
        JMenuItem sortBeginIt = new JMenuItem(text);
        sortBeginIt.addActionListener(new ActionSortBeginListener());
        popupHeader.add(sortBeginIt);
        if ((DibEisa.m_TextSys == null) || ((text = (String) DibEisa.m_TextSys.get("Abwärts sortieren")) == null)) {
            System.out.println("Schluessel \"Abwärts sortieren\" nicht gefunden");
            text = "Abwärts sortieren";
        }
        JMenuItem sortDownIt = new JMenuItem(text);
        sortDownIt.addActionListener(new ActionSortDownListener());
        popupHeader.add(sortDownIt);
        // Option Spaltenhilfe einfügen
        if (DibEisa.getResource().getProperties().getProperty("columnHelp") != null
                && DibEisa.getResource().getProperties().getProperty("columnHelp").equalsIgnoreCase("1")) {

            // Column help is added only when the 'columnHelp' property equals '1' ignoring case,
            // behind a separator.
            if ((DibEisa.m_TextSys == null) || ((text = (String) DibEisa.m_TextSys.get("Hilfe zu dieser Spalte")) == null)) {
                System.out.println("Schluessel \"Hilfe zu dieser Spalte\" nicht gefunden");
                text = "Hilfe zu dieser Spalte";
            }
            JMenuItem helpFromPopup = new JMenuItem(text);
            helpFromPopup.addActionListener(new HelpFromPopupActionListener());
            popupHeader.addSeparator();
            popupHeader.add(helpFromPopup);
        }

        // Data cells get the drill and sort popup, the data header the sort popup, and the
        // row-header table the left and right click drill handling.
        WorkTableModelManager.getInstance().getColoredTable().addMouseListener(new PopupListener());
        WorkTableModelManager.getInstance().getColoredTable().getTableHeader().addMouseListener(new PopupHeaderListener());
        // As a font listener the pane gets fontChanged calls, which rebuild the columns so sizes
        // follow the new font.
        FontController.getInstance().registerFontListener(this);

        JTable rhTab = WorkTableModelManager.getInstance().getRowHeaderTable();
        rhTab.addMouseListener((new DrillPopupListener()));

        // if we want no table we make now invisible, otherwise afterwards there were
        // flickering effects sometimes
        if (silent) {
            // tableIsVisible records the hidden state so dataChanged can show the pane once data
            // arrives; the cursor is cleared only for a visible pane.
            tableIsVisible = false;
            setVisible(false);
        } else {
            tableIsVisible = true;
            m_frame.setCursor(null);
            setVisible(true);
        }
        String alignment = DibEisa.getResource().getProperties().getProperty("fieldAlignmentEnabled");
        // Field alignment is enabled only by the value '1' after trimming.
        fieldAlignment = (alignment != null) && alignment.trim().equals("1");
        // setupLabel replaces the provisional header text with the full drill path, period and
        // analysis variable lines.
        setupLabel();
    }

    /**
     * Decides whether the row at work-model index index may be drilled, showing an information
     * dialog for each refusal: a time-drill root always accepts, a time-drill child refuses, a
     * table at or beyond the maximum drill depth refuses, and a row whose upper-cased, trimmed
     * label the description excludes refuses.
     */
    protected boolean isValidDrillDown(int index) {
        // check if drill is allowed
        WorkTableModelManager wtm = WorkTableModelManager.getInstance();
        String label = wtm.getRowLabel(index).toUpperCase().trim();
        WorkDatasource wds = (WorkDatasource) m_sourceManager.getCurrentDatasource();
        WorkTab tab = (WorkTab) wds.getTable();

        if (wds instanceof TimeDrillRootDatasource) {
            // nothing happens, we accept the action
            return true;
        } else if (wds instanceof TimeDrillChildDatasource) {
            // nothing happens, we do not accept the action
            JOptionPane.showMessageDialog(null,
                    DibEisa.getResource().getTextFromFile("Unterste Drillstufe des zeitlichen Drills erreicht", null),
                    DibEisa.getResource().getTextFromFile("message", null), JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (tab.getLevel() >= AppPanel.getInstance().getMaxDrillDepth()) {
            JOptionPane.showMessageDialog(null,
                    DibEisa.getResource().getTextFromFile("Keine weitere Drillstufe vorhanden.", null),
                    DibEisa.getResource().getTextFromFile("message", null), JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (DescriptController.getInstance().getCurrentDescript().isLabelExcluded(label)) {
            // modal popup - 'warning'
            String[] arr = {label};
            JOptionPane.showMessageDialog(null,
                    DibEisa.getResource().getTextFromFile("Keine weitere Drillstufe f\u00fcr die Zeile %% vorhanden!", arr),
                    DibEisa.getResource().getTextFromFile("message", null), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Wraps the sorter behind the colored table model with the work-model row index, the row's
     * displayed value, its drill element and the ordered drill definitions (null for non-magic
     * drills) into a DrillEvent.
     */
    protected void fireDrillDown(int index, String value, String name, DescriptTableEntry[] drills) {
        fireDrillEvent(new DrillEvent(((ColoredTableModel) WorkTableModelManager.getInstance().getColoredTable().getModel()).getModel(), index, value, name, drills));
    }

    /**
     * Drill up is refused on a time-drill root and at level 1 or below; a time-drill child may go
     * up.
     */
    protected boolean isValidDrillUp() {
        // check if drill is allowed
        WorkDatasource wds = (WorkDatasource) m_sourceManager.getCurrentDatasource();
        if (wds instanceof TimeDrillRootDatasource) {
            // nothing happens, we do not accept the action
            return false;
        } else if (1 >= ((WorkTab) wds.getTable()).getLevel()) {
            return false;
        }
        return true;
    }

    /**
     * returns true if we have enabled the mouse-listeners otherwise false
     */
    public static boolean areMouseListenersEnabled() {
        return mouseListenersActive;
    }

    /**
     * method for enabling and disabling the mouse listeners for this table pane
     */
    public static void setMouseListenersEnabled(boolean enabled) {
        mouseListenersActive = enabled;
        // Re-enabling resets the frame cursor only when called on the event dispatch thread; from
        // other threads just the flag changes.
        if (enabled && (m_frame != null) && SwingUtilities.isEventDispatchThread()) {
            m_frame.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Builds a DrillEvent from the sorter alone; fireDrillEvent sends it to drillUp only if this
     * event reports a negative child index.
     */
    protected void fireDrillUp() {
        fireDrillEvent(new DrillEvent(((ColoredTableModel) WorkTableModelManager.getInstance().
                getColoredTable().getModel()).getModel()));
    }

    /**
     * Before notifying, it removes the app buttons and disables the mouse listeners; dataChanged
     * or noDataFound re-enable the listeners, and noDataFound also shows the buttons again.
     */
    private void fireDrillEvent(DrillEvent e) {
        // remove all buttons after we dril up/down or sort - in both cases we have an invalid situation with invalid data in the buttons
        AppPanel.getInstance().removeButtons();
        // now disable the mouse listeners - there is no need for having it enabled
        setMouseListenersEnabled(false);
        // notify all registered drill listeners
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores class and listener pairs in one array, so the listener is in
        // slot k+1; each is cast to DrillListener, which is the class addDrillListener registers
        // under.
        for (int k = 0; k < listeners.length; k += 2) 		{
            // A negative child index selects drillUp, any other value drillDown.
            if (e.getChildIndex() < 0) {
                ((DrillListener) listeners[k + 1]).drillUp(e);
            } else {
                ((DrillListener) listeners[k + 1]).drillDown(e);
            }
        }
    }
    /**
     * Lazily resolved DrillListener class used as the key in listenerList; the first add or remove
     * fills it through classForName.
     */
    static Class drillListenerClass;

    public void addDrillListener(DrillListener listener) {
        listenerList.add((drillListenerClass == null ? drillListenerClass = classForName("de.pritanix.dibeisa.DrillListener") : drillListenerClass), listener);
    }

    public void removeDrillListener(DrillListener listener) {
        listenerList.remove((drillListenerClass == null ? drillListenerClass = classForName("de.pritanix.dibeisa.DrillListener") : drillListenerClass), listener);
    }

    /**
     * method for refreshing the table if the user has changed something in the variable selection
     */
    public void varSelectionChanged() {
        setupCols();
    }

    /**
     * method for refreshing the table if a sorting operation has been done
     * actually nearly doing the same thing as 'varSelectionChanged' but it seems more
     * logical to have different methods
     */
    public void sortingChanged() {
        setupCols();
    }

    /**
     * method for refreshing the table if the data has changed - this could happen if the user starts the calculation again
     */
    public void dataChanged() {
        // Called when new data is shown: makes a silently created pane visible, rebuilds label and
        // columns, resyncs the magic-drill state with the current manager and clears the cursor.
        // The finally block re-enables the mouse listeners even if a step throws, ending the lock
        // set by fireDrillEvent or a sort action.
        try {
            if (!tableIsVisible) {
                tableIsVisible = true;
                setVisible(true);
                revalidate();
                repaint();
            }
            setupLabel();
            setupCols();
            if (DescriptController.getInstance().getCurrentDescript().isMagicDrill()) {
                magicDrillPopupMenu.setDatasourceManager(((WorkDatasourceManagerBundle) m_sourceManager).getActualManager());
            }
            m_frame.setCursor(null);
        } finally {
            // necessary here to permit further interaction with the GUI
            setMouseListenersEnabled(true);
        }
    }

    /**
     * Rebuilds both tables from scratch: sets the models, creates a one-column model for the row
     * header and one column per model column for the data, then sizes widths, row height and
     * header height. Renderers must be installed before the size helpers run, because those
     * measure renderer components; all data columns share one cell renderer and one header
     * renderer instance.
     */
    private void setupCols() {
        Component comp = null;
        TableColumn tc = null;
        TableColumnModel tcm = null;
        RowHeaderCellRenderer rhcr = null;
        ColoredCellRenderer ccr = new ColoredCellRenderer();
        // Column-grouped descriptions use the centered text-field header, others the multi-line
        // text-area header.
        TableCellRenderer cthcr = (DescriptController.getInstance().getCurrentDescript().hasColumnGroups()) ? (TableCellRenderer) new GroupHeaderCellRenderer() : (TableCellRenderer) new ColoredTableHeaderCellRenderer();
        ColoredTableModel ctm = WorkTableModelManager.getInstance().getColoredTableModel();
        RowHeaderTableModel rhtm = WorkTableModelManager.getInstance().getRowHeaderTableModel();
        int cols = ctm.getColumnCount();
        WorkTableModelManager.getInstance().getColoredTable().setModel(ctm);
        WorkTableModelManager.getInstance().getRowHeaderTable().setModel(rhtm);
        // rowheader
        tcm = new DefaultTableColumnModel();
        rhcr = new RowHeaderCellRenderer();
        tc = new TableColumn(0);
        tc.setCellRenderer(rhcr);
        tc.setHeaderRenderer(new RowHeaderHeaderRenderer());
        // Identifier -1 marks the row-header column; data columns use their model index.
        tc.setIdentifier(new Integer(-1));
        tcm.addColumn(tc);
        // Each occurrence of the description's delimiter character becomes a line break; with '|'
        // as delimiter, 'Region|Total' shows on two lines.
        String headerText = m_sourceManager.getTitle().replace(
                DescriptController.getInstance().getCurrentDescript().getDelimiter(), '\n');
        tc.setHeaderValue(headerText);
        WorkTableModelManager.getInstance().getRowHeaderTable().setColumnModel(tcm);
        // columns
        tcm = new DefaultTableColumnModel();
        for (int c = 0; c < cols; c++) {
            tc = new TableColumn(c);
            tc.setIdentifier(new Integer(c));
            tcm.addColumn(tc);
            tc.setCellRenderer(ccr);
            tc.setHeaderRenderer(cthcr);
            headerText = ctm.getColumnName(c).replace(
                    DescriptController.getInstance().getCurrentDescript().getDelimiter(), '\n');
            tc.setHeaderValue(headerText);
        }
        WorkTableModelManager.getInstance().getColoredTable().setColumnModel(tcm);
        // set width of columns
        int rowHeaderWidth = getRowHeaderWidth();
        // The row-header width is the widest of its header and first labels plus 5 pixels, as
        // computed by getRowHeaderWidth.
        WorkTableModelManager.getInstance().getRowHeaderTable().getColumnModel().getColumn(0).setPreferredWidth(rowHeaderWidth);
        // The array is indexed by view column; the loop expects the new column model to have cols
        // columns.
        int[] columnWidth = getColumnWidth();
        for (int c = 0; c < cols; c++) {
            tc = WorkTableModelManager.getInstance().getColoredTable().getColumnModel().getColumn(c);
            tc.setPreferredWidth(columnWidth[c]);
        }
        // set height of rows
        int rowHeight = getRowHeight();
        // Both tables share one row height so each label stays level with its data row.
        WorkTableModelManager.getInstance().getColoredTable().setRowHeight(rowHeight);
        WorkTableModelManager.getInstance().getRowHeaderTable().setRowHeight(rowHeight);
        // Definition der Groesse der Headerzelle.
        int headerHeight = getHeaderHeight();
        // One size is forced on every header component: the row-header width and the tallest
        // header. Since all data columns share one header renderer instance, the loop resizes that
        // same component each time.
        Dimension d = new Dimension(rowHeaderWidth, headerHeight);
        tc = WorkTableModelManager.getInstance().getRowHeaderTable().getColumnModel().getColumn(0);
        comp = tc.getHeaderRenderer().getTableCellRendererComponent(WorkTableModelManager.getInstance().getRowHeaderTable(), tc.getHeaderValue(), false, false, 0, 0);
        ((JComponent) comp).setPreferredSize(d);
        for (int c = 0; c < cols; c++) {
            tc = WorkTableModelManager.getInstance().getColoredTable().getColumnModel().getColumn(c);
            comp = tc.getHeaderRenderer().getTableCellRendererComponent(WorkTableModelManager.getInstance().getColoredTable(), tc.getHeaderValue(), false, false, 0, c);
            ((JComponent) comp).setPreferredSize(d);
        }
    }

    /**
     * Measures the header and at most the first 50 row labels through the installed renderers and
     * adds 5 pixels. Example: header 70 px and widest label 112 px give 117; rows beyond 50 are
     * not measured.
     */
    private int getRowHeaderWidth() {
        Component comp = null;
        TableColumn tc = WorkTableModelManager.getInstance().getRowHeaderTable().getColumnModel().getColumn(0);
        RowHeaderTableModel rhtm = WorkTableModelManager.getInstance().getRowHeaderTableModel();
        int headerWidth = 0;
        comp = tc.getHeaderRenderer().getTableCellRendererComponent(WorkTableModelManager.getInstance().getRowHeaderTable(), tc.getHeaderValue(), false, false, 0, 0);
        headerWidth = Math.max(comp.getPreferredSize().width, headerWidth);
        int rows = rhtm.getRowCount();
        if (rows > 50) {
            rows = 50;
        }
        for (int r = 0; r < rows; r++) {
            comp = tc.getCellRenderer().getTableCellRendererComponent(WorkTableModelManager.getInstance().getRowHeaderTable(), rhtm.getValueAt(r, 0), false, false, r, 0);
            headerWidth = Math.max(comp.getPreferredSize().width, headerWidth);
        }
        return headerWidth + 5;
    }

    /**
     * Tallest preferred height among the row-header header and every data column header, plus 5
     * pixels; multi-line headers make the text-area renderer taller. Example: headers of 16 and 32
     * px give 37.
     */
    private int getHeaderHeight() {
        Component comp = null;
        TableColumn tc = null;
        ColoredTableModel ctm = WorkTableModelManager.getInstance().getColoredTableModel();
        int headerHeight = 0;
        // RowHeader der RowHeaderTable
        tc = WorkTableModelManager.getInstance().getRowHeaderTable().getColumnModel().getColumn(0);
        comp = tc.getHeaderRenderer().getTableCellRendererComponent(WorkTableModelManager.getInstance().getRowHeaderTable(), tc.getHeaderValue(), false, false, 0, 0);
        headerHeight = Math.max(comp.getPreferredSize().height, headerHeight);
        // ColonHeader der ColoredTable
        int cols = ctm.getColumnCount();
        for (int c = 0; c < cols; c++) {
            tc = WorkTableModelManager.getInstance().getColoredTable().getColumnModel().getColumn(c);
            comp = tc.getHeaderRenderer().getTableCellRendererComponent(WorkTableModelManager.getInstance().getColoredTable(), tc.getHeaderValue(), false, false, 0, c);
            headerHeight = Math.max(comp.getPreferredSize().height, headerHeight);
        }
        return headerHeight + 5;
    }

    /**
     * Per-column width: the larger of the header and the first 50 cells (all rows if fewer), plus
     * 5 pixels. Example: header 80 px and widest sampled cell 95 px give 100.
     */
    private int[] getColumnWidth() {
        Component comp = null;
        TableColumn tc = null;
        ColoredTableModel ctm = WorkTableModelManager.getInstance().getColoredTableModel();
        // The array size comes from the table's column count and the loop bound from its column
        // model; both reflect the model just installed by setupCols.
        int[] width = new int[WorkTableModelManager.getInstance().getColoredTable().getColumnCount()];
        int cols = WorkTableModelManager.getInstance().getColoredTable().getColumnModel().getColumnCount();
        int rows = ctm.getRowCount();
        if (rows > 50) {
            rows = 50;
        }
        // Spaltenbreiten aus Header und den ersten Zeilen
        for (int c = 0; c < cols; c++) {
            int rowWidth = 0;
            tc = WorkTableModelManager.getInstance().getColoredTable().getColumnModel().getColumn(c);
            comp = tc.getHeaderRenderer().getTableCellRendererComponent(WorkTableModelManager.getInstance().getColoredTable(), tc.getHeaderValue(), false, false, 0, c);
            rowWidth = Math.max(comp.getPreferredSize().width, rowWidth);
            for (int r = 0; r < rows; r++) {
                comp = tc.getCellRenderer().getTableCellRendererComponent(WorkTableModelManager.getInstance().getColoredTable(), ctm.getValueAt(r, c), false, false, r, c);
                rowWidth = Math.max(comp.getPreferredSize().width, rowWidth);
            }
            width[c] = rowWidth + 5;
        }
        return width;
    }

    /**
     * Tallest preferred height among the first 50 row labels and data cells, plus 5 pixels. The
     * row count comes from the colored model and is also used for the row-header model, so the
     * loop expects both to have as many rows.
     */
    private int getRowHeight() {
        Component comp = null;
        TableColumn tc = null;
        ColoredTableModel ctm = WorkTableModelManager.getInstance().getColoredTableModel();
        RowHeaderTableModel rhtm = WorkTableModelManager.getInstance().getRowHeaderTableModel();
        int rowHeight = 0;
        int cols = ctm.getColumnCount();
        int rows = ctm.getRowCount();
        if (rows > 50) {
            rows = 50;
        }
        // RowHeaderColumn der RowHeaderTable
        tc = WorkTableModelManager.getInstance().getRowHeaderTable().getColumnModel().getColumn(0);
        for (int r = 0; r < rows; r++) {
            comp = tc.getCellRenderer().getTableCellRendererComponent(WorkTableModelManager.getInstance().getRowHeaderTable(), rhtm.getValueAt(r, 0), false, false, r, 0);
            rowHeight = Math.max(comp.getPreferredSize().height, rowHeight);
        }
        // Columns der ColoredTable
        try {
            // An exception while measuring data cells is printed, and the height found so far is
            // used.
            for (int c = 0; c < cols; c++) {
                tc = WorkTableModelManager.getInstance().getColoredTable().getColumnModel().getColumn(c);
                for (int r = 0; r < rows; r++) {
                    comp = tc.getCellRenderer().getTableCellRendererComponent(WorkTableModelManager.getInstance().getColoredTable(), ctm.getValueAt(r, c), false, false, r, c);
                    rowHeight = Math.max(comp.getPreferredSize().height, rowHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowHeight + 5;
    }

    /**
     * Static access to the current drill path text; returns the same value as getDrillPfad.
     */
    public static final String getDrillLabel() {
        return drillPfad;
    }

    /**
     * sets the cursor for the component which contains this table
     */
    public void setCurs(Cursor cursor) {
        // Sets the cursor on the root component that contains this pane and logs the call with the
        // thread and component class.
        SwingUtilities.getRoot(this).setCursor(cursor);
        System.out.println("CTP setCurs >>> " + SwingUtilities.isEventDispatchThread() +
                " comp " + SwingUtilities.getRoot(this).getClass() + " cursor " + cursor.getName());
    }

    /**
     * Remembers the view row for the renderers, scrolls its first cell into view and repaints both
     * tables so the highlight appears in data and labels.
     */
    public void scrollRowToVisible(int row) {
        searchedRow = row;
        Rectangle rect = WorkTableModelManager.getInstance().getColoredTable().getCellRect(row, 0, true);
        WorkTableModelManager.getInstance().getColoredTable().scrollRectToVisible(rect);
        WorkTableModelManager.getInstance().getColoredTable().repaint();
        WorkTableModelManager.getInstance().getRowHeaderTable().repaint();
    }

    public void resetSearchedRow() {
        // -1 matches no row, so the highlight disappears on the repaint.
        searchedRow = -1;
        WorkTableModelManager.getInstance().getColoredTable().repaint();
        WorkTableModelManager.getInstance().getRowHeaderTable().repaint();
    }

    /**
     * Opens the help page '<varname>.htm' for the column under the last popup point, mapping the
     * column from view to model before reading its variable name. A MalformedURLException from
     * Help is printed and reported in a dialog.
     */
    class HelpFromPopupActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            int column = WorkTableModelManager.getInstance().getColoredTable().columnAtPoint(mousePoint);
            column = WorkTableModelManager.getInstance().getColoredTable().convertColumnIndexToModel(column);
            String varname = ((ColoredTableModel) WorkTableModelManager.getInstance().getColoredTable().getModel()).getColumnVarName(column);
            String fileName = varname.trim() + ".htm";
            try {
                Help.showHelp(fileName);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null,
                        DibEisa.getResource().getTextFromFile("Zu dieser Spalte konnte keine Hilfe gefunden werden", null),
                        DibEisa.getResource().getTextFromFile("error", null), JOptionPane.INFORMATION_MESSAGE);
            }

            m_frame.setCursor(null);
        }
    }

    /**
     * Sorts downward on the column under the popup point. The cursor switches to wait and mouse
     * listeners are disabled before the sort runs on a new thread, so the event thread returns at
     * once; SortPane is given mode 3 and the column name immediately, not after the sort finishes.
     */
    class ActionSortDownListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            setMouseListenersEnabled(false);

            Runnable runnable = new Runnable() {

                public void run() {
                    WorkTableModelManager.getInstance().sortFromPopup(
                            WorkTableModelManager.getInstance().getColoredTable(), false, mousePoint);
                }
            };
            new Thread(runnable).start();
            SortPane.getInstance().setSorting(3);
            int column = WorkTableModelManager.getInstance().getColoredTable().columnAtPoint(mousePoint);
            if (column >= 0) {
                column = WorkTableModelManager.getInstance().getColoredTable().convertColumnIndexToModel(column);
                String name = WorkTableModelManager.getInstance().getColoredTable().getModel().getColumnName(column);
                SortPane.getInstance().setColumn(name);
            }
        }
    }

    /**
     * Restores the initial sort order in the background and records mode 2 in SortPane, plus the
     * column name when the popup point lies on a column.
     */
    class ActionSortBeginListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            setMouseListenersEnabled(false);

            Runnable runnable = new Runnable() {

                public void run() {
                    WorkTableModelManager.getInstance().sortBeginFromPopup();
                }
            };
            new Thread(runnable).start();
            SortPane.getInstance().setSorting(2);
            int column = WorkTableModelManager.getInstance().getColoredTable().columnAtPoint(mousePoint);
            if (column >= 0) {
                column = WorkTableModelManager.getInstance().getColoredTable().convertColumnIndexToModel(column);
                String name = WorkTableModelManager.getInstance().getColoredTable().getModel().getColumnName(column);
                SortPane.getInstance().setColumn(name);
            }
        }
    }

    /**
     * Same flow as the downward sort, with ascending order and SortPane mode 1.
     */
    class ActionSortUpListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            setMouseListenersEnabled(false);

            Runnable runnable = new Runnable() {

                public void run() {
                    WorkTableModelManager.getInstance().sortFromPopup(
                            WorkTableModelManager.getInstance().getColoredTable(), true, mousePoint);
                }
            };
            new Thread(runnable).start();
            SortPane.getInstance().setSorting(1);
            int column = WorkTableModelManager.getInstance().getColoredTable().columnAtPoint(mousePoint);
            if (column >= 0) {
                column = WorkTableModelManager.getInstance().getColoredTable().convertColumnIndexToModel(column);
                String name = WorkTableModelManager.getInstance().getColoredTable().getModel().getColumnName(column);
                SortPane.getInstance().setColumn(name);
            }
        }
    }

    /**
     * Shows the header sort popup on the platform's popup trigger; both press and release are
     * checked because the trigger comes on press on some platforms and on release on others.
     */
    class PopupHeaderListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            if (!mouseListenersActive) {
                e.consume();
                return;
            }
            m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
            m_frame.setCursor(null);
        }

        public void mouseReleased(MouseEvent e) {
            if (!mouseListenersActive) {
                e.consume();
                return;
            }
            m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
            m_frame.setCursor(null);
        }

        /**
         * Storing the point lets the sort and help actions find the clicked column later.
         */
        private void showPopup(MouseEvent e) {
            mousePoint = e.getPoint();
            popupHeader.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Cell popup with drill up, drill down and the three sort entries; captions are resolved once
     * when the listener is created.
     */
    class PopupListener extends MouseAdapter {

        private String sDrillUp;
        private String sDrillDown;
        private String sSortUp;
        private String sSortDown;
        private String sSortBegin;

        public PopupListener() {
            if ((DibEisa.m_TextSys == null) || ((sDrillUp = (String) DibEisa.m_TextSys.get("Aufwärts drillen")) == null)) {
                System.out.println("Schluessel \"Aufwärts drillen\" nicht gefunden");
                sDrillUp = "Aufwärts drillen";
            }
            if ((DibEisa.m_TextSys == null) || ((sDrillDown = (String) DibEisa.m_TextSys.get("Abwärts drillen")) == null)) {
                System.out.println("Schluessel \"Abwärts drillen\" nicht gefunden");
                sDrillDown = "Abwärts drillen";
            }
            if ((DibEisa.m_TextSys == null) || ((sSortUp = (String) DibEisa.m_TextSys.get("Aufwärts sortieren")) == null)) {
                System.out.println("Schluessel \"Aufwärts sortieren\" nicht gefunden");
                sSortUp = "Aufwärts sortieren";
            }
            if ((DibEisa.m_TextSys == null) || ((sSortBegin = (String) DibEisa.m_TextSys.get("Anfangssortierung")) == null)) {
                System.out.println("Schluessel \"Anfangssortierung\" nicht gefunden");
                sSortBegin = "Anfangssortierung";
            }
            if ((DibEisa.m_TextSys == null) || ((sSortDown = (String) DibEisa.m_TextSys.get("Abwärts sortieren")) == null)) {
                System.out.println("Schluessel \"Abwärts sortieren\" nicht gefunden");
                sSortDown = "Abwärts sortieren";
            }
        }

        /**
         * Entry 0 is drill up and entry 1 drill down, either a magic-drill submenu or a plain
         * item; showPopup relies on these positions. Magic drills on a time-drill root fall back
         * to the plain item.
         */
        private JPopupMenu getPopupMenu() {
            JPopupMenu menu = new JPopupMenu();
            JMenuItem drillUpItem = new JMenuItem(sDrillUp);
            drillUpItem.addActionListener(new DrillUpActionListener());
            menu.add(drillUpItem);
            if (DescriptController.getInstance().getCurrentDescript().isMagicDrill() && !((WorkDatasource) m_sourceManager.getCurrentDatasource() instanceof TimeDrillRootDatasource)) {
                menu.add(magicDrillPopupMenu.getMenu(sDrillDown));
            } else {
                JMenuItem drillDownItem = new JMenuItem(sDrillDown);
                drillDownItem.addActionListener(new DrillDownActionListener());
                menu.add(drillDownItem);
            }
            menu.addSeparator();
            JMenuItem sortUpItem = new JMenuItem(sSortUp);
            sortUpItem.addActionListener(new ActionSortUpListener());
            menu.add(sortUpItem);
            JMenuItem sortBeginItem = new JMenuItem(sSortBegin);
            sortBeginItem.addActionListener(new ActionSortBeginListener());
            menu.add(sortBeginItem);
            JMenuItem sortDownItem = new JMenuItem(sSortDown);
            sortDownItem.addActionListener(new ActionSortDownListener());
            menu.add(sortDownItem);
            return menu;
        }

        public void mousePressed(MouseEvent e) {
            if (!mouseListenersActive) {
                e.consume();
                return;
            }
            m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
            m_frame.setCursor(null);
        }

        public void mouseReleased(MouseEvent e) {
            if (!mouseListenersActive) {
                e.consume();
                return;
            }
            m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
            m_frame.setCursor(null);
        }

        private void showPopup(MouseEvent e) {
            mousePoint = e.getPoint();
            JPopupMenu popup = getPopupMenu();
            int level = ((WorkTab) ((WorkDatasource) m_sourceManager.getCurrentDatasource()).getTable()).getLevel();
            // Drill up is disabled at level 1 and drill down at exactly the maximum depth; above
            // the maximum drill down stays enabled and isValidDrillDown refuses it.
            if (level == 1) {
                popup.getComponent(0).setEnabled(false);
            } else {
                popup.getComponent(0).setEnabled(true);
            }
            if (level == AppPanel.getInstance().getMaxDrillDepth()) {
                popup.getComponent(1).setEnabled(false);
            } else {
                popup.getComponent(1).setEnabled(true);
            }
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     *
     *Mouse-Listener für Drill-Funktionen
     */
    class DrillPopupListener extends MouseAdapter {

        /**
         * Row-header clicks: a left click drills down into the clicked row and a right click
         * drills one level up; clicks are consumed while the mouse listeners are disabled.
         */
        public void mousePressed(MouseEvent e) {

            if (!mouseListenersActive) {
                e.consume();
                return;
            }

            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
                mousePoint = e.getPoint();
                final JTable drTable = WorkTableModelManager.getInstance().getRowHeaderTable();
                final int idx = drTable.rowAtPoint(mousePoint);
                if (idx < 0) {
                    return;
                }
                final TableSorter ts = ((ColoredTableModel) WorkTableModelManager.getInstance().getColoredTable().getModel()).getModel();
                // The clicked view row is mapped through the sorter to the work-model row before
                // validation.
                if (!isValidDrillDown(ts.getFixedIndex(idx))) {
                    return;
                } else
                // when we have a magic-drill put here a popup-menu
                if (DescriptController.getInstance().getCurrentDescript().isMagicDrill()
                        && !((WorkDatasource) m_sourceManager.getCurrentDatasource() instanceof TimeDrillRootDatasource) && !((WorkDatasource) m_sourceManager.getCurrentDatasource() instanceof TimeDrillChildDatasource)) {

                    // first get the exact possition where the popup has to be shown because we don't have an ActionEvent
                    Point p = ((Component) e.getSource()).getLocationOnScreen();

                    // Magic drills outside time drills open the drill-variable menu at the click
                    // point instead of drilling at once; the placement uses the component's screen
                    // location plus the click offset.
                    int x = e.getX();
                    int y = e.getY();
                    // get hold on the menu which first has to determine its preferredSize
                    JPopupMenu menu = magicDrillPopupMenu.getPopupMenu();
                    // pack computes the preferred size used for the placement below.
                    menu.pack();

                    // now correct the position for the popup-menu if it would stand half out
                    // (the size is increased a little so that the menu isn't partially clipped)
                    int w = menu.getPreferredSize().width + 10;
                    // The menu is shifted so its padded size stays inside the frame size. Example:
                    // frame width 1000, table at screen x 600, click at x 300 and menu width 150
                    // give w = 160; 300 + 600 + 160 = 1060 > 1000, so x becomes 1000 - 600 - 160 =
                    // 240.
                    if (x + (int) p.getX() + w > DibEisa.getResource().getFrameSize().width) {
                        x = DibEisa.getResource().getFrameSize().width - (int) p.getX() - w;
                    }
                    int h = menu.getPreferredSize().height + 10;
                    if (y + (int) p.getY() + h > DibEisa.getResource().getFrameSize().height) {
                        y = DibEisa.getResource().getFrameSize().height - (int) p.getY() - h;
                    }
                    menu.show(e.getComponent(), x, y);
                } else {
                    // change the cursor because this action can sometimes take some time
                    WaitCursor.setWaitCursor(ColoredTablePane.this);
                    // Plain drills run on a new thread so the event thread stays free; the
                    // work-model index and row value are read from the sorter on that thread.
                    Thread t = new Thread() {
                        public void run() {

                            // recalculate index for WorkTableModel
                            int wtmIdx = ts.getFixedIndex(idx);
                            fireDrillDown(wtmIdx, ts.getValueAt(idx, 0).toString(),
                                    ((WorkTableModel) ts.getModel()).getRow(wtmIdx).getDrillElement(), null);
                        }
                    };
                    t.start();
                }
            }
            // Right click: after the validity check, a magic drill outside time drills first
            // removes the last drill variable from the magic state, then the drill-up event is
            // fired.
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
                // check if drill is allowed
                if (!isValidDrillUp()) {
                    return;
                }
                WaitCursor.setWaitCursor(ColoredTablePane.this);
                if (DescriptController.getInstance().getCurrentDescript().isMagicDrill()) {
                    if (((WorkDatasource) m_sourceManager.getCurrentDatasource() instanceof TimeDrillRootDatasource)) {
                        // nothing happens
                    } else if (((WorkDatasource) m_sourceManager.getCurrentDatasource() instanceof TimeDrillChildDatasource)) {
                        // on timedrill we don't support going up automatically
                    } else {
                        magicDrillPopupMenu.drillUp();
                    }
                }
                fireDrillUp();
            }
        }
    }

    class DrillUpActionListener implements ActionListener {

        /**
         * Drill up from the cell popup, with the same steps as the row-header right click.
         */
        public void actionPerformed(ActionEvent e) {

            WaitCursor.setWaitCursor(ColoredTablePane.this);

            // check if drill is allowed
            if (!isValidDrillUp()) {
                return;
            }

            if (DescriptController.getInstance().getCurrentDescript().isMagicDrill()) {
                if (((WorkDatasource) m_sourceManager.getCurrentDatasource() instanceof TimeDrillRootDatasource)) {
                    // nothing happens
                } else if (((WorkDatasource) m_sourceManager.getCurrentDatasource() instanceof TimeDrillChildDatasource)) {
                    // on timedrill we don't support going up automatically
                } else {
                    magicDrillPopupMenu.drillUp();
                }
            }
            fireDrillUp();
        }
    }

    class DrillDownActionListener implements ActionListener {

        /**
         * Handles drill-down picks from the plain menu item and from magic-drill menus. A
         * remembered magic popup is hidden first; the work runs on a new thread that finds the row
         * from mousePoint on the row-header table, which also fits cell clicks because both tables
         * share one row height.
         */
        public void actionPerformed(ActionEvent e) {
            if (DescriptController.getInstance().getCurrentDescript().isMagicDrill()) {
                JPopupMenu menu = magicDrillPopupMenu.getMenu();
                if (menu != null) {
                    menu.setVisible(false);
                }
            }
            WaitCursor.setWaitCursor(ColoredTablePane.this);
            Thread t = new Thread() {

                public void run() {
                    int idx = WorkTableModelManager.getInstance().getRowHeaderTable().rowAtPoint(mousePoint);
                    if (idx < 0) {
                        return;
                    }
                    final TableSorter ts = ((ColoredTableModel) WorkTableModelManager.getInstance().getColoredTable().getModel()).getModel();
                    if (!isValidDrillDown(ts.getFixedIndex(idx))) {
                        return;
                    }

                    // when we have a magic-drill
                    if (DescriptController.getInstance().getCurrentDescript().isMagicDrill()) {

                        if (!((WorkDatasource) m_sourceManager.getCurrentDatasource() instanceof TimeDrillRootDatasource) && !((WorkDatasource) m_sourceManager.getCurrentDatasource() instanceof TimeDrillChildDatasource)) {
                            // The picked menu item names the drill variable; it is moved to
                            // drilled before getDrills collects the full ordered list sent with
                            // the event.
                            magicDrillPopupMenu.drillDown((JMenuItem) e.getSource());

                            // recalculate index for WorkTableModel
                            int wtmIdx = ts.getFixedIndex(idx);
                            System.out.println(Thread.currentThread().getName() + " mark 1");
                            fireDrillDown(wtmIdx, ts.getValueAt(idx, 0).toString(), ((WorkTableModel) ts.getModel()).getRow(wtmIdx).getDrillElement(), magicDrillPopupMenu.getDrills());
                            System.out.println(Thread.currentThread().getName() + " mark end");
                        } else {
                            // recalculate index for WorkTableModel
                            int wtmIdx = ts.getFixedIndex(idx);
                            fireDrillDown(wtmIdx, ts.getValueAt(idx, 0).toString(), ((WorkTableModel) ts.getModel()).getRow(wtmIdx).getDrillElement(), null);
                        }
                    } else {
                        // recalculate index for WorkTableModel
                        int wtmIdx = ts.getFixedIndex(idx);
                        fireDrillDown(wtmIdx, ts.getValueAt(idx, 0).toString(), ((WorkTableModel) ts.getModel()).getRow(wtmIdx).getDrillElement(), null);
                    }
                    System.out.println(Thread.currentThread().getName() + " finished");
                }
            };
            t.start();
        }
    }

    /**
     * Font changes alter renderer sizes, so columns, rows and headers are measured again.
     */
    public void fontChanged() {
        setupCols();
    }

    /**
     * Called when a drill found no data: stops the wait cursor and, for magic drills, undoes the
     * last drill-variable step. The finally block re-enables the mouse listeners and restores the
     * buttons removed by fireDrillEvent.
     */
    public void noDataFound(NoDataFoundEvent e) {
        try {
            WaitCursor.stopWaitCursor(this);
            if (DescriptController.getInstance().getCurrentDescript().isMagicDrill()) {
                magicDrillPopupMenu.drillUp();
            }
        } finally {
            setMouseListenersEnabled(true);
            // the drill took the buttons away; the table stays, so they come back as after data
            AppPanel.getInstance().showButtons();
        }
    }

    /**
     * Rebuilds the header text from the optional choice line, a blank and the manager's drill
     * path, then adds a period line when a time is selected and an analysis-variable line when the
     * image definition is a cube. The same text becomes the report State description, and the data
     * table scrolls to the manager's drilled row.
     */
    public void setupLabel() {
        DefaultWorkDatasourceManager manager = (DefaultWorkDatasourceManager) ((WorkDatasourceManagerBundle) m_sourceManager).getActualManager();
        StringBuffer strBuf = new StringBuffer();
        if (showChoiceInHeader) {
            strBuf.append(auswahl.toString());
        }
        strBuf.append(" ");
        // Updates the static drillPfad returned by getDrillLabel and getDrillPfad.
        drillPfad = manager.getDrillPath();
        strBuf.append(drillPfad);
        WorkTableModelManager wtmManager = WorkTableModelManager.getInstance();
        String time = wtmManager.getSelectedTime();

        if (time != null) {
            String text = "";
            if ((DibEisa.m_TextSys == null) || ((text = (String) DibEisa.m_TextSys.get("Zeitraum")) == null)) {
                System.out.println("Schluessel \"Zeitraum\" nicht gefunden");
                text = "Zeitraum";
            }
            strBuf.append(_lineSeparator + " " + text + ": ");
            strBuf.append(time);
        }
        if (wtmManager.getBDef().isCube()) {
            String text = "";
            if ((DibEisa.m_TextSys == null) || ((text = (String) DibEisa.m_TextSys.get("Analysevariable")) == null)) {
                System.out.println("Schluessel \"Analysevariable\" nicht gefunden");
                text = "Analysevariable";
            }
            strBuf.append(_lineSeparator + " " + text + ": ");
            strBuf.append(wtmManager.getBDef().getLabel());
        }
        drillLabel.setBackground(Color.lightGray);
        drillLabel.setText(strBuf.toString());
        Rectangle rect = WorkTableModelManager.getInstance().getColoredTable().getCellRect(manager.getDrilledRow(), 0, true);
        WorkTableModelManager.getInstance().getColoredTable().scrollRectToVisible(rect);
        de.pritanix.dibeisa.report.State.getInstance().setDescription(strBuf.toString());
    }

    public static String getDrillPfad() {
        return drillPfad;
    }

    // looks up a class by its name
    static Class classForName(String className) {
        // Resolves a class by name; a missing class becomes a NoClassDefFoundError carrying the
        // ClassNotFoundException as its cause.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
