package de.pritanix.dibeisa;

public class SelectStmt {

	protected String tabName;
	//contains the fields listed after 'SELECT', separated by ",";
	//if selectList contains the char "*" instead of field names, then all fields are concerned
	private String m_selectList;
	
	//whereClause without "WHERE"
	private String m_whereClause;
	//complete clause including "ORDER BY"
	private String m_orderByClause;

	/**
	 * The where clause parameter "whereClause" must not contain the keyword
	 * <code>WHERE</code>.
	 * 
	 * @param whereClause
	 *            null if no search condition is required
	 */
	public SelectStmt(String tabName, String selectList, String whereClause, String orderByClause) {
		this.tabName = tabName;
		m_selectList = selectList;
		m_whereClause = whereClause;
		// The order clause is inserted verbatim, so it must include the "ORDER BY" keyword itself.
		m_orderByClause = orderByClause;
	}

	/**
	 * The where clause parameter "whereClause" must not contain the keyword
	 * <code>WHERE</code>.
	 * 
	 * @param whereClause
	 *            null if no search condition is required
	 */
	public SelectStmt(String tabName, String selectList, String whereClause) {
		this.tabName = tabName;
		m_selectList = selectList;
		m_whereClause = whereClause;
		m_orderByClause = null;
	}

	/**
	 * The where clause parameter "whereClause" must not contain the keyword
	 * <code>WHERE</code>.
	 * 
	 * @param whereClause
	 *            null if no search condition is required
	 */
	public SelectStmt(String tabName, String whereClause) {
		// Selects all columns with the given condition and no ordering.
		this(tabName, "*", whereClause);
	}

	/**
	 * This constructor generates a "SELECT * FROM tab" statement.
	 */
	public SelectStmt(String tabName) {
		this(tabName, "*", null);
	}

	/**
	 * Builds the complete SELECT statement.
	 */
	public String getStmtStr() {
		// Example: ("T", "A,B", "X=1", "ORDER BY A") gives "SELECT A,B FROM T WHERE X=1 ORDER BY
		// A". A null where or order clause is left out entirely.
		return "SELECT " + 
				m_selectList + 
				" FROM " + 
				tabName +
				( m_whereClause == null ? "" : " WHERE " + m_whereClause) +
				( m_orderByClause == null ? "" : " " + m_orderByClause);
	}

	public String getTabName() {
		return tabName;
	}
	
	public String getSelectList() {
		return m_selectList;
	}
	
	public String getOrderBy() {
		return m_orderByClause;
	}

	public String getWhereClause() {
		return m_whereClause;
	}
	/**
	 * adds a new search criteria to the current where clause.
	 */
	public void extendWhereClause(String extension) {
		// The extension is appended verbatim, so it must bring its own leading space and connector
		// such as " AND ...". Without a where clause yet, the extension starts it, less that " AND".
		m_whereClause = m_whereClause == null ? extension.replaceFirst("(?i)^\\s*AND\\s+", "") : m_whereClause + extension;
	}

	public String toString() {
		return getStmtStr();
	}

	protected void setTabName(String tabname) {
		tabName = tabname;
	}

	protected void setWhereClause(String whereClause) {
		m_whereClause = whereClause;
	}
	
	protected void setSelectList(String selectList) {
		m_selectList = selectList;
	}

}
