/*
 * A table model that shows a wrapped TableModel transposed: wrapped rows become columns and
 * wrapped columns become rows. Reads, editability checks and listener registration all go to the
 * wrapped model with swapped indices. Column names come from ChartController's row labels.
 */
package de.pritanix.dibeisa.chart;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class InvertedChartTableModel implements TableModel {

	private TableModel chartTableModel;

	static Class cachedObjectClass;

	public InvertedChartTableModel(TableModel ctm) {

		this.chartTableModel = ctm;
	}

	public void addTableModelListener(TableModelListener l) {

		chartTableModel.addTableModelListener(l);
	}

	public Class getColumnClass(int columnIndex) {

		// Every column reports Object; the class is looked up once and cached in the shared static
		// field.
		return cachedObjectClass == null ? cachedObjectClass = loadClass("java.lang.Object") : cachedObjectClass;
	}

	public int getColumnCount() {

		return chartTableModel.getRowCount();
	}

	public String getColumnName(int columnIndex) {

		return (String) ChartController.getInstance().getRowLabels().get(columnIndex);
	}

	public int getRowCount() {

		return chartTableModel.getColumnCount();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {

		// For example, a wrapped model with 3 rows and 5 columns appears as 5 rows by 3 columns,
		// and getValueAt(4, 2) reads wrapped cell (2, 4).
		return chartTableModel.getValueAt(columnIndex, rowIndex);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {

		return chartTableModel.isCellEditable(columnIndex, rowIndex);
	}

	public void removeTableModelListener(TableModelListener l) {

		chartTableModel.removeTableModelListener(l);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}
	
	public void dispose() {
		
		// After this call, every method that delegates to the wrapped model throws a
		// NullPointerException.
		chartTableModel = null;
	}

	static Class loadClass(String className) {

		try {

			return Class.forName(className);

		} catch (ClassNotFoundException e) {

			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
