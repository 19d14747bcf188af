/*
 * Draws a table header whose columns sit under nested column groups. getPreferredSize makes room
 * for the deepest chain of groups plus one row for the column headers. paint walks the columns
 * left to right, draws each group once across the span from its first to its last leaf, and then
 * draws the column's own header below its groups. Both methods use getRowHeight, one text line as
 * the first column's renderer measures it. Both also use getGroups, which drops the root group
 * whose id is empty.
 */
package de.pritanix.dibeisa.tablegrouping;

import de.pritanix.dibeisa.dataprovider.descript.ColGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Paints the header of a GroupableTableHeader in several rows: one row for each level of column
 * groups above the columns, a group spanning the columns of its leaves, and the column's own
 * header below them in the remaining height.
 */
public class GroupableTableHeaderUI extends BasicTableHeaderUI {

  public void paint(Graphics g, JComponent c) {
    GroupableTableHeader groupHeader = (GroupableTableHeader) header;
    TableColumnModel colModel = header.getColumnModel();
    int rowHeight = getRowHeight();
    int height = header.getHeight();
    // Holds the ids of groups already drawn. A group shared by several columns is drawn only at
    // the first of them, because add returns false for an id it already holds.
    Set painted = new HashSet();
    for (int col = 0; col < colModel.getColumnCount(); col++) {
      TableColumn column = colModel.getColumn(col);
      Rectangle cellRect = header.getHeaderRect(col);
      List groups = getGroups(groupHeader.getColGroup(column.getModelIndex()));
      for (int level = 0; level < groups.size(); level++) {
        ColGroup group = (ColGroup) groups.get(level);
        if (!painted.add(group.getID())) {
          continue;
        }
        List leaves = group.getLeaves();
        // The span runs from the x of the first leaf's header to the right edge of the last leaf's
        // header. Leaves at x 0 (width 80) and x 80 (width 60) give a rectangle 140 wide.
        Rectangle first = header.getHeaderRect(groupHeader.getColumnIndex((ColGroup) leaves.get(0)));
        Rectangle last = header.getHeaderRect(groupHeader.getColumnIndex((ColGroup) leaves.get(leaves.size() - 1)));
        paintCell(g, column, group.getLabel(),
            new Rectangle(first.x, level * rowHeight, last.x + last.width - first.x, rowHeight));
      }
      // The column header fills the height left below its own groups. With one group, a row height
      // of 20 and a header 60 high, the cell starts at y 20 and is 40 high.
      int y = groups.size() * rowHeight;
      paintCell(g, column, column.getHeaderValue(), new Rectangle(cellRect.x, y, cellRect.width, height - y));
    }
    // Takes the renderer components that the painting added back out of the shared renderer pane.
    rendererPane.removeAll();
  }

  public Dimension getPreferredSize(JComponent c) {
    GroupableTableHeader groupHeader = (GroupableTableHeader) header;
    TableColumnModel colModel = header.getColumnModel();
    int depth = 0;
    for (int col = 0; col < colModel.getColumnCount(); col++) {
      int modelCol = colModel.getColumn(col).getModelIndex();
      depth = Math.max(depth, getGroups(groupHeader.getColGroup(modelCol)).size());
    }
    // Gives one row per group level plus one for the column headers. A depth of 2 with a row
    // height of 20 asks for 60 pixels.
    return new Dimension(colModel.getTotalColumnWidth(), (depth + 1) * getRowHeight());
  }

  /** The visible groups above a leaf, top to bottom; the root without id is left out. */
  private List getGroups(ColGroup leaf) {
    List groups = new ArrayList();
    if (leaf != null) {
      for (Iterator it = leaf.getParents().iterator(); it.hasNext();) {
        ColGroup group = (ColGroup) it.next();
        if (!"".equals(group.getID())) {
          groups.add(group);
        }
      }
    }
    return groups;
  }

  private TableCellRenderer getRenderer(TableColumn column) {
    TableCellRenderer renderer = column.getHeaderRenderer();
    return (renderer != null) ? renderer : header.getDefaultRenderer();
  }

  /** The height of a header cell of one line. */
  private int getRowHeight() {
    TableColumnModel colModel = header.getColumnModel();
    // With no columns there is no renderer to measure, so the preferred height comes out as 0.
    if (colModel.getColumnCount() == 0) {
      return 0;
    }
    TableColumn column = colModel.getColumn(0);
    // Measures a one-character sample, so the row height is that of a single text line in the
    // first column's renderer.
    Component comp = getRenderer(column).getTableCellRendererComponent(header.getTable(), "X", false, false, -1, 0);
    return comp.getPreferredSize().height;
  }

  private void paintCell(Graphics g, TableColumn column, Object value, Rectangle rect) {
    Component comp = getRenderer(column).getTableCellRendererComponent(header.getTable(), value, false, false, -1,
        column.getModelIndex());
    rendererPane.paintComponent(g, comp, header, rect.x, rect.y, rect.width, rect.height, true);
  }
}
