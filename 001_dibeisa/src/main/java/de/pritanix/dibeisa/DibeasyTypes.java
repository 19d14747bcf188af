/*
 * Reads every row of eadat.daten once, through the resource's SAS client, into a map keyed by the
 * lower-case "var.field" pair. getType then looks a key up and translates the stored code.
 */
package de.pritanix.dibeisa;

import de.pritanix.rmi.RMIException;
import de.pritanix.rmi.client.sas.SasClient;
import de.pritanix.sql.LightResultSet;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Type infos from the dibeasy table eadat.daten.
 */
public class DibeasyTypes {

    /** Maps 'varname.field' (lower case) to the type stored in eadat.daten. */
    private final Map<String, Integer> typeMap = new HashMap<>();

    public DibeasyTypes() throws SQLException, RMIException {
        System.out.println("easytypes constr");
        SasClient client = DibEisa.getResource().getClient();
        LightResultSet rs =
            client.executeSQL("select var, feld, type from eadat.daten");
        while (rs.next()) {
            String varname = rs.getString(1);
            if (varname == null) {
                varname = "";
            }
            String feldname = rs.getString(2);
            if (feldname == null) {
                feldname = "";
            }
            int type = rs.getInt(3);
            // Both parts are trimmed and lower-cased, and null columns become empty: var " Kunde "
            // with feld "PLZ " gives "kunde.plz". Duplicate keys keep the last row read.
            String key = varname.trim().toLowerCase() + "."
                    + feldname.trim().toLowerCase();
            typeMap.put(key, type);
        }
        rs.close();
    }

    /**
     * Return the mapped type or 0 if unknown.
     */
    public int getType(String varname) {
        // The argument is not normalized, so callers must pass the lower-case "var.field" form.
        Integer typeWrapper = typeMap.get(varname);
        if (typeWrapper != null) {
            // Stored 1 maps to 2 and 2 to 1, 3 stays 3; any other code or a missing key yields 0.
            switch (typeWrapper) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 3;
            }
        }
        return 0;
    }
}
