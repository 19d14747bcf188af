/*
 * Table entry that also carries a formula list, handed over at construction and returned
 * unchanged; the constructor prints each new entry to standard output.
 */
package de.pritanix.dibeisa.dataprovider;

import java.util.List;

public class CalculatedTableEntry extends DefaultTableEntry {
    private List formula = null;

    public CalculatedTableEntry(String varname, String label, List formula) {
        super(varname, label);
        this.formula = formula;
        System.out.println("NEW TABLEENTRY: " + getVarname() + "; " + getLabel() + "; " + this.formula);
    }

    public List getFormula() {
        return formula;
    }
}
