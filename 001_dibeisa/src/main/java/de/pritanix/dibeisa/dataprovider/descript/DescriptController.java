/*
 * Process-wide holder of the current description table (DescriptTab), plus two caches keyed by
 * Datasource: one for description tables and one for reports of application state.
 * createInitialDescript must run before createNewDescript, because the latter reads the macro and
 * title from the current table and carries them into the new one. registerDescript and
 * restoreDescript save and later reinstate the current table for a datasource, and a restore
 * notifies the view pane. registerState and restoreState do the same for a report built from the
 * refreshed application state.
 */
package de.pritanix.dibeisa.dataprovider.descript;

import de.pritanix.dibeisa.AppPanel;
import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.DibeisaApplicationData;
import de.pritanix.dibeisa.ViewPane;
import de.pritanix.dibeisa.calc.SyntaxException;
import de.pritanix.dibeisa.datasource.Datasource;
import de.pritanix.dibeisa.report.Report;
import de.pritanix.dibeisa.report.ReportController;
import de.pritanix.dibeisa.report.State;
import de.pritanix.rmi.RMIException;
import de.pritanix.sql.LightResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class DescriptController {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DescriptController singleton = new DescriptController();

    private DescriptTab currentDescript;
    /**
     * Maps a Datasource to the DescriptTab that was current when registerDescript ran; a later
     * registration for the same key replaces it.
     */
    private Map cache = new HashMap();
    private Map statecache = new HashMap();

    private DescriptController() {
    }
    
    public static DescriptController getInstance() {
        return singleton;
    }
    public DescriptTab getCurrentDescript() {
        return currentDescript;
    }
    public void createInitialDescript(DibeisaApplicationData appData) throws RMIException, SQLException, IOException {
        currentDescript = new DescriptTab(appData);
        System.out.println("initial descript = " + currentDescript);
    }
    /**
     * Rebuilds the current table from a new result set while keeping the macro and title. The view
     * pane is told of the change only when it exists and the resource setting to keep view
     * settings on drill is off.
     */
    public void createNewDescript(LightResultSet rs) throws RMIException, SQLException, IOException, InterruptedException {
        String macro = currentDescript.getMacro();
        String title = currentDescript.getTitle();
        currentDescript = new DescriptTab(rs, macro, title);
        System.out.println("new descript = " + currentDescript);
        ViewPane viewPane = ViewPane.getInstance();
        if (viewPane != null && !DibEisa.getResource().isKeepViewSettingsOnDrillEnabled()) {
            viewPane.descriptChanged();
        }
    }
    /**
     * Refreshes the application state, snapshots it into a Report and stores that report under ds.
     * On a SyntaxException it prints the trace and returns null, and any report cached earlier for
     * ds stays in place.
     */
    public Report registerState(Datasource ds) {
        try {
            AppPanel.getInstance().refreshApplicationState(false);
            Report report = ReportController.getInstance().createReport(State.getInstance());
            statecache.put(ds, report);
            return report;
        } catch (SyntaxException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Returns null when no report was registered for ds.
     */
    public Report restoreState(Datasource ds) {
        return (Report)statecache.get(ds);
    }	
    public void registerDescript(Datasource ds) {
        System.out.println(Thread.currentThread().getName() + ": caching descript = " + currentDescript + "; key = " + ds);
        cache.put(ds, currentDescript);
    }
    /**
     * An unknown key only logs a warning and leaves the current table unchanged.
     */
    public void restoreDescript(Datasource ds) {
        DescriptTab descriptTab = (DescriptTab)cache.get(ds);
        if (descriptTab == null) {
            System.out.println("WARNING: description table could not be restored; key = " + ds);
        } else {
            currentDescript = descriptTab;
            System.out.println("restored descript = " + currentDescript + "; key = " + ds);
            ViewPane viewPane = ViewPane.getInstance();
            // viewPane might not exist yet
            if (viewPane != null) {
                viewPane.descriptChanged();
            }
        }
    }	
}
