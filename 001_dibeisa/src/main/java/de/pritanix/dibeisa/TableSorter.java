package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.CalculatedTableEntry;
import de.pritanix.dibeisa.dataprovider.DoubleValue;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;
import de.pritanix.dibeisa.dataprovider.WorkTableEntry;
import de.pritanix.dibeisa.datasource.Ordering;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Sorting is done by the work tab. This class keeps the sort column and passes reads and writes
 * straight through, so row indexes here are the model's row indexes.
 */
public class TableSorter extends TableMap {
    // Attribute
    int compares;
    /**
     * Column 0 is the quantity column and visible variables start at 1, so the variable index is
     * sortColumn-1. A value of -1 means no sort column.
     */
    int sortColumn = -1;
    int validRowCount = 0;

    private WorkTableModel _workTableModel; // the table-model for the work-tab
    

    // Konstanten (für Vereinfachung der Sortierrichtung)
    public static final int ASCENDING = 0;
    public static final int DESCENDING = 1;
    public static final int DEFAULT = 2;

    public TableSorter(TableModel model, Ordering ordering) {
        // The model must be a WorkTableModel, otherwise construction fails with a
        // ClassCastException.
        _workTableModel = (WorkTableModel)model;

        if(ordering!=null) {
            // If the ordering variable is not visible, indexOf gives -1 and sortColumn ends up as
            // 0.
            TableEntry orderingVar = VariableController.getInstance().getVisibleVariable(ordering.getOrderingVarName());
            // +1 because of column 0 for the quantity
            sortColumn = VariableController.getInstance().getVisibleVariables().indexOf(orderingVar)+1;
        }

        setModel(model);
    }


    /**
     * Anything that is not a DoubleValue counts as null. Nulls sort before every value and are
     * equal to each other, so a null against 2.5 gives -1.
     */
    public int compareRowsByColumn(int row1, int row2, int column) {
        TableModel data = model;

        Object o1 = data.getValueAt(row1, column);
        Object o2 = data.getValueAt(row2, column);

        // Values that are not DoubleValues are treated as null
        // Define null being less than everything else
        if(!(o1 instanceof DoubleValue)) o1 = null;
        if(!(o2 instanceof DoubleValue)) o2 = null;

        if(o1==null && o2==null) return 0;
        else if(o1 == null) return -1;
        else if(o2 == null) return 1;

        return ((DoubleValue)o1).compareTo(o2);
    }

    
    /**
     * Asks the work-tab to sort the tables rows by the current sort column.
     * <br>
     * Failures are printed and otherwise ignored.
     */
    private void sort(boolean ascending) {
        compares = 0;

        try {
            // find the corresponding variable or calculated var
            TableEntry var = (TableEntry)VariableController.getInstance().getVisibleVariables().get(sortColumn-1);

            String formula = null;
            if(var instanceof CalculatedTableEntry) {
                StringBuffer buffer = new StringBuffer();
                CalculatedTableEntry newVar = (CalculatedTableEntry)var;
                List calculation = newVar.getFormula();
                Iterator iter = calculation.iterator();
                // Only the String parts of a formula are joined in order; other elements are
                // skipped. Plain variables keep a null formula.
                while(iter.hasNext()) {
                    Object o = iter.next();
                    if(o instanceof String)
                        buffer.append(o);
                }
                formula = buffer.toString();                
            }

            WorkTreeBuilder.getInstance().getWorkTab().sort(var, ascending, formula);
        }
        catch(Exception e) {
            System.out.println("sorting failed");
            e.printStackTrace();
        }
    }


    /**
     * No index mapping is applied, because the rows arrive already ordered from the work tab.
     */
    public Object getValueAt(int aRow, int aColumn) {
        return model.getValueAt(aRow, aColumn);
    }


    public void setValueAt(Object aValue, int aRow, int aColumn) {
        model.setValueAt(aValue, aRow, aColumn);
    }

    
    /**
     * Setzt die Sortierspalte und sortiert, falls eine Spalte gesetzt ist.
     * (Bemerkung: sortColumn = -1 => keine Sortierspalte)
     *
     * @param column Nummer der neuen Sortierspalte in Bezug zur DB-Spalte, nicht zum Model !!!
     * @param ascending Sortierrichtung
     */
    public void sortByColumn(int column, boolean ascending) {
        // The column is stored even when it is -1, and then nothing is sorted.
        sortColumn = column;

        // Sortieren nur bei gesetzter Variable
        if(column > -1 )
            sort(ascending);
    }

    /**
     * Handles the sort functions which were selected from the popup menu
     */
    public void sortFromPopup(JTable table, boolean ascending, Point mousePoint)
    {
        TableSorter sorter = this;
        JTable tableView = table;
        TableColumnModel columnModel = tableView.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(mousePoint.x);
        // A point outside every column gives -1 here, and the popup request is ignored.
        int newSortColumn = tableView.convertColumnIndexToModel(viewColumn);

        if( newSortColumn != -1 ) {
            // calculate the new sort-column in relation to the visible table-columns
            sortColumn = VariableController.getInstance().getSelectedIndices()[newSortColumn]+1;
            sorter.sortByColumn(sortColumn, ascending);
        }
    }

    public void sortBeginFromPopup() {
        // Sorting by a null variable asks the work tab for its base order, with no sort column.
        sortColumn = -1;

        try {
            WorkTreeBuilder.getInstance().getWorkTab().sort(null, true, null);
        }
        catch(Exception e) {
            System.out.println("sorting failed");
            e.printStackTrace();
        }
    }


    public String getRowLabel(int row) {
        return getValueAt(row, 0).toString();
    }

    /**
     * Identity mapping, since this class never reorders rows itself.
     */
    public int getFixedIndex(int sortedIndex) { return sortedIndex; }

    /**
     * Liefert die Indizes der Zeilen, deren Bezeichnung das Suchmuster enthält
     * (ohne Beachtung von Groß/Kleinschreibung).
     *
     * @param searchPattern String, nach dem als Pattern gesucht wird
     */
    public int[] getPatternMatchedRowIndices(String searchPattern) {
        Vector v = new Vector();
        for(int i=0; i<getRowCount(); i++) {
            // Case-insensitive substring match on the trimmed label. An empty pattern matches
            // every row.
            if( getRowLabel(i).trim().toLowerCase().indexOf(searchPattern.toLowerCase()) >= 0 )
                v.addElement(new Integer(i));
        } //for
        int[] ret = new int[v.size()];
        for(int i=0; i<ret.length; i++) {
            ret[i] = ((Integer)v.elementAt(i)).intValue();
        } // for

        return ret;
    }

    /*
        Like getPatternMatchedRowIndices(String), but also searches the values
        of the given visible columns.
    */
    public int[] getPatternMatchedRowIndices(String searchPattern, TableEntry[] visibleCols) {
        Vector v = new Vector();
        for(int i=0; i<getRowCount(); i++) {
            // Keeps a row from being added twice when several column values match.
            boolean finish = false;
            WorkTableEntry ve = ((WorkTableModel)model).getRow( i );
            String text = ve.getLabel();

            if( text.trim().toLowerCase().indexOf(searchPattern.toLowerCase()) >= 0 ) {
                v.addElement(new Integer(i));
            } else { /* test tablevalues */
                for(int k = 0; k<visibleCols.length; ++k)
                    if(!finish) {
                        // Only the columns passed in are searched, and only when the label did not
                        // match.
                        Object cellValue = ve.getValue(visibleCols[k].getVarname());
                        String tableValue = (cellValue != null) ? cellValue.toString() : null;
                        if( tableValue != null ) {
                            if( tableValue.trim().toLowerCase().
                                indexOf(searchPattern.toLowerCase())>= 0 ) {
                                v.addElement(new Integer(i));
                                finish= true;
                            } // if
                        } // if
                    } // for
            } // else
        } //for

        // The indexes come out in ascending row order.
        int[] ret = new int[v.size()];
        for(int i=0; i<ret.length; i++) {
            ret[i] = ((Integer)v.elementAt(i)).intValue();
        } // for

        return ret;
    }    

    /**
     * Liefert die aktuelle Sortierspalte. Die Spaltennummer 0 ist reserviert für die Stückzahlspalte,
     * ab Spalte 1 beginnen die Variablen.
     *
     * @return Nummer der Sortierspalte, -1 wenn keine gesetzt ist
     */
    public int getSortColumn() {
        return sortColumn;
    }

    public TableEntry getSortingVar() {
        return _workTableModel.getOrderingVar();
    }

    public String getSortingFormula() {
        return _workTableModel.getOrderingFormula();
    }

    public boolean isAscending() {
        return _workTableModel.isAscending();
    }

   public void setFilter(Vector formula) {
       // Sends a full table-changed event so that views re-read all rows.
       super.tableChanged(new TableModelEvent(this));        
   }

    public int getRowCount() {
       return _workTableModel.getRowCount();
    }

    public boolean allRowsRemovedByFilter() {
        return (getRowCount() == 0);
    }

    public WorkTableEntry getRow(int num) {
        return _workTableModel.getRow(num);
    }

    /* cleaning-up on closing table */
    public void dispose() {
        if(_workTableModel!=null) {
            // Stops events from the model. Any later call that reads the model fails, and repeated
            // dispose calls do nothing.
            _workTableModel.removeTableModelListener(this);
            _workTableModel = null;
        } // if
    } // dispose

}
