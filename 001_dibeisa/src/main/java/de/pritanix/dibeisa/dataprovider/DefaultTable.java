/*
 * A table of entries filled by running a SQL select through the application's client. load
 * rebuilds the statement with the chosen sort column or formula and the filter formula, runs it,
 * and hands the rows to a storage manager: a no-op one for strategy 0, a chunked one otherwise.
 * The loaded flag makes load run once until clear, invalidate or reload resets it. load and the
 * other synchronized methods lock the table itself, while reads and the refill of storage lock
 * sync, so a reader never sees storage in the middle of being refilled.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.MetaDataPool;
import de.pritanix.dibeisa.SelectStmt;
import de.pritanix.rmi.RMIException;
import de.pritanix.sql.LightResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class DefaultTable implements Table {
	/**
	 * Lock for the storage manager, distinct from the monitor of the table itself.
	 */
	protected final Object sync = new Object();
	protected StorageManager storageManager = null;
	protected SelectStmt stmt;
	protected TableEntryFactory elementFactory = new DefaultTableEntryFactory();
	protected List metadata = new ArrayList();
	protected TableEntry sortingVar = null;
	protected boolean ascending = true;
	protected String formula = null;
	protected String filterFormula = null;
	protected Set filterVariables = null;
	protected Exception exception = null;
	protected boolean useResultSetRef = false;
	protected boolean loaded = false;

	public DefaultTable(SelectStmt select, TableEntryFactory f) {
		init(select, null, f, 0);
	}

	protected DefaultTable(SelectStmt select, TableEntryFactory f, List metadata) {
		init(select, metadata, f, 0);
	}

	protected DefaultTable(SelectStmt select, TableEntryFactory f, int strategy) {
		init(select, null, f, strategy);
	}

	protected DefaultTable(SelectStmt select, TableEntryFactory f, List metadata, int strategy) {
		init(select, metadata, f, strategy);
	}

	/**
	 * Builds metadata from the result set's raw name/label pairs and fills storage at once, so the
	 * table starts out loaded; no statement is kept.
	 */
	protected DefaultTable(LightResultSet rs, TableEntryFactory factory) throws SQLException, IOException {
                List rawMetaData = rs.getRawMetaData();
		List metadata = new ArrayList();
		ListIterator listIter = rawMetaData.listIterator();
		while (listIter.hasNext()) {
			List row = (List)listIter.next();
                        metadata.add(new DefaultTableEntry((String)row.get(0), (String)row.get(1)));
		}
		init(null, metadata, factory, 0);
		storageManager.init(rs, factory);
		loaded = true;
	}	

	private void init(SelectStmt stmt, List metadata, TableEntryFactory factory, int strategy) {
		this.stmt = stmt;
		this.elementFactory = factory;
		// Without given metadata, the statement's table name selects it from the shared pool, so
		// stmt must not be null in that case.
		if (metadata == null) {
			this.metadata = MetaDataPool.getMetaDataPool().getMetaData(this.stmt.getTabName());
		} else {
			this.metadata = metadata;
		}
		if (strategy == 0) {
			storageManager = new NoopStorageManager();
		} else {
			storageManager = new ChunkStorageManager(strategy);
		}
	}

	public void setStmt(SelectStmt stmt) {
		this.stmt = stmt;
	}

	public SelectStmt getStmt() {
		return stmt;
	}

	public boolean isUsingResultSetRef() {
		return useResultSetRef;
	}

	public void setUsingResultSetRef(boolean use) {
		useResultSetRef = use;
	}

	public void load() throws IOException, SQLException, RMIException {
		load(false);
	}

	/**
	 * Shared by all tables: each timestamp call prints the time since the last reset or mark, then
	 * starts a new interval.
	 */
	public static long timestamp = System.currentTimeMillis();

	public static void resetTimestamp(String msg) {
		System.out.println(msg);
		timestamp = System.currentTimeMillis();
	}

	public void timestamp(String msg) {
		System.out.println(msg + ": " + (System.currentTimeMillis()-timestamp) + " milliseconds.");
		timestamp = System.currentTimeMillis();
	}

	public synchronized void load(boolean authenticate) throws IOException, SQLException, RMIException {
		if (loaded) return;
		SelectStmt tmpStmt = stmt;
		// Sorting adds the sort column to ORDER BY, or for a formula selects the formula as an
		// extra column named after the variable plus V. E.g. variable X, formula a+b, descending,
		// no prior order: the select list gets ', (a+b) AS XV ' and the order becomes ' ORDER BY
		// XV DESC'.
		if (sortingVar != null) {
			String selectList = stmt.getSelectList();
			if (formula != null) {
				selectList += ", (" + formula + ") AS " + sortingVar.getVarname() + "V ";
			}
			String orderBy = stmt.getOrderBy();
			if ((orderBy != null) && (orderBy.length() > 0)) orderBy += ", "; else orderBy = " ORDER BY ";
			orderBy += sortingVar.getVarname();
			if (formula != null) {
			        orderBy += "V";
			}
			orderBy += (ascending ? "" : " DESC");
			tmpStmt = new SelectStmt(stmt.getTabName(),selectList,stmt.getWhereClause(),orderBy);
		}
		// Each calculated filter variable is replaced in the filter text by the String parts of
		// its formula list, other parts being dropped; the result is ANDed onto the where clause.
		// filterVariables must be set whenever filterFormula is, as setFilterFormula does.
		if (filterFormula != null) {
System.out.println("PRE FILTER " + tmpStmt.getStmtStr());
		    String selectList = tmpStmt.getSelectList();
		    StringBuffer filterBuffer = new StringBuffer(filterFormula);
		    Iterator varIter = filterVariables.iterator();
		    while (varIter.hasNext()) {
		            Object tmp = varIter.next();
		            if (tmp instanceof CalculatedTableEntry) {
			            CalculatedTableEntry entry = (CalculatedTableEntry)tmp;
				    String varname = entry.getVarname();
				    StringBuffer buffer = new StringBuffer();
				    List calculation = entry.getFormula();
				    Iterator iter = calculation.iterator();
				    while (iter.hasNext()) {
				            Object o = iter.next();
				            if (o instanceof String) {
					            buffer.append(o);
				            }
				    }
				    int k = 0;
				    while ((k = filterBuffer.toString().indexOf(varname, k)) >= 0) {
				            filterBuffer.replace(k, k+varname.length(), buffer.toString());
				            // Scanning resumes after the inserted text, so a formula that contains
				            // the variable name is not expanded again.
				            k += buffer.length();
				    }
			    }
		    }
                    System.out.println(filterBuffer);
		    String whereClause = tmpStmt.getWhereClause() + " AND (" + filterBuffer.toString()+ ")";
		    tmpStmt = new SelectStmt(tmpStmt.getTabName(), selectList, whereClause, tmpStmt.getOrderBy());
System.out.println("POST FILTER " + tmpStmt.getStmtStr());
		}
		try {
			resetTimestamp("EXECUTING SQL STATEMENT");
			// The reference path streams rows as text and works only with a WorkTableEntryFactory;
			// with any other factory the table is already cleared when
			// UnsupportedOperationException leaves.
			if (isUsingResultSetRef()) {
				String ref = DibEisa.getResource().getClient().getResultSetReference(tmpStmt.getStmtStr(),authenticate);
				timestamp("SQL STATEMENT EXECUTED, STARTING HTTP GET");
				synchronized (sync) {
				        clear();
					if (elementFactory instanceof WorkTableEntryFactory) {
					        storageManager.init(DibEisa.getResource().resolveResultSetRef(ref), (WorkTableEntryFactory)elementFactory);
					} else {
					        throw new UnsupportedOperationException();
					}
				}
			timestamp("TABLE OBJECT CREATED");
			} else {
			        LightResultSet rs = DibEisa.getResource().getClient().executeSQL(tmpStmt.getStmtStr(),authenticate);
				try {
					synchronized (sync) {
                                        	clear();
						storageManager.init(rs, elementFactory);
					}
				} finally {
					// The result set is closed even when filling fails.
					rs.close();
				}
				rs = null;
			}
			// loaded is set only on success; a failure is kept in exception and rethrown, so the
			// next load tries again.
			exception = null;
			loaded = true;
		} catch (IOException e) {
			exception = e;
			throw e;
		} catch (SQLException e) {
			exception = e;
			throw e;
		} catch (RMIException e) {
			exception = e;
			if (e.getRemoteException() != null) {
				System.out.println("Remote exception");
				e.getRemoteException().printStackTrace();
			}
			throw e;
		}
	}

	public String toString() {
  	        if (stmt != null) {
	        	return stmt.getTabName();
	        }
	        return super.toString();
	}

	/**
	 * Returns null for an out-of-range position and for any other failure, which is only printed.
	 */
	public TableEntry getEntry(int k) {
		synchronized (sync) {
			try {
		                return storageManager.getEntry(k);
			} catch (IndexOutOfBoundsException e) {
			        return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
                }
        }

	public void setSortingVar(TableEntry var, boolean ascending, String formula) {
		this.sortingVar = var;
		this.ascending = ascending;
		this.formula = formula;
	}

	public TableEntry getSortingVar() {
	        return sortingVar;
	}

	public boolean isAscending() {
	        return ascending;
	}

	public String getSortingFormula() {
	        return formula;
	}

	public String getFilterFormula() {
		return filterFormula;
	}

	public Set getFilterVariables() {
		return filterVariables;
	}

	public void setFilterFormula(String formula, Set variables) {
		this.filterFormula = formula;
		this.filterVariables = variables;
	}

	/**
	 * Only a filtered table is affected: the filter is dropped and the rows are cleared, so the
	 * next load fetches unfiltered data. Returns whether that happened.
	 */
	public synchronized boolean invalidate() {
		if (filterFormula != null) {
		        setFilterFormula(null, null);
			clear();
			return true;
		}
		return false;
	}

	/**
	 * Forces a fresh query, without authentication, even if the table is already loaded.
	 */
	public synchronized void reload() throws IOException, SQLException, RMIException {
		loaded = false;
		exception = null;
	        load();
	}

	public List getMetaData() {
		return Collections.unmodifiableList(metadata);
	}

	public synchronized void clear() {
		synchronized (sync) {
		        loaded = false;
		        storageManager.clear();
		}
	}

	public Exception getException() {
		return exception;
	}

	public int getSize() {
		synchronized (sync) {
		        return storageManager.getSize();
		}
	}

	/**
	 * Linear scan using equals, so for DefaultTableEntry a match is by variable name ignoring
	 * case; returns -1 when absent.
	 */
	public int getIndex(TableEntry entry) {
	        synchronized (sync) {
		        Iterator iter = iterator();
		    	int k = 0;
			while (iter.hasNext()) {
				TableEntry comp = (TableEntry)iter.next();
				if (comp.equals(entry)) return k;
				k++;
			}
			return -1;
		}
	}

	public Iterator iterator() {
        	synchronized (sync) {
		        return storageManager.iterator();
		}
	}
}
