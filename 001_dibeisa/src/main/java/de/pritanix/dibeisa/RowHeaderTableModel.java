package de.pritanix.dibeisa;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * A model for the list that display the row headers of a table.
 */
public class RowHeaderTableModel
extends AbstractTableModel
implements TableModelListener {

/** contains the showed data */
private TableSorter m_ts;

/** constructor with the list of rows
 * @param ts contains the list data to show
 */ 
public RowHeaderTableModel(TableSorter ts)
{
	// Listener registration happens only here. setModel swaps the reference but does not register
	// with the new sorter.
	m_ts = ts;
	ts.addTableModelListener(this);
}

/** sets the model */
public void setModel(TableSorter ts)
{
	m_ts = ts;
}

/** delivers the model */
public TableSorter getModel()
{
	return m_ts;
}

/** gives the number of columns */
public int getColumnCount()
{
	// Row headers occupy exactly one column.
	return 1;
}

/** gives the number of rows */
public int getRowCount()
{
	// A null model, e.g. after dispose, reports zero rows.
	return (m_ts != null ? m_ts.getRowCount() : 0);
}

/** gives the value of the cell */
public Object getValueAt(int row, int col)
{
	// The column index is passed through unchanged, so this shows the sorter's column 0.
	return m_ts.getValueAt(row, col);
}

/** changes of the underlying model are ignored */
public void tableChanged(TableModelEvent e)
{
}

/** releases the model */
public void dispose()
{
	if (m_ts != null)
		m_ts.removeTableModelListener(this);
	m_ts = null;
}

}
