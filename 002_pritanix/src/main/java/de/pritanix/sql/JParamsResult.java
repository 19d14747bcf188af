/*
 * Bundles three LightResultSet results with an error message, error type and table name.
 */
package de.pritanix.sql;

public interface JParamsResult {
	public LightResultSet get_raw_t();
	public LightResultSet get_raw_b();
	public LightResultSet get_raw_macvar();
	public String getErrorMessage();
	public String getErrorType();
	public String getTableName();
}
