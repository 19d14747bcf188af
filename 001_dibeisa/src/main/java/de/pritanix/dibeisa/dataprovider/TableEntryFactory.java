/*
 * Builds one TableEntry from the result set's current row.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.sql.LightResultSet;

import java.sql.SQLException;

public interface TableEntryFactory {
    public TableEntry createElement(LightResultSet rs) throws SQLException;
}
