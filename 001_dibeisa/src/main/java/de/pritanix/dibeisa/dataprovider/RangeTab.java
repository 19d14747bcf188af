package de.pritanix.dibeisa.dataprovider;

import de.pritanix.dibeisa.ColorFactory;
import de.pritanix.dibeisa.SelectStmt;
import de.pritanix.dibeisa.TrafficElement;
import de.pritanix.dibeisa.TrafficElementFactory;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.rmi.RMIException;

import java.sql.SQLException;

/**
 * Die Range Table stellt die Werte der Range Tabelle eines Bildes dar.
 * Dabei sind die upper und lower values fuer den Verkehrssinn und den Gegenverkehrssinn
 * vorhanden bzw betrachtet.
 */
public class RangeTab extends DefaultTable  {

    private static final String tableName  = "EADAT.RANGE";

    /**
     *  der Konstruktor fuer ein neues RangeTab Objekt
     *
     * @param traffic der Descript Eintrag, der die Spalten im Verkehrssinn beschreibt
     * @exception RMIException
     * @exception SQLException
     */
    public RangeTab(DescriptTableEntry traffic)  throws RMIException, SQLException {
        // The picture name is trimmed and upper-cased to match UPCASE(NAME), and single quotes are
        // doubled so the name stays one SQL string literal, e.g. O'K becomes 'O''K'.
        super(new SelectStmt(tableName, "GEUNTEN, GEOBEN, GRUNTEN, GROBEN, ROUNTEN, ROOBEN", "UPCASE(NAME) = '"+traffic.getBild().trim().toUpperCase().replace("'", "''")+"'" ), new TrafficElementFactory(traffic));
    }


    public RangeTab(DescriptTableEntry traffic, RangeTab rt) throws RMIException, SQLException {
        // Same query as above, but reuses the column metadata of rt.
        super(new SelectStmt(tableName, "GEUNTEN, GEOBEN, GRUNTEN, GROBEN, ROUNTEN, ROOBEN", "UPCASE(NAME) = '"+traffic.getBild().trim().toUpperCase().replace("'", "''")+"'" ), new TrafficElementFactory(traffic), rt.getMetaData());
  }
    /**
     * try to get the ColorFactory used by the table entries, return a default if the table is empty.
     */
   public ColorFactory getColorFactory() {
       if(getSize() == 0)
         return new ColorFactory();
       else
         return ((TrafficElement)getEntry(0)).getColorFactory();
   }
}
