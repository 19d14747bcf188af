/*
 * A table of time intervals whose rows TimeTableEntryFactory builds from the current descript's
 * time varname and key name.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.dibeisa.TimeSelectStmt;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.rmi.RMIException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Timetab ist eine Tabelle welche Zeitintervalle enth\u00e4lt.
 */
public class TimeTab extends DefaultTable {

    public TimeTab(TimeSelectStmt select) throws IOException, SQLException, RMIException {
        super(select, new TimeTableEntryFactory(DescriptController.getInstance().getCurrentDescript().getTime().getVarname(), DescriptController.getInstance().getCurrentDescript().getTime().getKeyName()));
        // Loading in the constructor means a new TimeTab is either filled or its constructor
        // throws.
        load();
    }
}
