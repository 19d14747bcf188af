/*
 * Declares a tree-node datasource that can be inserted, removed, checked for accessibility over
 * its subtree, and marked consistent.
 */
package de.pritanix.dibeisa.datasource;

import javax.swing.tree.MutableTreeNode;

public interface TreeDatasource
	extends Datasource,
	        MutableTreeNode
{

  public void insertAsChild(TreeDatasource descendant);
  public void insertAfter(TreeDatasource descendant);

  public void remove();


  public boolean isSubtreeAccessible();
  public TreeDatasource findFirstUnaccessible();


  public boolean isConsistent();
  public void setConsistent();

}
