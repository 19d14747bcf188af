/*
 * A table built from a select statement: load fills it, optionally swapping out data on a reload.
 * Rows are read by position, by iterator or back to an index, alongside the column metadata.
 * getException exposes a stored exception.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.dibeisa.SelectStmt;
import de.pritanix.rmi.RMIException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public interface Table {
    public void setStmt(SelectStmt stmt);
    public SelectStmt getStmt();

    public boolean isUsingResultSetRef();
    public void setUsingResultSetRef(boolean usingResultSetRef);

    public void load() throws IOException, SQLException, RMIException ;
    public void load(boolean swapOutOnReLoad) throws IOException, SQLException, RMIException ;

    public int getSize() ;
    public TableEntry getEntry(int k);
    /**
     * get the index of an Entry in the List.
     * @param entry
     */
    public int getIndex(TableEntry entry);
    public Iterator iterator();


    public List getMetaData();

    public void clear();

    public Exception getException();

}
