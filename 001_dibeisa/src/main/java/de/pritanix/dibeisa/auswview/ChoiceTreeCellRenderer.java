/*
 * Draws each choice node with its selected state read from the tree's selection model instead of
 * the passed flag, and in gray when it cannot be selected. The icon is picked in steps, each
 * overriding the last: open or closed by selection, the leaf icon for data leaves, then a merge,
 * key or sum image scaled to leaf-icon size when the resource supplies one.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.dibeisa.DibEisa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class ChoiceTreeCellRenderer extends DefaultTreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		ChoiceTreeNode node=(ChoiceTreeNode)value;
		
		boolean isLeaf=node.getData().isLeaf();
		// The passed sel flag is replaced, so the drawn state always follows the tree's own
		// selection model.
		sel=tree.getSelectionModel().isPathSelected(new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot(node)));
		super.getTreeCellRendererComponent(tree, value, sel, expanded, isLeaf, row, hasFocus);
		
		if (!node.isSelectable()){
			setForeground(Color.gray);
		}
		
		if (sel) { setIcon(getOpenIcon()); } 
		else { setIcon(getClosedIcon()); }
		
		if(isLeaf) setIcon(getLeafIcon());;
		
		ChoiceElement ce = (ChoiceElement)node.getData();
		
		if(ce.isKeyVar()){
			
			// Merge variables are key variables with their own image. A missing image keeps the
			// icon chosen before.
			Image img=ce.isMergeVar()?DibEisa.getResource().getMergeIconImage():DibEisa.getResource().getKeyIconImage();
			if(img!=null){
				img=img.getScaledInstance(getLeafIcon().getIconWidth(),getLeafIcon().getIconHeight(),Image.SCALE_SMOOTH);
				setIcon(new ImageIcon(img));
			}
		}else if(ce.isAnalysisVar()){
			
			Image img=DibEisa.getResource().getSumIconImage();
			if(img!=null){
				img=img.getScaledInstance(getLeafIcon().getIconWidth(),getLeafIcon().getIconHeight(),Image.SCALE_SMOOTH);
				setIcon(new ImageIcon(img));
			}
		}
			
		return this;
    }
}
