/*
 * Turns one result row, taken from a live result set or from metadata plus a list of column
 * strings, into a DefaultWorkTableEntry. Column names are trimmed and upper-cased. The varname
 * column gives the row label, and the drill key column, matched ignoring case, gives the drill
 * element. Every other column becomes a DoubleValue built with the current descript's format for
 * that column and is stored under its upper-cased name.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.sql.LightResultSet;
import de.pritanix.sql.LightResultSetMetaData;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

public class WorkTableEntryFactory implements TableEntryFactory {

    /**
     * Label column; column names are upper-cased before the exact comparison, so it is recognised
     * only when given in upper case.
     */
    private final String varname;

    private final String drillKey;

    public WorkTableEntryFactory(String varname, String drillkey) {

        this.varname = varname;

        this.drillKey = drillkey;

        System.out.println("FACTORY name = " + varname + "; drillkey = " + drillkey);
    }

    /**
     * Null column values become empty strings before conversion; result-set columns are numbered
     * from 1.
     */
    public TableEntry createElement(LightResultSet rs) throws SQLException {

        Hashtable ht = new Hashtable();

        String drillElement = null;
        String label = null;

        LightResultSetMetaData md = rs.getMetaData();

        for (int k = 0; k < md.getColumnCount(); k++) {
            String key = md.getColumnName(k+1).trim().toUpperCase();

            if (!key.equals(this.varname)) {

            if (key.equalsIgnoreCase(this.drillKey)) {

                drillElement = rs.getString(k+1);

            } else {

                String val = rs.getString(k+1);

                val = val==null?"":val.trim();

                DoubleValue dv = new DoubleValue(val, DescriptController.getInstance().getCurrentDescript().getFormat(key));

                ht.put(key, dv);
            }
            }
        }

        return new DefaultWorkTableEntry(this.varname, rs.getString(this.varname), drillElement, ht);
    }

    /**
     * Same mapping as the result-set version, but row is 0-based while metadata columns are
     * 1-based, hence row.get(k) for column k+1 and the -1 on the label position.
     */
    public TableEntry createElement(LightResultSetMetaData md, List row) throws SQLException {

        Hashtable ht = new Hashtable();

        String drillElement = null;
        String label = null;

        for (int k = 0; k < md.getColumnCount(); k++) {

            String key = md.getColumnName(k+1).trim().toUpperCase();

            if (!key.equals(this.varname)) {

                if (key.equalsIgnoreCase(this.drillKey)) {

                    drillElement = (String)row.get(k);

                } else {

                    String val = (String)row.get(k);

                    val = val == null?"":val.trim();

                    DoubleValue dv = new DoubleValue(val, DescriptController.getInstance().getCurrentDescript().getFormat(key));

                    ht.put(key, dv);
                }
            }
        }

        label = (String)row.get(md.findIndexByName(this.varname)-1);

        return new DefaultWorkTableEntry(this.varname, label, drillElement, ht);
    }
}
