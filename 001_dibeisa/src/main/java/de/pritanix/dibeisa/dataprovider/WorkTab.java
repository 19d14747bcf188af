/*
 * Loads one table of work rows from the server for a select statement and exposes its rows
 * filtered by the active view. load builds the SQL from the base statement plus cube table and
 * ordering, an optional sort column and an optional filter. It then executes the SQL either
 * through a result-set reference or a direct result set and lets the storage manager fill the
 * table. Row access goes through an Index chosen per active view: for cube tables a ListIndex maps
 * view row numbers to storage positions of rows whose TRSN matches the view, otherwise a
 * TrivialIndex passes positions through. List indexes are cached per view and dropped with the
 * table contents.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.SelectStmt;
import de.pritanix.dibeisa.WorkSelectStmt;
import de.pritanix.dibeisa.WorkTableModelManager;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.rmi.RMIException;
import de.pritanix.sql.LightResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WorkTab extends DefaultTable {


    /**
     * Finds rows by drill element or by name; each Index owns one, so cached lookups stay tied to
     * that index's view.
     */
    private interface ReverseLookup {

        public WorkTableEntry getEntryByDrillElement(String drillElement);

        public WorkTableEntry getEntryByName(String name);
    }

    /**
     * Translates a row number as seen by the active view into a storage position and gives that
     * view's row count.
     */
    private interface Index extends ReverseLookup {

        public int map(int index);

        public int size();
    }

    /**
     * Caches drill-element lookups; a miss is resolved by a linear scan of the rows visible in the
     * active view. A cached null reads as a miss again, so lookups that find nothing rescan each
     * time. getEntryByName always returns null.
     */
    private class DefaultReverseLookup implements ReverseLookup {

        private Map drillMap = new HashMap();

        public WorkTableEntry getEntryByDrillElement(String drillElement) {

            WorkTableEntry cachedEntry = (WorkTableEntry)drillMap.get(drillElement);

            if (cachedEntry == null) {

                cachedEntry = WorkTab.this.internalGetEntryByDrillElement(drillElement);

                drillMap.put(drillElement, cachedEntry);
            }

            return cachedEntry;
        }

        public WorkTableEntry getEntryByName(String name) {

            return null;
        }
    }

    /**
     * Identity mapping over all stored rows, used for non-cube tables. It is not cached, so each
     * getCurrentIndex call builds a new one with an empty drill cache.
     */
    private class TrivialIndex implements Index {

        private final ReverseLookup internalReverseLookup = new DefaultReverseLookup();

        public WorkTableEntry getEntryByDrillElement(String drillElement) {

            return internalReverseLookup.getEntryByDrillElement(drillElement);
        }

        public WorkTableEntry getEntryByName(String name) {

            return internalReverseLookup.getEntryByName(name);
        }

        public int map(int index) {

            return index;
        }

        public int size() {

            return getSize();
        }
    }

    /**
     * The k-th view row maps to the storage position stored as an Integer at index k, so size is
     * the number of visible rows.
     */
    private class ListIndex implements Index {

        private final List internalList;

        private final ReverseLookup internalReverseLookup = new DefaultReverseLookup();

        public ListIndex(List list) {

            this.internalList = list;
        }

        public WorkTableEntry getEntryByDrillElement(String drillElement) {

            return internalReverseLookup.getEntryByDrillElement(drillElement);
        }

        public WorkTableEntry getEntryByName(String name) {

            return internalReverseLookup.getEntryByName(name);
        }

        public int map(int index) {

            return ((Integer)internalList.get(index)).intValue();
        }

        public int size() {

            return internalList.size();
        }
    }

    /**
     * Live list of the active view's rows; get and size ask the table on every call, so the list
     * follows index and view changes.
     */
    private final class WorkTableEntryList extends AbstractList {

        public Object get(int index) {

            return WorkTab.this.getWorkTableEntry(index);
        }

        public int size() {

            return WorkTab.this.getRowCount();
        }
    }

    /**
     * 1 for a root table and the parent's level plus one for a nested table.
     */
    private final int level;

    /**
     * Evaluated once, from the view active when the table is created. It decides for the table's
     * whole life whether setupIndex builds filtered list indexes or identity indexes.
     */
    private boolean useIndexMap = WorkTableModelManager.getInstance().getBDef().isCube();

    /**
     * List indexes keyed by view entry; weak keys let an index disappear together with its view
     * object.
     */
    private Map bdefToIndex = new WeakHashMap();

    public WorkTab(WorkSelectStmt select) {

        super(select, new WorkTableEntryFactory(select.getVarname(), select.getKeyName()), DibEisa.getResource().getStorageManagementStrategy());

        this.level = 1;

        this.init();
    }

    public WorkTab(WorkTab parent, WorkSelectStmt select) {

        // A nested table reuses its parent's column metadata.
        super(select, new WorkTableEntryFactory(select.getVarname(), select.getKeyName()), parent.getMetaData(), DibEisa.getResource().getStorageManagementStrategy());

        this.level = parent.getLevel()+1;

        this.init();
    }

    private void init() {

        // Makes load go through a server-side result-set reference instead of a direct result set.
        super.setUsingResultSetRef(true);
    }

    public int getLevel() {

        return this.level;
    }

    /**
     * Stores the filter formula and the variables it mentions, then reloads; load expands
     * calculated variables inside the formula into their expressions.
     */
    public void filter(String formula, Set variables) throws IOException, SQLException, RMIException {

        super.setFilterFormula(formula, variables);

        super.reload();
    }

    /**
     * Stores sort column, direction and optional formula, then reloads; load appends the key after
     * any existing ORDER BY terms.
     */
    public void sort(TableEntry entry, boolean ascending, String formula) throws IOException, SQLException, RMIException {

        super.setSortingVar(entry, ascending, formula);

        super.reload();
    }

    /**
     * Compares the row's TRSN value, trimmed and ignoring case, with the active view's name. Rows
     * of non-cube views are always visible.
     */
    public boolean isVisibleRow(WorkTableEntry row) {

        DescriptTableEntry view = WorkTableModelManager.getInstance().getBDef();

        //cube; row not belonging to view; filter
        if (view.isCube() && !row.getValue("TRSN").toString().trim().equalsIgnoreCase(view.getVarname())) return false;

        return true;
    }

    /**
     * k is a row number in the active view. If only storage rows 2, 5 and 9 belong to the view, k
     * = 1 reads storage row 5.
     */
    public WorkTableEntry getWorkTableEntry(int k) {

        int pos = this.getCurrentIndex().map(k);

        WorkTableEntry wte = (WorkTableEntry)super.getEntry(pos);

        return wte;
    }

    public List getWorkTableEntries() {

        return new WorkTableEntryList();
    }

    public int getRowCount() {

        return this.getCurrentIndex().size();
    }

    /**
     * Looks up the index for the view active right now, so the same table shows different rows
     * after a view change. When no index is cached, setupIndex is called, and for non-cube tables
     * that returns a fresh TrivialIndex every time.
     */
    private Index getCurrentIndex() {

        Index ret = (Index)this.bdefToIndex.get(WorkTableModelManager.getInstance().getBDef());

        if (ret == null) {

            ret = this.setupIndex();
        }

        return ret;
    }

    /**
     * Scans all stored rows in storage order and records the positions of visible ones, so the
     * cost grows with table size. The result is cached under the active view.
     */
    private Index setupIndex() {

        if (this.useIndexMap) {

            List newIndexList = new ArrayList();

            int k = 0;

            for (Iterator rowIter = iterator(); rowIter.hasNext();) {

                WorkTableEntry entry = (WorkTableEntry)rowIter.next();

                if (isVisibleRow(entry)) newIndexList.add(new Integer(k));

                k++;
            }

            ListIndex listIndex = new ListIndex(newIndexList);

            //cache index for this view
            this.bdefToIndex.put(WorkTableModelManager.getInstance().getBDef(), listIndex);

            timestamp("SET UP NEW INDEX");

            return listIndex;
        }

        //no cube
        return new TrivialIndex();
    }

    /**
     * Rebuilds the index for the active view, replacing any cached one.
     */
    public void setComputedColumns(List cols) {

        this.setupIndex();
    }

    /**
     * Dropping cached indexes keeps them from pointing at positions of rows that no longer exist.
     */
    public void clear() {

        super.clear();

        this.bdefToIndex.clear();
    }

    /**
     * Linear scan over the active view's rows comparing drill elements with equals; null input or
     * no match gives null.
     */
    private WorkTableEntry internalGetEntryByDrillElement(String drillElement) {

        if (drillElement != null) {

            List workTableEntries = getWorkTableEntries();

            Iterator iter = workTableEntries.iterator();

            while (iter.hasNext()) {

                WorkTableEntry entry = (WorkTableEntry)iter.next();

                String element = entry.getDrillElement();

                if (drillElement.equals(element)) return entry;
            }
        }

        return null;
    }

    public WorkTableEntry getEntryByDrillElement(String drillElement) {

        return this.getCurrentIndex().getEntryByDrillElement(drillElement);
    }

    /**
     * Returns at once when already loaded. Otherwise it builds the final statement on a copy of
     * stmt in up to three steps and replaces the table contents. On success the stored exception
     * is cleared and loaded is set; on failure the exception is recorded and rethrown, and loaded
     * stays false.
     */
    public synchronized void load(boolean authenticate) throws IOException, SQLException, RMIException {

        if (this.loaded) return;

        SelectStmt tmpStmt = stmt;

        // With cubes, the query targets the table name with '_o' appended and orders by TRSN and
        // nrsort first, followed by the text after ORDER BY in the existing clause.
        if (DescriptController.getInstance().getCurrentDescript() != null && DescriptController.getInstance().getCurrentDescript().getCubes().size() > 0) {

            String tname = tmpStmt.getTabName()+"_o";

            String orderBy = tmpStmt.getOrderBy();

            if (orderBy != null && orderBy.length() > 0) {

                String pattern = "ORDER BY";

                // Upper-casing with a fixed locale lets a lower-case 'order by' be found
                // regardless of the default locale.
                int idx = orderBy.toUpperCase(Locale.GERMANY).indexOf(pattern) + pattern.length();

                orderBy = " ORDER BY TRSN, nrsort" + orderBy.substring(idx);

            } else {

                orderBy = " ORDER BY TRSN, nrsort";
            }

            tmpStmt = new SelectStmt(tname, tmpStmt.getSelectList(), tmpStmt.getWhereClause(), orderBy);
        }

        // The sort key comes after any existing order terms, so cube rows stay grouped by TRSN and
        // nrsort. With a formula, the expression is selected under the alias of the variable name
        // plus 'V' and ordered by that alias. Variable UMS with formula A/B, descending, adds ',
        // (A/B) AS UMSV ' and ends the ORDER BY with ', UMSV DESC'.
        if (this.sortingVar != null) {

            String selectList = tmpStmt.getSelectList();

            if (this.formula != null) selectList = selectList + ", (" + this.formula + ") AS " + this.sortingVar.getVarname() + "V ";

            String orderBy = tmpStmt.getOrderBy();

            if (orderBy != null && orderBy.length() > 0) {

                orderBy = orderBy + ", ";

            } else {

                orderBy =  " ORDER BY ";
            }

            orderBy = orderBy + this.sortingVar.getVarname();

            if (this.formula != null) orderBy = orderBy + "V";

            orderBy = orderBy + (this.ascending ? "" : " DESC");

            tmpStmt = new SelectStmt(tmpStmt.getTabName(), selectList, tmpStmt.getWhereClause(), orderBy);
        }

        // Every occurrence of a calculated variable's name in the filter is replaced by its
        // parenthesised formula text, and the result is ANDed onto the where clause. Filter 'X >
        // 10' with X = A+B yields '... AND ((A+B) > 10)'.
        if (this.filterFormula != null) {

            System.out.println("PRE FILTER " + tmpStmt.getStmtStr());

            String selectList = tmpStmt.getSelectList();

            StringBuffer filterBuffer = new StringBuffer(this.filterFormula);

            for (Iterator varIter = this.filterVariables.iterator(); varIter.hasNext();) {

                Object tmp = varIter.next();

                if (tmp instanceof CalculatedTableEntry) {

                    CalculatedTableEntry entry = (CalculatedTableEntry)tmp;

                    String varname = entry.getVarname();

                    StringBuffer buffer = new StringBuffer();

                    List calculation = entry.getFormula();

                    for (Iterator iter = calculation.iterator(); iter.hasNext();) {

                        Object o = iter.next();

                        if (o instanceof String) buffer.append(o);
                    }

                    int k = filterBuffer.toString().indexOf(varname);

                    while (k >= 0) {

                        filterBuffer.replace(k, k+varname.length(), "(" + buffer + ")");

                        // The next search starts right after the inserted text (formula length
                        // plus the two parentheses), so a formula containing the variable's own
                        // name is not replaced again.
                        k = filterBuffer.toString().indexOf(varname, k + buffer.length() + 2);
                    }
                }
            }

            System.out.println(filterBuffer);

            String whereClause = tmpStmt.getWhereClause() + " AND (" + filterBuffer.toString() + ")";

            tmpStmt = new SelectStmt(tmpStmt.getTabName(), selectList, whereClause, tmpStmt.getOrderBy());

            System.out.println("POST FILTER " + tmpStmt.getStmtStr());
        }

        try {

            LightResultSet rs = null;

            resetTimestamp("EXECUTING SQL STATEMENT");

            // Reference path: the server executes the statement and returns a reference, which is
            // resolved and given to the storage manager. Only a WorkTableEntryFactory can build
            // rows this way.
            if (isUsingResultSetRef()) {

                String ref = DibEisa.getResource().getClient().getResultSetReference(tmpStmt.getStmtStr(), authenticate);

                timestamp("SQL STATEMENT EXECUTED, STARTING HTTP GET");

                // Clearing and refilling happen together while holding sync, so code that
                // synchronizes on it sees either the old or the new contents.
                synchronized (this.sync) {

                    this.clear();

                    if (elementFactory instanceof WorkTableEntryFactory) {

                        storageManager.init(DibEisa.getResource().resolveResultSetRef(ref), (WorkTableEntryFactory)elementFactory);

                    } else {

                        throw new java.lang.UnsupportedOperationException();
                    }
                }                

                timestamp("TABLE OBJECT CREATED");

            } else {

                // Direct path: the result set is closed in the finally block even when filling
                // fails.
                rs = DibEisa.getResource().getClient().executeSQL(tmpStmt.getStmtStr(), authenticate);

                try {

                    synchronized (this.sync) {

                        this.clear();

                        storageManager.init(rs, elementFactory);
                    }

                } finally {

                    rs.close();
                }

                rs = null;
            }

            this.exception = null;

            this.loaded = true;

        } catch (IOException e) {

            this.exception = e;

            throw e;

        } catch (SQLException e) {

            this.exception = e;

            throw e;

        } catch (RMIException e) {

            // The remote cause, if present, is printed before the exception is rethrown.
            this.exception = e;

            if (e.getRemoteException() != null) {

                System.out.println("Remote exception");
                
                e.getRemoteException().printStackTrace();
            }

            throw e;
        }
    }
}
