/*
 * Names a variable and its label. Identity is the variable name, trimmed and compared ignoring
 * case, against any TableEntry; the label plays no part.
 */
package de.pritanix.dibeisa.dataprovider;

public class DefaultTableEntry implements OrderedListElement {
	private String varname;
	private String label;
	private int orderIndex = -1;

	public DefaultTableEntry(String varname, String label) {
		// Null arguments throw NullPointerException. setVarname skips this normalization, which
		// hashCode and equals redo.
		this.varname = varname.toUpperCase().trim();
		this.label = label.trim();
	}

	public String getVarname() {
		return varname;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String toString() {
		return getLabel();
	}

	public void setVarname(String name) {
		varname = name;
	}

	public int hashCode() {
		return getVarname().trim().toUpperCase().hashCode();
	}

	public boolean equals(Object ob) { 
		if (ob instanceof TableEntry) { 
			return getVarname().trim().equalsIgnoreCase(((TableEntry)ob).getVarname().trim()); 
		} else return false; 
	}

	public void setIndex(int index) {
		orderIndex = index;
	}

	public int getIndex() {
		return orderIndex;
	}
}
