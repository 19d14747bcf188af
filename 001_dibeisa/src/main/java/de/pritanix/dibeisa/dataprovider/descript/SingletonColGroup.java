/*
 * Leaf column group that wraps a single TableEntry: its ID and label come from the entry's
 * variable name and label. It has no children, refuses to gain any, and its leaf list is a fixed
 * one-element list holding itself. Passing a parent to the constructor registers the group through
 * parent.addChild, which in DefaultColGroup calls back setParent to record the link. The ancestor
 * list is cached lazily in the same way as in DefaultColGroup.
 */
package de.pritanix.dibeisa.dataprovider.descript;

import de.pritanix.dibeisa.dataprovider.TableEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingletonColGroup implements ColGroup {
    private ColGroup parent;
    private final TableEntry entry;
    private List parents = null;
    private List leaves;
    
    public SingletonColGroup(TableEntry entry, ColGroup parent) {
        // The leaf list is set before the parent registration so that it is ready if the parent
        // collects leaves.
        this.leaves = Collections.singletonList(this);
        this.entry = entry;
        if (parent != null) {
            parent.addChild(this);
        }
    }
    
    public SingletonColGroup(TableEntry entry) {
        this(entry, null);
    }
    
    public String getID() {
        return entry.getVarname();
    }
    
    public String getLabel() {
        return entry.getLabel();
    }
    
    public List getChildren() {
        return Collections.EMPTY_LIST;
    }
    
    public ColGroup getParent() {
        return parent;
    }
    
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
        throw new UnsupportedOperationException("adding children to a SingletonColGroup is not supported");
    }
    
    /**
     * Unlike DefaultColGroup, it does not add itself to the parent's children; it only records the
     * link and drops the cached ancestors.
     */
    public void setParent(ColGroup parent) {
        this.parent = parent;
        parents = null;
    }
    
    public List getLeaves() {
        return leaves;
    }
    
    public int hashCode() {
        return getID().hashCode();
    }
    
    /**
     * Equal to any ColGroup with the same ID, including a DefaultColGroup whose ID matches the
     * entry's variable name.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ColGroup)) {
            return false;
        }
        return getID().equals(((ColGroup) obj).getID());
    }
}
