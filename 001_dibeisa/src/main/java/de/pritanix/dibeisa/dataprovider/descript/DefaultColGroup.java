/*
 * Mutable column-group node that keeps its children in insertion order and lazily caches its
 * ancestor list and its leaf list. addChild and setParent call each other so that the child list
 * and the parent link stay in step. Because setParent skips re-adding a node that is already its
 * parent's last child, the mutual calls end after one round. addChild clears the leaf caches up
 * the chain of DefaultColGroup ancestors, while setParent clears only this node's own ancestor
 * cache. Equality and hashing use the ID alone.
 */
package de.pritanix.dibeisa.dataprovider.descript;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultColGroup implements ColGroup {
    private final String id;
    private final String label;
    private final List children = new ArrayList();
    private ColGroup parent;
    private List parents;
    private List leaves;
    
    public DefaultColGroup() {
        this("", "");
    }
    
    /**
     * The ID drives equals and hashCode, so it must not be null.
     */
    public DefaultColGroup(String id, String label) {
        this.id = id;
        this.label = label;
    }
    
    public String getID() {
        return id;
    }
    
    public String getLabel() {
        return label;
    }
    
    public List getChildren() {
        return children;
    }
    
    public ColGroup getParent() {
        return parent;
    }
    
    /**
     * Builds a root-first list made of the parent's ancestors followed by the parent itself. For
     * example, with root R, child A and this node under A, the result is [R, A]. The result is
     * cached until setParent runs again, and a root gets the shared immutable empty list.
     */
    public List getParents() {
        if (parents == null) {
            if (parent == null) {
                parents = Collections.EMPTY_LIST;
            } else {
                parents = new ArrayList(parent.getParents());
                parents.add(parent);
            }
        }
        return parents;
    }
    
    public void addChild(ColGroup child) {
        children.add(child);
        child.setParent(this);
        // This node's leaf cache is cleared, along with those of its DefaultColGroup ancestors.
        leaves = null;
        for (ColGroup ancestor = parent; ancestor != null; ancestor = ancestor.getParent()) {
            if (ancestor instanceof DefaultColGroup) {
                ((DefaultColGroup) ancestor).leaves = null;
            }
        }
    }
    
    public void setParent(ColGroup parent) {
        this.parent = parent;
        {
            List children = this.parent.getChildren();
            // The node is re-added only when it is not already the parent's last child. When
            // addChild appended it a moment ago, this check stops the addChild/setParent
            // recursion.
            if (children.isEmpty() || children.get(children.size() - 1) != this) {
                this.parent.addChild(this);
            }
        }
        // Only this node's ancestor cache is dropped; descendants keep whatever ancestor lists
        // they have already cached.
        parents = null;
    }
    
    /**
     * The leaf list is computed once and stays cached until addChild clears it on this node or on
     * a descendant.
     */
    public List getLeaves() {
        if (leaves == null) {
            ArrayList list = new ArrayList();
            addLeaves(this, list);
            leaves = list;
        }
        return leaves;
    }
    
    /**
     * Depth-first, with children taken left to right. A node without children counts as its own
     * leaf, so a lone group yields [this].
     */
    private void addLeaves(ColGroup colGroup, List leaves) {
        List children = colGroup.getChildren();
        if (children.isEmpty()) {
            leaves.add(colGroup);
        } else {
            Iterator colGoupIter = children.iterator();
            while (colGoupIter.hasNext()) {
                ColGroup group = (ColGroup) colGoupIter.next();
                addLeaves(group, leaves);
            }
        }
    }
    
    public int hashCode() {
        return id.hashCode();
    }
    
    /**
     * Matches any ColGroup implementation with an equal ID, including a SingletonColGroup.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ColGroup)) {
            return false;
        }
        return id.equals(((ColGroup) obj).getID());
    }
}
