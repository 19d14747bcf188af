/*
 * Turns the current row of a result set into a DescriptTableEntry. On the first call it scans the
 * column names once to learn whether the optional DIREKT and JFORMAT columns exist. That answer is
 * kept for every later row, so an instance reused on a result set of a different shape keeps its
 * first answer. VARNAME, LABEL, TYP and BILD are always read, while a missing FORMAT column leaves
 * the SAS format null.
 */
package de.pritanix.dibeisa.dataprovider.descript;

import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.TableEntryFactory;
import de.pritanix.sql.LightResultSet;
import de.pritanix.sql.LightResultSetMetaData;

import java.sql.SQLException;

public class DescriptTableEntryFactory implements TableEntryFactory  {
    private boolean initialized = false;
    private boolean directExportSupported = false;
    private boolean jFormatSupported = false;
    public DescriptTableEntryFactory() {
    }
    public TableEntry createElement(LightResultSet rs) throws SQLException {
        // "UNKNOWN" is the format string passed to the entry whenever no JFORMAT value could be
        // read.
        String format = "UNKNOWN";
        String sasFormat = null;
        boolean direct = false;
        if (!initialized) {
            LightResultSetMetaData md = rs.getMetaData();
            int colCount = md.getColumnCount();
            // Column indices in result-set metadata start at 1, hence k+1.
            for (int k=0; k<colCount; k++) {
                String name = md.getColumnName(k+1);
                if (name != null && name.trim().equalsIgnoreCase("DIREKT")) {
                    directExportSupported = true;
                }
                if (name != null && name.trim().equalsIgnoreCase("JFORMAT")) {
                    jFormatSupported = true;
                }
            }
            initialized = true;
        }
        if (directExportSupported) {
            try {
                String tmp = rs.getString("DIREKT");
                // Only a value that is exactly "1" after trimming marks direct export; null, "0"
                // or any other text give false.
                direct = (tmp != null && tmp.trim().equalsIgnoreCase("1"));
            } catch (Exception e) {
                System.out.println("column 'DIREKT' not found");
            }
        }
        if (jFormatSupported) {
            try {
                format = rs.getString("JFORMAT");
            } catch (Exception e) {
                System.out.println("column 'JFORMAT' not found");
            }
        }
        // A failed read of FORMAT leaves sasFormat null, which getSasFormat reports as "no SAS
        // format".
        try {
            sasFormat = rs.getString("FORMAT");
        } catch (Exception e) {
            // no SAS format column
        }
        DescriptTableEntry entry = new DescriptTableEntry(
            rs.getString("VARNAME"),
            rs.getString("LABEL"),
            rs.getString("TYP"),
            rs.getString("BILD"),
            format);
        entry.setDirect(direct);
        entry.setSasFormat(sasFormat);
        return entry;
    }
}
