/*
 * Keeps every entry in memory in one ArrayList, filled from a result set through a factory. It
 * offers no swapping and no reader input.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.sql.LightResultSet;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoopStorageManager implements StorageManager {
    private final List data = new ArrayList();

    public void clear() {
        data.clear();
    }

    public int getSize() {
        return data.size();
    }

    /**
     * A pos outside 0 to getSize()-1 throws IndexOutOfBoundsException.
     */
    public TableEntry getEntry(int pos) throws IOException {
        return (TableEntry) data.get(pos);
    }

    /**
     * Appends without clearing, so calling init twice without clear() collects the rows of both
     * sets.
     */
    public void init(LightResultSet rs, TableEntryFactory factory) throws SQLException, IOException {
        while(rs.next()) {
            data.add(factory.createElement(rs));
        }
    }

    /**
     * Reader input is not supported; this always throws.
     */
    public void init(Reader in, WorkTableEntryFactory factory) throws SQLException, IOException {
        throw new UnsupportedOperationException();
    }

    public Iterator iterator() {
        return data.iterator();
    }
}
