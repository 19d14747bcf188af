/*
 * Lets the parent factory read a row into a WorkTableEntry, then rebuilds it as a TimeTableEntry.
 * It uses the current descript's time type, with the entry's label as the time value and its drill
 * element as the key string.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.sql.LightResultSet;

import java.sql.SQLException;

public class TimeTableEntryFactory extends WorkTableEntryFactory {
    public TimeTableEntryFactory(String varname, String drillkey) {
        super(varname, drillkey);
    }

    public TableEntry createElement(LightResultSet rs) throws SQLException {
        // The cast requires the parent's createElement to return a WorkTableEntry; any other type
        // throws ClassCastException.
        WorkTableEntry entry = (WorkTableEntry) super.createElement(rs);
        return new TimeTableEntry(DescriptController.getInstance().getCurrentDescript().getTime(), entry.getLabel(), entry.getDrillElement());
    }
}
