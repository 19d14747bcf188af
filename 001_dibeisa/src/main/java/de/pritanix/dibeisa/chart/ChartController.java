/*
 * Keeps the chart's current view of the work table: which rows and visible-variable columns are
 * selected, their labels, and the table models that expose them. Selections arrive through
 * setRowSelection, setColSelection or their reset variants, each of which rebuilds its label list.
 * With fire set, they notify the ChartTableModel's listeners first and then the registered
 * TableChart. ChartTableModel reads counts, labels and values back from here, and getValue maps
 * view positions to work table cells. One shared instance is used throughout.
 */
package de.pritanix.dibeisa.chart;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.WorkTableModelManager;
import de.pritanix.dibeisa.dataprovider.DoubleValue;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableModel;

public final class ChartController {
	
	TableModel tm;
	TableModel itm;
	
	public final static ChartController singleton = new ChartController();
	/**
	 * Read once when the instance is built; caps how many rows a row selection keeps.
	 */
	private int rowLimit = DibEisa.getResource().getChartLimit();
	private int[] selectedColIndices = new int[0];
	private int[] selectedRowIndices = new int[0];
	private List rowLabels = new ArrayList();
	private List colLabels = new ArrayList();

	private TableChart chart;

	public static ChartController getInstance() {
		return singleton;
	}
	
	public void setChart(TableChart t) {
		chart = t;
	}

	public void setRowSelection(int[] indices, boolean fire) {
		setRowSelection(indices, fire, false);	
	}
		
	/**
	 * Labels come from the first min(length, rowLimit) indices. With removeTotal set, a row whose
	 * label the current descript excludes is left out of the labels and its position is noted in
	 * total. Example: indices {4,5,6} with limit 3, where the label of row 5 is excluded, gives
	 * total 1 and a stored selection of {4,6}.
	 */
	private void setRowSelection(int[] indices, boolean fire, boolean removeTotal) {
		int total = -1;		
		int len = Math.min(indices.length, rowLimit);
        rowLabels.clear();
        for (int i = 0; i < len; i++) {
			String s = 
			  WorkTableModelManager.getInstance().getRow(indices[i]).getLabel();
			if (removeTotal && s != null && 
				DescriptController.getInstance().getCurrentDescript().isLabelExcluded(s)) 
				total = i;
			else rowLabels.add(s);
		}
		// When nothing is trimmed, the caller's array is stored as it is rather than copied.
		if (indices.length<=rowLimit && total < 0) selectedRowIndices = indices;
		else if (total < 0) {
			selectedRowIndices = new int[rowLimit];
			System.arraycopy(indices, 0, selectedRowIndices, 0, rowLimit);
		} else {
			selectedRowIndices = new int[len-1];
			System.arraycopy(indices, 0, selectedRowIndices, 0, total);
			if ((len-1-total)>0)
			System.arraycopy(indices, total+1, selectedRowIndices, total, len-1-total);
		}
		if (fire) fire();
	}
	
	private void fire() {
		((ChartTableModel)getTableModel()).notifyListeners();
		if (chart!=null) chart.rowSelectionChanged();
	}

	public void resetRowSelection(boolean fire) {
		int len = WorkTableModelManager.getInstance().getRowCount();
		// Identity indices 0..n-1, with n the row count capped at rowLimit, so a reset always
		// selects from the top of the table.
		setRowSelection(createIdentityMap((len<=rowLimit)?len
			                                             :rowLimit),fire,true);	
	}

	public void setColSelection(int[] indices, boolean fire) {
        // The array is stored by reference, and the labels are rebuilt before firing so listeners
        // read matching names.
        selectedColIndices = indices;
        initColumnLabels();
        if (fire) fire();
	}

	public void resetColSelection(boolean fire) {
		VariableController vc = VariableController.getInstance();
		selectedColIndices = vc.getSelectedIndices();
		initColumnLabels();
        if (fire) fire();
	}

	private void initColumnLabels() {
		colLabels.clear();
		for (int i = 0; i < selectedColIndices.length; i++) {
			String s = "";
			int col = selectedColIndices[i];
			// Each selected index is a position in the visible variable list. A missing entry or
			// label yields an empty name, and the descript's delimiter character is turned into a
			// space.
			TableEntry te = (TableEntry) VariableController.getInstance().getVisibleVariables().get(col);
			if (te != null)	{
				String label = te.getLabel();
				if (label != null) s = label;
			}
			s = s.replace(DescriptController.getInstance().getCurrentDescript().getDelimiter(),' ');
			colLabels.add(s);
		}
	}
	
	public int getColCount() {
		return selectedColIndices.length;
	}
	
	public int getRowCount() {
		return selectedRowIndices.length;
	}
	public List getRowLabels() {
		return Collections.unmodifiableList(rowLabels);
	}
	public List getColumnLabels() {
		return Collections.unmodifiableList(colLabels);
	}
	
	public Double getValue(int rowIndex, int colIndex) {
		if (rowIndex < getRowCount() && colIndex < getColCount() && rowIndex >= 0 && colIndex >= 0) {
			int realRowIndex = selectedRowIndices[rowIndex];
			int realColIndex = selectedColIndices[colIndex];	
			// The stored column index is turned into its position within VariableController's
			// selected indices, which binarySearch needs in sorted order. The work table column
			// read is that position plus one, so the table's first column is skipped.
			realColIndex = Arrays.binarySearch(VariableController.getInstance().getSelectedIndices(),realColIndex);
			Double d  = ((DoubleValue) WorkTableModelManager.getInstance().getWorkTableModel().getValueAt(
					realRowIndex, realColIndex+1)).getDouble();
			return d;
		} else {
			return null;
		}
	}

	/**
	 * Returns the work table row for a view row, or 0 when the view row lies past the selection.
	 */
	public int mapRowIndex(int rowIndex) {
		if (rowIndex < getRowCount()) {
			int realRowIndex = selectedRowIndices[rowIndex];
			return realRowIndex;
		}
		else return 0;
	}

	public int mapColIndex(int colIndex) {
		if (colIndex < getColCount()) {
			// Unlike getValue, this adds one to the visible-variable index directly, without the
			// position lookup.
			int realColIndex = selectedColIndices[colIndex]+1;
			return realColIndex;
		}
		else return 0;
	}
	
	private int[] createIdentityMap(int len) {		
		int[] identMap = new int[len];
		for (int i = 0; i < identMap.length; i++) {
			identMap[i] = i;
		}
		return identMap;
	}

	public TableModel getTableModel() {
		if (tm == null) {
			tm = new ChartTableModel();
		}
		return tm;
	}

	/**
	 * Created lazily around the same ChartTableModel, so both models share one data source.
	 */
	public TableModel getInvertedTableModel() {
		if (itm == null) {
		  itm = new InvertedChartTableModel(getTableModel());	
		}
		return itm;
	}
}
