/*
 * Describes the columns of a LightResultSet by count, name and label, and maps a column name to
 * its index.
 */
package de.pritanix.sql;

public interface LightResultSetMetaData {
	public int getColumnCount() throws java.sql.SQLException;
	public String getColumnName(int column) throws java.sql.SQLException;
	public String getColumnLabel(int column) throws java.sql.SQLException;
	public int findIndexByName(String name) throws java.sql.SQLException;
}
