/*
 * Computes which tree nodes start out selected and which of their ancestors start out expanded.
 * The work is done at construction, either by querying the application's table or by reading a
 * result set passed in. Rows marked in the GRUND column become selected IDs, and their parent
 * chains, found through VVNR-to-VNR links, become expanded IDs. Failures are only printed, leaving
 * whatever sets were filled so far.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.rmi.RMIException;
import de.pritanix.sql.LightResultSet;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class InitialSelections
{

  private final Set selectedIds = new HashSet();
  private final Set expandedIds = new HashSet();
  private LightResultSet initialTreeRS = null;
  /**
   * Queries the database directly. Any exception is printed and swallowed, so construction never
   * fails.
   */
  InitialSelections()
  {
    try
    {
      initInitialSelections();
    } catch(Exception e)
    {
      System.out.println("WARNING: unable to initialize tree selection:");
      e.printStackTrace();
    }
  }
  /**
   * Works from a result set that the caller has already loaded, instead of running its own
   * queries.
   */
  InitialSelections(LightResultSet lrs)
  {
    initialTreeRS = lrs;
    try
    {
      loadInitialSelections();
    } catch(Exception e)
    {
      System.out.println("WARNING: unable to initialize tree selection:");
      e.printStackTrace();
    }
  }

  private void loadInitialSelections()
      throws RMIException, SQLException
  {
    // When the resource disables initial selection, both sets stay empty.
    if(!DibEisa.getResource().isInitialSelectionEnabled())
      return;
    LightResultSet rs = initialTreeRS;
    for(; rs.next(); ) {
        // A row counts as selected when its trimmed GRUND contains a "1" anywhere, so a value such
        // as "10" also matches.
        if(rs.getString("GRUND") != null && rs.getString("GRUND").trim().indexOf("1") >= 0)
            selectedIds.add(new ChoiceElementID(rs));
    }

    rs.close();
    for(Iterator iter = selectedIds.iterator(); iter.hasNext();) {
        ChoiceElementID id = (ChoiceElementID)iter.next();
        // Climbs one parent per step until createParentID returns null, adding each ancestor to
        // the expanded set.
        while((id = createParentID(initialTreeRS, id.getVvnr())) != null)
            expandedIds.add(id);
    }
  }
  
  /**
   * Finds the row whose VNR matches vvnr, ignoring case and surrounding blanks. A blank vvnr
   * returns null at once. If lrs is null the table is queried; otherwise lrs is scanned. When
   * several rows match, the last one wins. The result set is closed in either case.
   */
  static ChoiceElementID createParentID(LightResultSet lrs, String vvnr)
    throws SQLException, RMIException
  {
    if(vvnr.toUpperCase().trim().equals(""))
      return null;
    
    LightResultSet rs;
    if(lrs == null)
    {
      // Single quotes in vvnr are doubled so that the value stays inside the SQL string literal.
      String stmt = (new StringBuffer()).append("SELECT * FROM ").append(DibEisa.getLibName()).append(".A_").append(DibEisa.getResource().getApplicationName()).append(" WHERE UPCASE(VNR) = '").append(vvnr.replace("'", "''")).append("'").toString();
      rs = DibEisa.getClient().executeSQL(stmt);
    } else
    {
      rs = lrs;
    }
    ChoiceElementID retVal = null;
    while(rs.next())
    {
      if(rs.getString("VNR").toUpperCase().trim().equals(vvnr.toUpperCase().trim()))
      {
        retVal = new ChoiceElementID(rs);
      }
    }

    rs.close();
    return retVal;
  }

  private void initInitialSelections()
      throws SQLException, RMIException
  {
    if(!DibEisa.getResource().isInitialSelectionEnabled())
      return;
    String tabname = (new StringBuffer()).append(DibEisa.getLibName()).append(".A_").append(DibEisa.getResource().getApplicationName()).toString();
    String stmt = (new StringBuffer()).append("SELECT nummer, char, vvnr FROM ").append(tabname).append(" WHERE grund = 1").toString();
    LightResultSet rs = DibEisa.getClient().executeSQL(stmt);
    while(rs.next())
    {
      String nummer = rs.getString("NUMMER");
      // An empty, "null" or "." NUMMER falls back to CHAR as the node's number.
      if(nummer == null || nummer.trim().equals("") || nummer.trim().equalsIgnoreCase("null") || nummer.trim().equals("."))
        nummer = rs.getString("CHAR");
      String vvnr = rs.getString("VVNR");
      selectedIds.add(new ChoiceElementID(nummer, vvnr));
    }
    rs.close();
    if(!selectedIds.isEmpty())
    {
      Set tmpIds;
      // walk up the tree level by level, collecting the parents of all selected nodes
      for(tmpIds = new HashSet(selectedIds); !tmpIds.isEmpty();)
      {
        StringBuffer stmtBuffer = new StringBuffer((new StringBuffer()).append("SELECT nummer, char, vvnr FROM ").append(tabname).append(" WHERE UPCASE(vnr) in ('").toString());
        // The update clause of the for loop appends "','" between values and "')" after the last
        // one. For example, the values a and b give IN ('a','b').
        for(Iterator selIter = tmpIds.iterator(); selIter.hasNext(); stmtBuffer.append(selIter.hasNext() ? "','" : "')"))
        {
          ChoiceElementID elementID = (ChoiceElementID)selIter.next();
          String vvnr = elementID.getVvnr();
          stmtBuffer.append(vvnr == null ? null : vvnr.replace("'", "''"));
        }

        rs = DibEisa.getClient().executeSQL(stmtBuffer.toString());
        // tmpIds is cleared before it is refilled with the parents just found. Once a level
        // returns no rows, the set stays empty and the climb stops.
        tmpIds.clear();
        while(rs.next())
        {
          String nummer = rs.getString("NUMMER");
          if(nummer == null || nummer.trim().equals("") || nummer.trim().equalsIgnoreCase("null") || nummer.trim().equals("."))
            nummer = rs.getString("CHAR");
          String vvnr = rs.getString("VVNR");
          tmpIds.add(new ChoiceElementID(nummer, vvnr));
        }

        rs.close();
        expandedIds.addAll(tmpIds);
      }

    }
  }
  /**
   * Both getters return read-only views of the sets filled during construction.
   */
  Set getInitiallySelectedIDs()
  {
    return Collections.unmodifiableSet(selectedIds);
  }
  Set getInitiallyExpandedIDs()
  {
    return Collections.unmodifiableSet(expandedIds);
  }

}
