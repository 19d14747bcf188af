/*
 * Exposes rows firstRow through lastRow of a ColoredTableModel as a table starting at row 0.
 */
package de.pritanix.dibeisa;

public class PrintColoredTableModel extends TableMap {
	// attributes
	int firstRow, lastRow;

	// constructor
	public PrintColoredTableModel(ColoredTableModel ctm, int firstRow, int lastRow) {
		super();

		setModel(ctm);
		this.firstRow = firstRow;
		this.lastRow = lastRow;
	}

	// *** Methods ***
	public int getRowCount() {
		// Both bounds are inclusive: rows 10 to 19 give 10.
		return lastRow - firstRow + 1;
	}

	public Object getValueAt(int row, int col) {
		return getModel().getValueAt(firstRow + row, col);
	}
} // end of class PrintColoredTableModel
