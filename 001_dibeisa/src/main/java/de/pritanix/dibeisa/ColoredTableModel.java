package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.DoubleValue;

import java.util.EventListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Exposes a TableSorter with its column 0 hidden: view column n is read from sorter column n+1,
 * while names and the column count come from the WorkTableModel's variable list.
 */
public class ColoredTableModel implements TableModel, TableModelListener {
  /**
   * Variablendeklaration
   */
  private TableSorter m_ts;
  private WorkTableModel m_wtm;
  private final EventListenerList m_listenerList = new EventListenerList();
  private static ColoredTableModel _instance;
  
  /** 
   * Konstruktor mit Setzen des TableSorter und Verbinden der Ereignisse
   * @param ts TableSorter der gesetzt werden soll
   * 
   * */
  public ColoredTableModel(TableSorter ts) {
    setModel(ts);
    // Throws ClassCastException unless the sorter wraps a WorkTableModel.
    m_wtm = (WorkTableModel) ts.getModel();
    // Every change in the sorter comes back through tableChanged and is re-fired as a header-row
    // event.
    ts.addTableModelListener(this);
    setVisibleCols();
    // Set last, so getInstance only ever returns a fully wired model. A newer instance replaces an
    // older one.
    _instance = this;
  }
    
  /** 
   * Setzen des internen TableSorter
   * 
   * @param ts TableSorter der gesetzt werden soll
   * 
   * */
  public void setModel(TableSorter ts) {
    m_ts = ts;
  }
    
  /** 
   * Liefert den internen TableSorter zurueck
   * 
   * @return der interne TableSorter
   */
  public TableSorter getModel() {
    return m_ts;
  }
    
  /**
   * Hinzufuegen eines TableModelListener
   * 
   * @param l TableModelListener der hinzugefuegt werden soll
   */
  public void addTableModelListener(TableModelListener l) {
    m_listenerList.add(TableModelListener.class, l);
  }
    
  /**
   * Weitergabe der uebergebenen Spalte an den internen TableSorter unter Beruecksichtigung
   * der Rownames
   * 
   * @param columnIndex Spaltennummer die an den internen TableSorter weitergegeben werden soll
   */
  public Class getColumnClass(int columnIndex) {
    // The +1 skips sorter column 0, so view column 0 reads sorter column 1.
    return m_wtm==null? null:m_ts.getColumnClass(colConvertViewToModel(columnIndex)+1);
  }

  /**
   * Liefert die Anzahl der Spalten der der Tabelle zurueck
   * 
   * @return Anzahl der Spalten
   */
  public int getColumnCount() {
    // The sorter must have one column more than there are variables, or the shifted index of the
    // last column runs out of range.
    return m_wtm==null? 0:m_wtm.getVarList().size();
  }

  /**
   * Weitergabe der uebergebenen Spalte an das Variables-Objekt und Rueckgabe
   * der Beschriftung der dazugehoerigen Variable
   * 
   * @param columnIndex Spaltennummer die an das Variables-Objekt weitergegeben werden soll
   * 
   * @return Beschriftung der Variable der uebergebenen Spalte
   */
  public String getColumnName(int columnIndex) {
    // Not shifted, because the variable list has no leading extra entry.
    return m_wtm==null? "":m_wtm.getVar(colConvertViewToModel(columnIndex)).getLabel();
  }
  
  /**
   * Weitergabe der uebergebenen Spalte an das Variables-Objekt und Rueckgabe
   * des dazugehoerigen Variablennamens
   * 
   * @param columnIndex Spaltennummer die an das Variables-Objekt weitergegeben werden soll
   * 
   * @return Variablenname der uebergebenen Spalte
   */
  public String getColumnVarName(int columnIndex) {
    return m_wtm==null? "":m_wtm.getVar(colConvertViewToModel(columnIndex)).getVarname();
  }

  /**
   * Liefert die Anzahl der Zeilen der Tabelle zurueck
   * 
   * @return Anzahl der Zeilen der Tabelle
   */
  public int getRowCount() {
    return m_wtm==null? 0:m_ts.getRowCount();
  }

  /**
   * Liefert den dargestellten Wert einer Zelle
   * 
   * @param rowIndex
   *            Zeile zu der Information verlangt wird
   * @param columnIndex
   *            Spalte zu der Information verlangt wird
   * 
   * @return Wert der mit dem bestimmten Feld korrespondierenden Aggregation
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    if (m_wtm != null) {
      try{
      // An out-of-range index or a null cell yields a DoubleValue of 0, so renderers never receive
      // null.
      Object ret=m_ts.getValueAt(rowIndex,colConvertViewToModel(columnIndex)+1);
      if(ret!=null)
        return ret;
      } catch(IndexOutOfBoundsException ioobe) {}
    }
    return new DoubleValue(new Integer(0));
  }

  /**
   * Liefert true, wenn die uebergebene Zelle (Zeile/Spalte) editierbar ist,
   * also bei Doppelklick darauf der Editor zum Aendern gestartet wird
   * 
   * @param rowIndex
   *            Index der Zeile
   * @param columnIndex
   *            Index der Spalte
   * 
   * @return true wenn die Zelle editierbar ist; sonst false
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return m_wtm==null? false:m_ts.isCellEditable(rowIndex,colConvertViewToModel(columnIndex)+1);
  }

  /**
   * Entfernen eines TableModelListener
   * 
   * @param l TableModelListener der entfernt werden soll
   */
  public void removeTableModelListener(TableModelListener l) {
    m_listenerList.remove(TableModelListener.class, l);
  }

  /**
   * Uebermittelt den geaenderten Wert an den TableSorter
   * 
   * @param aValue der uebergebene Wert aus dem Eingabefeld
   * @param rowIndex uebergebener Index der Zeile
   * @param columnIndex uebergebener Index der Spalte
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    if (m_wtm != null)
      m_ts.setValueAt(aValue,rowIndex,colConvertViewToModel(columnIndex)+1);
  }

  /**
   * Reagiert auf Events des TableModels WorkTableModel
   * 
   * @param e TableModelEvent das empfangen wurde
   */
  public void tableChanged(TableModelEvent e) {
        // Any kind of change is treated as a structure change.
        setVisibleCols();
  }
    
  /**
   * Versendet das TableModelEvent an alle Listener
   * 
   * @param e das zu versendende TableModelEvent
   */
  private void fireTableChanged(TableModelEvent e) {
        try {
            Object[] listeners = m_listenerList.getListenerList();
            // The listener list stores class/listener pairs, so listeners sit at odd indices. An
            // exception from one listener skips the ones after it.
            for (int k = 0; k < listeners.length; k += 2)
                ((TableModelListener) listeners[k + 1]).tableChanged(e);
        } catch(Exception ex) {
            System.out.println(ex.getClass()+" in ColoredTableModel.fireTableChanged: "+ex.getMessage());
            ex.printStackTrace();
        }
  }

  /**
   * Berechnet die sichtbaren Variablen neu und informiert
   * alle Listener
   */
  public void setVisibleCols() {
        // While the drill is silent, no event is sent at all.
        if (m_wtm != null && !m_wtm.drillIsSilent()) {
            // HEADER_ROW tells a JTable that the columns may have changed, not just cell values.
            TableModelEvent event = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
            fireTableChanged(event);
        }
  }
    
  /**
   * Rechnet den Spaltenindex der Ansicht in den des Modells um;
   * hier sind beide gleich
   */
  protected int colConvertViewToModel(int col) {
    // All view-to-model column lookups pass through here, so overriding it changes every accessor
    // at once.
    return col;
  }
  
  public int getRowIndex(String rowHeader) {
    // Only the first match is used. With no match the array is empty and indexing throws.
    if(m_wtm!=null)
      return m_ts.getPatternMatchedRowIndices(rowHeader)[0];
    else return 0;
  }
    
  /**
   * Null until the first instance is constructed.
   */
  public static ColoredTableModel getInstance() {
    return _instance;
  }

    public void dispose(){
        // getListeners returns a new array, so removing entries during the loop is safe for the
        // iteration.
        Object[] listeners=m_listenerList.getListeners(TableModelListener.class);
        for(int k=0; k<listeners.length;k++)
            m_listenerList.remove(TableModelListener.class,(TableModelListener)listeners[k]);
        if(m_ts!=null)
            m_ts.removeTableModelListener(this);
        // After this, every accessor takes its m_wtm==null branch.
        m_ts=null;
        m_wtm=null;
    }
}
