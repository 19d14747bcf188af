/*
 * Turns a result set of column descriptions into an immutable list of entries, each holding the
 * row's NAME, LABEL and TYPE and its zero-based position.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.sql.LightResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MetaData_T {

     public static final class Entry {
       private final int index;
        private final String name;
        private final String label;
        private final String type;

        public Entry(int index, String name, String label, String type) {
            this.index = index;
            this.name = name;
            this.label = label;
            this.type = type;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * The capacity of 10 is only a starting size; the list grows with the rows.
     */
    private final List entryList = new ArrayList(10);


    MetaData_T(LightResultSet rs) throws SQLException {

        // k counts the rows, so each Entry's index equals its position in the list; for example,
        // the third row gets index 2.
        int k = 0;
        while (rs.next()) {
            entryList.add(new Entry(k, rs.getString("NAME"),
                                    rs.getString("LABEL"),
                                    rs.getString("TYPE") )
            );
            k++;
        }
    }

    public List getEntryList() {
        // Returns a read-only view; add or remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableList(entryList);
    }

}
