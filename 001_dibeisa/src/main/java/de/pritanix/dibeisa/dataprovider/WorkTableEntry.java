/*
 * Row of a work table: named variable values in a Hashtable plus a drill element used for looking
 * up the row.
 */
package de.pritanix.dibeisa.dataprovider;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;

public interface WorkTableEntry extends TableEntry, Serializable {

    public String getDrillElement();

    public void addVariable(Object key, Object value);

    public Set keySet();

    public Object getValue(Object key);

    public Hashtable getData();
}
