/*
 * Storage for table entries: filled by init from a result set or a reader, then read by position
 * or iterator, and emptied by clear.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.sql.LightResultSet;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.Iterator;

public interface StorageManager {
    void clear();
    int getSize();
    TableEntry getEntry(int i) throws IOException;
    void init(LightResultSet rs, TableEntryFactory tableEntryFactory) throws SQLException, IOException;
    void init(Reader reader, WorkTableEntryFactory tableEntryFactory) throws SQLException, IOException;
    Iterator iterator();
}
