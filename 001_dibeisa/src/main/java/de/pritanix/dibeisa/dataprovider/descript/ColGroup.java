/*
 * Node in a column-group tree, exposing children, parent, ancestor chain and leaf descendants.
 */
package de.pritanix.dibeisa.dataprovider.descript;

import java.util.List;

public interface ColGroup {
	String getID();
	String getLabel();
	List getChildren();
	ColGroup getParent();
	void addChild(ColGroup child);
	void setParent(ColGroup parent);
	List getParents();
	List getLeaves();
}
