/*
 * Defines a reduced, read-only, JDBC-like cursor: absolute and next move the position, typed
 * getters read the current row by column index or name, and getMetaData and getRawMetaData
 * describe the columns. XmlRpcResultSet implements it with 1-based column indexes.
 */
package de.pritanix.sql;

import java.util.List;

public interface LightResultSet {
	public boolean absolute(int pos) throws java.sql.SQLException;
	public boolean next() throws java.sql.SQLException;
	public String getString(int columnIndex) throws java.sql.SQLException;
	public String getString(String columnName) throws java.sql.SQLException;
	public int getInt(int columnIndex) throws java.sql.SQLException;
	public int getInt(String columnName) throws java.sql.SQLException;
	public double getDouble(int columnIndex) throws java.sql.SQLException;
	public double getDouble(String columnName) throws java.sql.SQLException;
	public void close() throws java.sql.SQLException;
	public LightResultSetMetaData getMetaData() throws java.sql.SQLException;
	public List getRawMetaData();
	public int getRowCount() throws java.sql.SQLException;
}
