package de.pritanix.dibeisa.auswview;

import de.pritanix.sql.LightResultSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Knoten für den Auswahlbaum. Die Kinder werden erst bei Bedarf geladen.
 * 
 */
public class ChoiceTreeNode extends DefaultMutableTreeNode {
	private final ChoiceElement data;
    private final Auswview auswview;
    private final ChoiceTree tree;
    
	private ChoiceElement[] children = null;
    private boolean leaf = false;
    private boolean resident = false;


	public ChoiceTreeNode(ChoiceTree tree, ChoiceElement data) {
		super(data);
		this.auswview = tree.getAuswview();
		this.data = data;
		this.tree=tree;
		this.leaf=data.isLeaf();
	}
	
	/**
	 * Formuliere SQL-Selects für die Kinder
	 * @return SQL-Selects
	 */
	public String[] getSelectsForChildren() {
		return auswview.getSQLStatementsForChildren(data);
	}
	
	/**
	 * Setze Kinder aus den Ergebnismengen
	 * @param rsChildCount enthält Kinderanzahl
	 * @param rsChilds enthält Einträge für die Kinder
	 */
	public void setChildren(LightResultSet rsChildCount, LightResultSet rsChilds) {
		// Takes effect only if the node is not yet resident.
		children = auswview.getChildren(rsChildCount,rsChilds,data);
	}
	
	/**
	 * Liefert die Nutzdaten.
	 * @return Nutzdaten
	 */
	public ChoiceElement getData() {
		return data;
	}
    /**
     * Ist der Knoten durch Anwahl änderbar, d.h. ist der Knoten selektierbar ? 
     * @return selektierbar ?
     */
    public boolean isSelectable() {
        return getData().isSelectable();
    }
    /**
     * Read from the element data at construction, so it never triggers a load.
     */
    public boolean isLeaf() {
        return leaf;
    }
    public synchronized boolean isResident() {
        return resident;
    }
    /**
     * Lade den Unterbaum des Knotens, um die Anzahl
     * der Kinder korrekt zu liefern.
     */
    public synchronized int getChildCount() {
        // Any child count query loads the children first, so a node JTree expands gets filled.
        if (!isResident()) loadChildren();
        return super.getChildCount();
    }
    /**
     * Lade den Unterbaum des Knotens
     */
    private synchronized void loadChildren() 
    {
        // Set before loading, so calls to getChildCount during the insertions below return without
        // loading again. Each node loads once.
        resident = true;
        // Children preset by a batch query are used. Otherwise they are fetched for this node
        // alone.
        if (children == null) {
            children = auswview.getChildren(data);
        }
            for (int k = 0; k < children.length; ++k) {
                DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
                ChoiceElement currentChild = children[k];
                int currentPos = k;
                // Without a model, the children are added with no tree model events.
                if(model!=null){
                	model.insertNodeInto(new ChoiceTreeNode(tree,currentChild), ChoiceTreeNode.this, currentPos);
                }else{
                	ChoiceTreeNode.this.add(new ChoiceTreeNode(tree,currentChild));
                }
            }
    }
    
}
