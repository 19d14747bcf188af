/*
 * Swing table model that shows the rows of the current work table: column 0 holds each row's
 * label, and each further column holds one variable selected in VariableController, read by its
 * variable name. On a datasource event, datasourceChanged looks up the WorkTreeBuilder singleton
 * on first use and refreshes the drill titles for drill events. changeTab then loads the event's
 * WorkTab, attaches the calculated variables and fires a column change synchronously on the event
 * dispatch thread. The newest instance is kept in a static field, and dispose clears it and
 * releases the work table. The row accessors need a datasource event to have arrived first.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;
import de.pritanix.dibeisa.dataprovider.WorkTab;
import de.pritanix.dibeisa.dataprovider.WorkTableEntry;
import de.pritanix.dibeisa.datasource.DatasourceEvent;
import de.pritanix.dibeisa.datasource.TimeDrillChildDatasource;
import de.pritanix.dibeisa.datasource.WorkDatasource;
import de.pritanix.dibeisa.datasource.WorkDatasourceEvent;
import de.pritanix.dibeisa.datasource.WorkDatasourceManager;

import java.sql.SQLException;
import java.util.EventListener;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

public class WorkTableModel extends AbstractTableModel implements TimeListener {

    private WorkTab workTab;
    /**
     * Set from outside through setSelectedTime and read only by getSelectedTime.
     */
    private TimeTableEntry m_selectedTime = null;
    private EventListenerList listenerList = new EventListenerList();
    private WorkTreeBuilder workTreeBuilder;
    /**
     * Each constructor call overwrites this, so getActualWorkTableModel returns the most recently
     * built model, or null after dispose.
     */
    private static WorkTableModel wtmInstance;
    /**
     * Computed again for each datasource event in changeTab and reported through drillIsSilent.
     */
    private boolean _silent;
    /**
     * Makes the WorkTreeBuilder lookup happen on the first datasource event instead of at
     * construction.
     */
    private boolean initialized = false;

    public WorkTableModel() throws SQLException {
        wtmInstance = this;
    }

    private void init() {
        workTreeBuilder = WorkTreeBuilder.getInstance();
        initialized = true;
    }

    /**
     * workTab is assigned before it is checked. A missing table, or one that carries a stored
     * exception, raises an SQLException that reuses that exception's message. Otherwise the table
     * is loaded.
     */
    private void initWorkTab(WorkDatasource source) throws SQLException {
        workTab = (WorkTab) source.getTable();

        if (workTab == null) {
            System.out.println("WORKTAB MISSING-----------------------------------------------------------------------------");
            throw new SQLException("WORKTAB MISSING");
        }

        if (workTab.getException() != null) {
            System.out.println("ERROR");
            throw new SQLException(workTab.
                                   getException().
                                   getMessage());
        }

        try {
            workTab.load();

        }
        catch (Exception e) {
            // load errors are ignored here
        }
    }

///********************************************
/// Variabeldatenmanagement
///********************************************

    public void fireColChanged() {
        // The structure change runs synchronously: directly when already on the event dispatch
        // thread, otherwise by blocking the caller in invokeAndWait. The columns are therefore
        // rebuilt before changeTab returns.
        Runnable runner = new Runnable() {
            public void run() {
                try {
                    fireTableStructureChanged();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            if (SwingUtilities.isEventDispatchThread()) {
                runner.run();
            }
            else {
                SwingUtilities.invokeAndWait(runner);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeTab(WorkDatasourceEvent e) {
        System.out.println("CHANGETAB CALLED");

        try {
            initWorkTab(e.getWorkDatasource());
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            // initWorkTab stores the table before validating it, so after a failure processing
            // goes on with that table unless it is null.
            if (workTab == null) return;
        }
        // The drill is silent when the event is neither a drill nor a single event, or when it is
        // a drill that is already consumed. For example, a consumed drill gives true, and a
        // non-drill single event gives false.
        _silent =
            (e.getDrillEvent() == null && !e.isSingleEvent()) ||
            (e.getDrillEvent() != null && e.getDrillEvent().isConsumed());
        // The calculated variables are attached before the column change is fired, so the rebuilt
        // columns can include them.
        workTab.setComputedColumns(VariableController.getInstance().
                                   getCalculatedVariables());

        fireColChanged();
    }

///********************************************
/// Tabellendatenmanagement
///********************************************

    public int getRowCount() {
        // Swing can ask for the row count before any datasource event. Returning 0 keeps the table
        // empty, and the printed trace shows the caller.
        if (workTab == null) {
            System.out.println("WORKTAB MISSING");
            new Exception().printStackTrace();
            return 0;
        }

        return workTab.getRowCount();
    }

    public int getColumnCount() {
        // One label column plus one column per selected variable. For example, 3 selected
        // variables give 4 columns.
        return VariableController.getInstance().getSelectedVariables().size() +
            1;
    }

    public List getVarList() {
        return VariableController.getInstance().getSelectedVariables();
    }

    public WorkTableEntry getRow(int row) {
        return workTab.getWorkTableEntry(row);
    }

    public Object getValueAt(int row, int column) {
        WorkTableEntry ce = getRow(row);

        if (ce != null) {
            if (column == 0) {
                return ce.getLabel();
            }
            else {
                List selectedVariables = VariableController.getInstance().
                    getSelectedVariables();
                // Column c maps to selected variable c-1, so column 2 returns the row's value for
                // the second selected variable's varname.
                return ce.getValue(((TableEntry) selectedVariables.get(column - 1)).
                                   getVarname());
            }
        }
        // A row index with no entry yields null for every column.
        return null;
    }

    public TableEntry getOrderingVar() {
        return workTab.getSortingVar();
    }

    public String getOrderingFormula() {
        return workTab.getSortingFormula();
    }

    public boolean isAscending() {
        return workTab.isAscending();
    }

///********************************************
/// Zeitdatenmanagement
///********************************************

    public void setSelectedTime(TimeTableEntry te) {
        m_selectedTime = te;
    }

    public String getSelectedTime() {
        if (m_selectedTime != null) {
            // While the current datasource is a TimeDrillChildDatasource, no time label is
            // reported, even if a time is selected.
            if (workTreeBuilder.
                getSourceManager().
                getCurrentDatasource() instanceof TimeDrillChildDatasource) {
                return null;
            }
            return m_selectedTime.getLabel();
        }
        else {
            return null;
        }
    }

    public List getTimeData() {
        return workTreeBuilder.getTimeElements();
    }

///********************************************
/// var handling
///********************************************

    public TableEntry getVar(int k) {
        return (TableEntry) VariableController.getInstance().
            getSelectedVariables().get(k);
    }

///********************************************
/// Eventhandling
///********************************************

    public String getRowLabel(int row) {
        // Uses the column-0 label, so the row must exist.
        return getValueAt(row, 0).toString();
    }

    public void datasourceChanged(DatasourceEvent e) {
        System.out.println(Thread.currentThread().getName() +
                           ": datasource changed");
        if (!initialized) {
            init();
        }

        // Unless keeping view settings on drill is enabled, every datasource change drops the
        // active filter.
        if (!DibEisa.getResource().isKeepViewSettingsOnDrillEnabled()) {
            AppPanel.getInstance().
                removeFilter();
        }

        WorkDatasourceManager manager = (WorkDatasourceManager) e.getSource();
        // The event is cast to WorkDatasourceEvent, so only that type may arrive here. Drill
        // events refresh titles and row colours before the table is swapped.
        if ( ( (WorkDatasourceEvent) e).getDrillEvent() != null) {
            workTreeBuilder.changeDescriptTab();

        }
        changeTab( (WorkDatasourceEvent) e);
    }

    public static WorkTableModel getActualWorkTableModel() {
        return wtmInstance;
    }

    public boolean drillIsSilent() {
        return _silent;
    }

    public List getVisibleRows() {
        System.out.println("DBG: GETVISIBLEROWS CALLED");
        return workTab.getWorkTableEntries();
    }

    public void dispose() {
        wtmInstance = null;
        // The listener class is resolved by name on first use and cached in the static field.
        // Every listener of that type is then removed from this model's own listener list.
        EventListener[] listeners = listenerList.getListeners(
            accessibilityListenerClass == null ?
            (accessibilityListenerClass = loadClass(
                "de.pritanix.dibeisa.datasource.AccessibilityListener")) :
            accessibilityListenerClass);
        for (int k = 0; k < listeners.length; k++) {
            listenerList.remove(accessibilityListenerClass == null ?
                                (accessibilityListenerClass = loadClass(
                "de.pritanix.dibeisa.datasource.AccessibilityListener")) :
                                accessibilityListenerClass, listeners[k]);
        }

        workTreeBuilder = null;

        if (workTab != null) {
            workTab.clear();
            workTab = null;
        }
    }
    static Class accessibilityListenerClass;

    /**
     * Turns a missing class into a NoClassDefFoundError that has the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
