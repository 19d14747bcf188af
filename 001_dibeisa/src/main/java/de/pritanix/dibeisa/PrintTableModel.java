/*
 * Presents the row-header model and the colored table model as one table for printing, reading
 * both from WorkTableModelManager on every call. Rows come from the colored model; column 0 comes
 * from the row header and column c ≥ 1 from colored column c - 1.
 */
package de.pritanix.dibeisa;

import javax.swing.table.AbstractTableModel;

public class PrintTableModel extends AbstractTableModel {

    public int getRowCount() {
        return de.pritanix.dibeisa.WorkTableModelManager.getInstance().getColoredTableModel().getRowCount();
    }

    public int getColumnCount() {
        return de.pritanix.dibeisa.WorkTableModelManager.getInstance().getColoredTableModel().getColumnCount() +
                de.pritanix.dibeisa.WorkTableModelManager.getInstance().getRowHeaderTableModel().getColumnCount();
    }

    public Object getValueAt(int row, int col) {
        if (col == 0)
            return de.pritanix.dibeisa.WorkTableModelManager.getInstance().getRowHeaderTableModel().getValueAt(row, col);
        else
            return de.pritanix.dibeisa.WorkTableModelManager.getInstance().getColoredTableModel().getValueAt(row, col - 1);
    }
}
