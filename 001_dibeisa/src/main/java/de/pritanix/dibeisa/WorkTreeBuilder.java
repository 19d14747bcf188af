/*
 * Builds the tree of work datasources for one drill selection and keeps the builder as a
 * singleton. The constructor resolves the current descript's drill levels. init runs the current
 * macro's formatting and builds a WorkTab for the initial time entry, or with no time when the
 * descript has none. It resets the variable controller from that table's metadata and wraps the
 * table in a manager bundle. It then adds one more manager for each other time entry and finally
 * performs the first drill. Most accessors read the static sourceManager, so init must run first.
 * changeDescriptTab refreshes titles, row colours and drill formats after a descript change.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.calc.Filter;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.TimeTab;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;
import de.pritanix.dibeisa.dataprovider.WorkTab;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.datasource.DefaultWorkDatasourceManager;
import de.pritanix.dibeisa.datasource.WorkDatasource;
import de.pritanix.dibeisa.datasource.WorkDatasourceManager;
import de.pritanix.dibeisa.datasource.WorkDatasourceManagerBundle;
import de.pritanix.rmi.RMIException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WorkTreeBuilder {
    /**
     * Kept so that changeDescriptTab can recompute the titles for the same selection.
     */
    private final TableEntry[] drillSelection;
    /**
     * An unmodifiable list of TableEntry drill levels. getTitles and getDrillNames map it by
     * index, so their two arrays line up entry for entry.
     */
    private List titles;
    private WorkDatasource base;
    private TimeTab timeTab = null;
    /**
     * Shared statically and replaced by every init call.
     */
    public static WorkDatasourceManagerBundle sourceManager = null;
    private static RowColorFactory rowColors = null;
    private static WorkTreeBuilder _instance;
    /**
     * 0 when no initial time is given, and left at 0 when the descript has no time.
     */
    private int initialTimeIndex;

    public WorkTreeBuilder(final TableEntry[] drillSelection)
    throws SQLException, RMIException {
        _instance = this;

        this.drillSelection = drillSelection;
        titles = Collections.unmodifiableList(DescriptController.getInstance()
                .getCurrentDescript().getDrillLevels(drillSelection));
    }

    public void init(final List drillEvents, final TimeTableEntry initialTime,
            final Filter filter) throws SQLException, RMIException,
            IOException {

        // A macro failure is printed together with the format and rethrown, which stops init
        // before any table is built.
        try {
            CalledMacros.getActualMacro().formatIfNecessary();

            System.out.println("Makro ausgeführt:");
            System.out.println(CalledMacros.getActualMacro().getFormat());
        } catch (final RMIException e) {
            System.out.println("Fehler <" + e.getMessage()
                    + "> beim Aufruf des Makros");
            System.out.println(CalledMacros.getActualMacro().getFormat());
            throw e;
        }
        TimeTableEntry time = null;

        if (DescriptController.getInstance().getCurrentDescript().getTime() != null) {
            timeTab = new TimeTab(new TimeSelectStmt());
            // Without an initialTime, the entry at index 0 is used.
            initialTimeIndex = initialTime == null ? 0 : timeTab
            .getIndex(initialTime);
            time = (TimeTableEntry) timeTab.getEntry(initialTimeIndex);
        }
        rowColors = new RowColorFactory();

        // created without vars first to read the metadata
        final WorkSelectStmt stmt = new WorkSelectStmt(Collections.EMPTY_LIST,
                time);
        final WorkTab tbase = new WorkTab(stmt);
        // The metadata of the statement without variables determines the work variables. The
        // statement is then replaced by one that selects those variables for the same time.
        tbase.setStmt(new WorkSelectStmt(DescriptController.getInstance()
                .getCurrentDescript().getWorkVariables(tbase.getMetaData()),
                time));

        base = new WorkDatasource(tbase);
        // The controller is reset from the metadata of the table that the datasource actually
        // holds.
        VariableController.getInstance().reset(
                DescriptController.getInstance().getCurrentDescript()
                .getWorkVariables(base.getTable().getMetaData()));

        final DefaultWorkDatasourceManager manager = new DefaultWorkDatasourceManager(
                base, getTitles(), getDrillNames());
        sourceManager = new WorkDatasourceManagerBundle(manager, drillEvents,
                base);
        DescriptController.getInstance().registerDescript(
                manager.getCurrentDatasource());

        // Adds one manager for every time entry except the initial one. For example, with 4
        // entries and initialTimeIndex 1, managers are added for 0, 2 and 3, each with the same
        // two-step statement setup.
        if (time != null) {
            for (int k = 0; k < timeTab.getSize(); k++) {
                if (k == initialTimeIndex) {
                    continue;
                }
                final TimeTableEntry entry = (TimeTableEntry) timeTab
                .getEntry(k);
                final WorkSelectStmt nstmt = new WorkSelectStmt(
                        Collections.EMPTY_LIST, entry);
                final WorkTab nbase = new WorkTab(nstmt);
                nbase.setStmt(new WorkSelectStmt(DescriptController
                        .getInstance().getCurrentDescript()
                        .getWorkVariables(nbase.getMetaData()), entry));
                sourceManager
                .addDatasourceManager(new DefaultWorkDatasourceManager(
                        new WorkDatasource(nbase), getTitles(),
                        getDrillNames()));

            }
        }
        // The first drill runs only after all time managers are in the bundle.
        sourceManager.firstDrill();
        DescriptController.getInstance().getCurrentDescript()
        .readDrillFormats();
    }

    public static RowColorFactory getRowColorFactory() {
        return rowColors;
    }

    public WorkDatasource getBaseDatasource() {
        return base;
    }

    public WorkDatasourceManager getSourceManager() {
        return sourceManager;
    }

    public void dispose() {
        if (sourceManager != null) {
            sourceManager.deactivate();
        }
    }

    public String[] getTitles() {
        final String[] ret = new String[titles.size()];

        for (int k = 0; k < ret.length; k++) {
            ret[k] = ((TableEntry) titles.get(k)).getLabel().toString();
        }
        return ret;
    }

    public WorkTab getWorkTab() {
        // Reads the bundle's current datasource, so the result follows drills. It needs init to
        // have set sourceManager.
        return (WorkTab) ((WorkDatasource) sourceManager.getCurrentDatasource())
        .getTable();
    }

    public List getTimeElements() {
        // Returns null when the descript has no time. Otherwise returns a fresh list in the time
        // table's iteration order.
        if (timeTab == null) {
            return null;
        }

        final List ret = new ArrayList();
        final Iterator entries = timeTab.iterator();

        while (entries.hasNext()) {
            final TableEntry entry = (TableEntry) entries.next();

            ret.add(entry);
        }
        return ret;
    }

    public String[] getDrillNames() {
        final String[] ret = new String[titles.size()];

        for (int k = 0; k < ret.length; k++) {
            ret[k] = ((TableEntry) titles.get(k)).getVarname().toString();
        }
        return ret;
    }

    public int getInitialTimeIndex() {
        return initialTimeIndex;
    }

    public void changeDescriptTab() {
        System.out
        .println(Thread.currentThread().getName()
                + ": DESCRIPTION TABLE HAS CHANGED---------------------------------------------------------------------------------");

        // The titles are recomputed for the same drillSelection, and the row colours are replaced.
        // If reading the drill formats fails, the error is printed and the new titles and colours
        // stay in place.
        titles = Collections.unmodifiableList(DescriptController.getInstance()
                .getCurrentDescript().getDrillLevels(drillSelection));
        rowColors = new RowColorFactory();
        try {
            DescriptController.getInstance().getCurrentDescript()
            .readDrillFormats();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    }

    public static WorkTreeBuilder getInstance() {
        return _instance;
    }

}
