/*
 * Makes one entry per result row from its VARNAME and LABEL columns, normalized by
 * DefaultTableEntry.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.sql.LightResultSet;

import java.sql.SQLException;

public class DefaultTableEntryFactory implements TableEntryFactory {
        public TableEntry createElement(LightResultSet rs) throws SQLException {
                return new DefaultTableEntry(rs.getString("VARNAME"), rs.getString("LABEL"));
        }

}
