/*
 * A work table row: variable name, label, drill element and a table of values by key, with missing
 * values computed on first access.
 */
package de.pritanix.dibeisa.dataprovider;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class DefaultWorkTableEntry implements WorkTableEntry {

   private String varname;
   private String label;
   private String drillElement;
   private final Hashtable data;

   public DefaultWorkTableEntry(String varname, String label, String drillElement , Hashtable data) {
      this.varname = varname;
      this.label = label;
      this.drillElement = drillElement;
      this.data = data;
   }

   public String getVarname() {
      return varname;
   }

   public void setVarname(String name) {
      varname = name;
   }

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public Set keySet() {
      return data.keySet();
   }

   public Object getValue(Object key) {
      // An absent key is handed to VariableController.calculate with this entry; the value is read
      // afterwards, so it is null if nothing was stored.
      if (!data.containsKey(key)) VariableController.calculate(key, this);
      return data.get(key);
   }

   public int hashCode() {
      return getVarname().trim().toUpperCase().hashCode();
   }

   public String toString() {
      return getLabel();
   }

   private boolean compareValues(Object ob1, Object ob2) {
      // Values match by trimmed string form, ignoring case; a null on either side never matches.
      if (ob1 == null || ob2 == null) return false;
      return ob1.toString().trim().equalsIgnoreCase(ob2.toString().trim());
   }

   private boolean compareValueLists(WorkTableEntry entry) {
      Iterator keys = data.keySet().iterator();
      while (keys.hasNext()) {
         Object key = keys.next();
         if (!compareValues(getValue(key), entry.getValue(key))) return false;
      }
      return true;
   }

   /**
    * Variable names must match exactly, and each key of this entry must have a matching value in
    * the other. Keys that only the other entry holds are not checked, so equality can differ by
    * direction.
    */
   public boolean equals(Object ob) {
      if (!(ob instanceof WorkTableEntry)) return false;
      WorkTableEntry entry = (WorkTableEntry) ob;
      return getVarname().equals(entry.getVarname()) && compareValueLists(entry);
   }

   public void addVariable(Object key, Object value) {
      data.put(key, value);
   }

   public String getDrillElement() {
      return this.drillElement;
   }

   public Hashtable getData() {
      return data;
   }

   public void finalize() {
   }
}
