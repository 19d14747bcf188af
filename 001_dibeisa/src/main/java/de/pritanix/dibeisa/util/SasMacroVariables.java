package de.pritanix.dibeisa.util;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.rmi.RMIException;
import de.pritanix.sql.LightResultSet;

import java.sql.SQLException;

/**
 * SasMacroVariables dient dazu, an weitere Informationen über
 * die SAS Session zu gelangen.
 */
public class SasMacroVariables 
{	

	/**
	 * Diese Methode wertet SAS-Makro Variablen aus
	 * 
	 * @param varName
	 * @return Wert der Variable oder Leerstring, falls sie nicht gefunden wurde.
	 * @see de.pritanix.dibeisa.DibEisa#getLibName()
	 * @see de.pritanix.rmi.client.sas.SasClient#rsubmit(String)
	 * @see de.pritanix.rmi.client.sas.SasClient#executeSQL(String)
	 * @see de.pritanix.sql.LightResultSet#next()
	 * @see de.pritanix.sql.LightResultSet#getString(String)
	 */

	public static String getVarValue( String varName )
	throws RMIException,
		   SQLException	{

		// varName must not be null. The macro is submitted before MACVAR is queried, so the order
		// of these two calls matters.
		DibEisa.getResource()
			.getClient()
				.rsubmit(
					"%jmacvar("
						+ varName.toUpperCase().trim()
							+ ", LIB = "
								+ DibEisa.getLibName()
									+ ");"
		);

		LightResultSet rs =
            DibEisa.getResource()
                   .getClient()
                       .executeSQL(
                           "SELECT VARWERT FROM "
                               + DibEisa.getLibName()
                                   + ".MACVAR WHERE UPCASE(VARNAME)"
                                       + "='"
                                           + varName.toUpperCase().trim().replace("'", "''")
                                               + "'" );
                        // Only the first matching row is used. No row yields an empty string
                        // rather than null.
                        if(rs.next()) {
                            return rs.getString( "VARWERT" );
		        }
            return "";
	}
}
