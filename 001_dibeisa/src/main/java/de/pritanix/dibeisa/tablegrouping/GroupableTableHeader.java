package de.pritanix.dibeisa.tablegrouping;

import de.pritanix.dibeisa.dataprovider.descript.ColGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * class needed for painting multiple headers of headergrouped tables
 */
public class GroupableTableHeader extends JTableHeader {
  public static final String uiClassID = "GroupableTableHeaderUI";
  // contains ColGroups keyed by their columns
  private Map colGroups = new HashMap();
  // contains columns keyed by the ids of their final colgroup
  private Map columns = new HashMap();
  private TableColumnModel colModel;

  /**
   * Sets column and colgroup mappings
   *
   * @param rootColGroup ColGroup
   * @param tabColModel TableColumnModel
   */
  public GroupableTableHeader(ColGroup rootColGroup, TableColumnModel tabColModel) {
    super();
    setUI(new GroupableTableHeaderUI());

    // ACHTUNG: reordering is not (yet) allowed
    super.setReorderingAllowed(false);

    colModel = tabColModel;

    int columnCount = colModel.getColumnCount();
    List leaves = rootColGroup.getLeaves();
    int leafCount = leaves.size();

    // Extra leaves are rejected. With fewer leaves than columns, the trailing columns get no
    // group, and getColGroup returns null for them.
    if (leafCount > columnCount) {
      throw new IndexOutOfBoundsException(
          "runtime error in column group setup: found " + leafCount +
          " leaves and " + columnCount + " columns");
    }

    Integer colKey;
    ColGroup leaf;
    // Leaves are matched to columns by position: the k-th leaf belongs to model column k.
    for (int k = 0; k < columnCount; k++) {
      if (k < leafCount) {
        leaf = (ColGroup) leaves.get(k);
        colKey = new Integer(k);
        colGroups.put(colKey, leaf);
        columns.put(leaf.getID(), colKey);
      }
    }
  }

  /**
   * ACHTUNG: reordering of columns is not allowed
   * @param b boolean
   */
  public void setReorderingAllowed(boolean b) {
    // ACHTUNG: reordering of columns is not allowed
  }

  /**
   * Returns the cg associated with column colIdx
   *
   * @param colIdx int
   * @return ColGroup
   */
  public ColGroup getColGroup(int colIdx) {
    return (ColGroup) colGroups.get(new Integer(colIdx));
  }

    /**
     * Returns the column index associated with the given leaf
     *
     * @param leaf ColGroup
     * @return int
     */
  public int getColumnIndex(ColGroup leaf) {
    // A leaf that was not mapped in the constructor has no entry, and unboxing that missing value
    // throws a NullPointerException.
    return ( (Integer) columns.get(leaf.getID())).intValue();
  }
}
