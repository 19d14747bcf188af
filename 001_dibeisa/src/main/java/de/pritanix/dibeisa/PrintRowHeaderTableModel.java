/*
 * Exposes rows firstRow through lastRow of a RowHeaderTableModel as a table starting at row 0.
 */
package de.pritanix.dibeisa;

public class PrintRowHeaderTableModel extends TableMap {
	// attributes
	int firstRow, lastRow;

	// constructor
	public PrintRowHeaderTableModel(RowHeaderTableModel rhtm, int firstRow, int lastRow) {
		super();

		setModel(rhtm);
		this.firstRow = firstRow;
		this.lastRow = lastRow;
	}

	// *** Methods ***
	public int getRowCount() {
		return lastRow - firstRow + 1;
	}

	public Object getValueAt(int row, int col) {
		// Shifts each row index by firstRow, so row 0 reads underlying row firstRow.
		return getModel().getValueAt(firstRow + row, col);
	}
} // end of class PrintRowHeaderTableModel
