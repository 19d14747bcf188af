/*
 * Declares a dispatch list that is both a java.util.List and a Swing ListModel, with an id, name,
 * description and loaded flag; the controller adds User objects to it and sets those fields.
 */
package de.pritanix.dibeisa.report.dispatch;

import java.util.List;
import java.util.Set;

import javax.swing.ListModel;

public interface DispatchList extends List, ListModel {
    public List getUserList();

    public String getDescription();

    public void setDescription(String description);

    public String getName();

    public void setName(String name);

    public int getId();

    public void setId(int newId);

    public boolean isLoaded();

    public void setLoaded(boolean isLoaded);

    public void fire();
    
    public void startTransaction();
    
    public Set getRemovedUsers();
    
    public Set getAddedUsers();
}
