/*
 * Caches three macro variables read from the library's macvar table through the shared SAS client.
 * The client and the query are fixed once, when the class loads and builds its single instance.
 * reload queries every row and refills the fields. The getters return the values from the last
 * reload, or null before the first one.
 */
package de.pritanix.dibeisa.util;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.rmi.RMIException;
import de.pritanix.rmi.client.sas.SasClient;
import de.pritanix.sql.LightResultSet;

import java.sql.SQLException;

/**
 * Diese SingletonKlasse stellt die Macrovariablen ERRNR, ERRTYP und ERRTEXT zur Verfuegung. 
 */

public final class MacVar {
    //Singleton Instanz
    private static final MacVar singleton = new MacVar();
    
    private final SasClient client;
    private final String stmt;
    private String error = null;
    private String type = null;
    private String msg = null;
    
    private MacVar() {
        client = DibEisa.getResource().getClient();
        // The library name is read only here, so later changes to it do not reach this query.
        stmt = "select varname, varwert from "+DibEisa.getLibName()+".macvar";
    }
    
    public static MacVar getInstance() {
        return singleton;
    }

    public void reload() throws RMIException, SQLException {
        LightResultSet rs = client.executeSQL(stmt);
        // All three fields are cleared after the query succeeds. A name missing from the result
        // therefore stays null instead of keeping an old value, while a throwing executeSQL leaves
        // the old values in place.
        error = null;
        type = null;
        msg = null;
        while( rs.next()) {
            String varname = rs.getString("varname");
            if( varname != null && varname.equalsIgnoreCase("errnr")) {
                error = rs.getString("varwert");
                // An empty value is stored as null, so callers need to test only for null.
                if( error != null && error.length() == 0 ) {
                    error = null;
                }
                continue;
            }
            if( varname != null && varname.equalsIgnoreCase("errtyp")) {
                type = rs.getString("varwert");
                if( type != null && type.length() == 0 ) {
                    type = null;
                }
                continue;
            }
            if( varname != null && varname.equalsIgnoreCase("errtext")) {
                msg = rs.getString("varwert");
                if( msg != null && msg.length() == 0 ) {
                    msg = null;
                }
            }        
        }
    }
    
    public String getError() {return error;}
    public String getType() {return type;}
    public String getMessage() {return msg;}
    
}
