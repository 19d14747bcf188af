package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;
import de.pritanix.dibeisa.dataprovider.JparamsResultController;
import de.pritanix.dibeisa.dataprovider.MetaData_T;
import de.pritanix.rmi.client.sas.SasClient;
import de.pritanix.sql.LightResultSet;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * <P>
 *
 * <TT>MetaDataPool</TT> repr\u00E4sentiert einen Pool
 * von <TT>Vectoren</TT>
 * aus <TT>DefaultTableEntry</TT>-Paaren mit
 * Variablennamen und deren zugeh\u00F6rigen
 * Labeln.
 * <TT>MetaDataPool</TT> ist ein <CODE>Singleton</CODE>,
 * d.h., es wird genau ein Objekt in der Applikation
 * erzeugt. Der Zugriff auf das Objekt erfolgt \u00FCber
 * die statische Methode <TT>getMetaDataPool</TT>.
 * \u00DCber die Methode <TT>getMetaData</TT> kann
 * auf einen <TT>Vector</TT> aus <TT>DefaultTableEntry</TT>-
 * Paaren zugegriffen werden, der die Name-Label-Paare der
 * Variablen enth\u00E4lt.
 * 
 */

public class MetaDataPool {
  private SasClient _client;
  private Hashtable _pool;
  private static MetaDataPool _instance = null;

  private MetaDataPool() {
    _instance = this;
    _pool = new Hashtable();
    _client = DibEisa.getClient();
  }

  /**
   * Liefert das Singleton-Objekt: Der erste
   * Aufruf <CODE>getMetaDataPool()</CODE>
   * erzeugt es.
   *
   */
  public static MetaDataPool getMetaDataPool() {
    if (_instance == null) {
      _instance = new MetaDataPool();
    }
    return _instance;
  }

  /**
   * Accessormethode: Gibt einen  <TT>Vector</TT> aus <TT>DefaultTableEntry</TT>-
   * Paaren zur\u00FCck, der die Name-Label-Paare der
   * Variablen enth\u00E4lt, die sich in der Table/Mbild
   * <TT>table</TT>befinden.
   *
   */
  public Vector getMetaData(String table) {
	// Results are cached per table string exactly as passed, so "a.b" and "A.B" are loaded
	// separately.
	Vector data = null;
	if (_pool.containsKey(table)) {
	  data = (Vector)_pool.get(table);
	}
	else {
	  data = new Vector();
	  try {
      String tabname = null;
      String libname = null;
      // table is expected as LIB.TABLE. Without a dot libname stays null, the check below throws,
      // and an empty vector is returned without caching.
      int idx = table.indexOf(".");
      if (idx >= 0) {
        tabname = table.substring(idx + 1).toUpperCase();
        libname = table.substring(0, idx).toUpperCase();
      }

		String stmt = null;
        LightResultSet rs = null;
        // Only DESCRIPT and EADAT are read from SASHELP.VCOLUMN. Every other library falls back to
        // the MetaData_T of JparamsResultController.
        if (libname.equalsIgnoreCase("DESCRIPT") || libname.equalsIgnoreCase("EADAT")) {

        	// Hochkommas im Tabellennamen verdoppeln, damit das SQL-Literal intakt bleibt
        	stmt = "SELECT DISTINCT NAME, LABEL FROM SASHELP.VCOLUMN WHERE LIBNAME = '" +
            libname+"'" + " AND MEMNAME = '" +  tabname.replace("'", "''") + "'";
        	rs = _client.executeSQL(stmt);
        }

        // A null result from executeSQL takes the same fallback. With no MetaData_T the empty
        // vector is cached.
        if (rs == null) {
            MetaData_T metaData_t = JparamsResultController.getInstance().getMetaData_T();
            if(metaData_t != null){
            	Iterator mdListIter =  metaData_t.getEntryList().iterator();
                while(mdListIter.hasNext()){
                	MetaData_T.Entry entry = (MetaData_T.Entry)mdListIter.next();
                	String varname = entry.getName();
                	String label = (entry.getLabel() == null ? "" : entry.getLabel());
                    data.addElement(new DefaultTableEntry(varname, label));
                }
            }
          }
          else {
	        while(rs.next()) {
      		  String varname = rs.getString(1);
	          String label = rs.getString(2);
	          if (label == null)
      	        label = "";
	          data.addElement(new DefaultTableEntry(varname, label));
         	}
    	  }
		  // Reached only without an exception, so a failed load is retried on the next call.
		  _pool.put(table, data);
	    }
	    catch(Exception e) {
			System.out.println("MetaDaten der Tabelle " + table + " konnten nicht geladen werden: " + e.getMessage());
		}
	  }
	  return data;
	}
}
