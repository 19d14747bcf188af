/*
 * Read-only Swing table model over ChartController's current selection. Counts, column names and
 * values are all fetched from the controller on each call, so the model holds no data of its own.
 * The controller calls notifyListeners after each selection change, which sends one header-row
 * event to every registered listener. Listeners are kept in an EventListenerList under the
 * TableModelListener class.
 */
package de.pritanix.dibeisa.chart;

import java.util.EventListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ChartTableModel implements TableModel {

	private ChartController chartCtrl = ChartController.getInstance();
	private EventListenerList m_listenerList = new EventListenerList();
	
	public void addTableModelListener(TableModelListener l) {
		// The Class object is looked up by name once and cached in the static fields below.
		m_listenerList.add(class$javax$swing$event$TableModelListener == null ? (class$javax$swing$event$TableModelListener = classForName("javax.swing.event.TableModelListener")) : class$javax$swing$event$TableModelListener, l);
	}

	public Class getColumnClass(int columnIndex) {
		// Every column reports Object; the values are Double or null.
		return class$java$lang$Object == null ? (class$java$lang$Object = classForName("java.lang.Object")) : class$java$lang$Object;
	}

	public int getColumnCount() {
		return chartCtrl.getColCount();
	}

	public String getColumnName(int columnIndex) {
		// Throws if the index lies past the end of the controller's label list.
		return (String)(chartCtrl.getColumnLabels().get(columnIndex));
	}

	public int getRowCount() {
		return chartCtrl.getRowCount();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// Null when either index falls outside the current selection.
		Object o = chartCtrl.getValue(rowIndex, columnIndex);
		return o;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public void removeTableModelListener(TableModelListener l) {
		m_listenerList.remove(class$javax$swing$event$TableModelListener == null ? (class$javax$swing$event$TableModelListener = classForName("javax.swing.event.TableModelListener")) : class$javax$swing$event$TableModelListener, l);
	}

	/**
	 * Does nothing, matching isCellEditable, which refuses every cell.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
   
	}
	/**
	 * One structure change event covering all rows and columns, sent for any selection change.
	 */
	public void notifyListeners() {
		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}
	private void fireTableChanged(TableModelEvent e) {
		try {
			Object[] listeners = m_listenerList.getListenerList();
			// The listener array alternates class and listener, so the listeners sit at the odd
			// positions.
			for(int i = 0; i < listeners.length; i += 2) {
				((TableModelListener) listeners[i + 1]).tableChanged(e);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void dispose() {
		// Removes each registered listener, leaving the list empty.
		EventListener[] ll = m_listenerList.getListeners(class$javax$swing$event$TableModelListener == null ? (class$javax$swing$event$TableModelListener = classForName("javax.swing.event.TableModelListener")) : class$javax$swing$event$TableModelListener);
		for(int i = 0; i < ll.length; i++) {
			m_listenerList.remove(class$javax$swing$event$TableModelListener == null ? (class$javax$swing$event$TableModelListener = classForName("javax.swing.event.TableModelListener")) : class$javax$swing$event$TableModelListener, ll[i]);
		}
	}
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException ex) {
			// Turns a missing class into an error that carries the original exception as its
			// cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
	static Class class$javax$swing$event$TableModelListener;
	static Class class$java$lang$Object;
}
