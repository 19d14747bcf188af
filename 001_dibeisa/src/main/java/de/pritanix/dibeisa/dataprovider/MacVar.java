/*
 * Reads name/value rows from a result set and picks out the table name, error text, error type and
 * the MBILD value by the row's VARNAME.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.sql.LightResultSet;

public class MacVar {

    private String tableName;
    private String errorMessage;
    private String errorType;
    private String mBild;

    /**
     * Names are matched case-insensitively, and rows with a null VARWERT are skipped. When a name
     * appears more than once, the last row wins.
     */
    MacVar(LightResultSet rs) {

        try {
            while ( rs.next() ){
                if ( rs.getString("VARNAME").equalsIgnoreCase("DATEI") &&
                     rs.getString("VARWERT") != null ) {
                    // Unlike the other three fields, the table name is stored without trimming.
                    tableName = rs.getString("VARWERT");
                    System.out.println("setting tabname "+tableName);
                }
                if ( rs.getString("VARNAME").equalsIgnoreCase("ERRTEXT") &&
                     rs.getString("VARWERT") != null ) {
                    errorMessage = rs.getString("VARWERT").trim();
                }
                if ( rs.getString("VARNAME").equalsIgnoreCase("ERRTYP") &&
                     rs.getString("VARWERT") != null ) {
                    errorType = rs.getString("VARWERT").trim();
                }
                if ( rs.getString("VARNAME").equalsIgnoreCase("MBILD") &&
                     rs.getString("VARWERT") != null ) {
                    mBild = rs.getString("VARWERT").trim();
                }
            }

        } catch (Exception ex) {
            // Any exception, including one thrown by a single row, ends the loop; fields read
            // before it keep their values and the rest stay null.
            System.out.println("Fehler beim auslesen des ResultSets");
            ex.printStackTrace();
        }
    }

    public String getTableName() {
        return tableName;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    public String getErrorType(){
        return errorType;
    }

    public String getMBild(){
        return mBild;
    }
}
