/*
 * Tree datasource backed by a WorkTab. open prepares the drill select statement for levels below
 * the first, applies the initial sorting and filter settings, opens the table, and leaves the node
 * accessible, consistent and childless. remove tears down the subtree children first and then
 * clears the table; close only invalidates the table.
 */
package de.pritanix.dibeisa.datasource;

import de.pritanix.dibeisa.BilddefinitionPane;
import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.TabPanel;
import de.pritanix.dibeisa.WorkSelectStmt;
import de.pritanix.dibeisa.calc.DefaultFilter;
import de.pritanix.dibeisa.calc.DefaultFormatter;
import de.pritanix.dibeisa.calc.Formula;
import de.pritanix.dibeisa.calc.SyntaxException;
import de.pritanix.dibeisa.dataprovider.CalculatedTableEntry;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.VariableController;
import de.pritanix.dibeisa.dataprovider.WorkTab;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTab;
import de.pritanix.rmi.RMIException;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WorkDatasource
  extends DefaultTreeDatasource
{
  public WorkDatasource( WorkTab table )
  { super( table );
  }

  /**
   * In magic drill mode the node is reopened on every call; otherwise an accessible node returns
   * at once. A failure while reading drill formats prints the trace and returns before the node is
   * opened or marked.
   */
  public synchronized void open()
  { DescriptTab descript = DescriptController.getInstance().getCurrentDescript();
   
		if( !descript.isMagicDrill() && isAccessible() )
      return;
    
    WorkTab tab = (WorkTab)getTable();
    int level = ((WorkTab)getTable()).getLevel();
        
    // Statement preparation runs only for level 2 and deeper, and only in wclick or magic drill
    // mode. The recalc, rename and reset steps run in this order on the same statement.
    if( level > 1 &&		//erste Ebene muss nicht mehr vorbereitet werden
				( descript.isWClick() || descript.isMagicDrill() )
			)
    { try
      { descript.readDrillFormats();
      }
      catch( SQLException ex )
      { ex.printStackTrace();
      
        return;
      }
      catch( RMIException ex )
      { ex.printStackTrace();
      
        return;
      }
      
      ((WorkSelectStmt)tab.getStmt()).recalcDrillList();
      ((WorkSelectStmt)tab.getStmt()).changeTabName();
      ((WorkSelectStmt)tab.getStmt()).resetSelectList();
    }

		setupWhereClause();
    
    super.open();
    
    // Any children from earlier drills are dropped on each open, so drill-downs from this node
    // start fresh.
    removeAllChildren();
    
		// Both flags are set only after the table is open and the children are cleared, so code
		// polling isAccessible, such as the initial drill replay, proceeds only once the node is
		// ready.
		setAccessible();
		setConsistent();
    }
  
	public void setupWhereClause()
	{ 
    // Nothing is applied unless keeping view settings on drill is enabled or the settings come
    // from a report.
    if( ! DibEisa.getResource().isKeepViewSettingsOnDrillEnabled() &&
				! BilddefinitionPane.getInstance().areSettingsFromReport() )
      return;
    
    WorkTab tab = (WorkTab)getTable();

    if( TabPanel.initialCalcVars != null )
      VariableController.getInstance().addCalculatedVariableList( TabPanel.initialCalcVars );

    // Sortierung uebernehmen
    TableEntry cv = null;

		Ordering initord = TabPanel.getInitialOrdering();
		// Sorting is applied only when the ordering names a variable that resolves to a visible
		// one. For a calculated entry its formula string is passed along too.
		if( initord != null &&
				null != initord.getOrderingVarName()
			)
			cv = VariableController.getInstance().getVisibleVariable(initord.getOrderingVarName());
    
    if( cv != null )
    { String formel = null;
      
      if( cv instanceof CalculatedTableEntry )
        formel = VariableController.extractFormulaString( (CalculatedTableEntry)cv );
    
      tab.setSortingVar( cv, TabPanel.getInitialOrdering().isAscending(), formel );
    }


    String whereFormelEingabe = TabPanel.getInitialFilterFormula();

    if( whereFormelEingabe != null )
    { Set varNames = DefaultFilter.parser.extractVarnames( whereFormelEingabe );
      HashSet vars = new HashSet();

      Iterator varIter = varNames.iterator();

      while( varIter.hasNext() )
      { String varName = (String)varIter.next();
        TableEntry var = VariableController.getInstance().getVisibleVariable( varName );

        if( var != null )
          vars.add( var );
      }
      

      try
      { if( whereFormelEingabe != null &&
            whereFormelEingabe.length() > 0 )
        { Formula filterFormula = DefaultFilter.parser.parse( whereFormelEingabe );
  
          // The stored filter is the formatter's rendering of the parsed formula, not the raw
          // input text.
          tab.setFilterFormula( DefaultFormatter.getInstance().format( filterFormula ), vars );
        }
      }
      catch( SyntaxException e )
      { e.printStackTrace();
      }
    }
  }
  
	public String toString()
	{ return getTable().getStmt().toString();
	}

	/**
	 * Uses the statement's time label. Any exception, such as a missing time or a failed cast,
	 * falls back to the statement text.
	 */
	public String getID()
	{	try
		{	return ((WorkSelectStmt)getTable().getStmt()).getTime().getLabel();
		}
		catch( Exception e )
		{	return toString();
		}
	}
	
	/**
	 * Children are removed before this node and its table, so the whole subtree is torn down depth
	 * first.
	 */
	public void remove()
	{ for( int k = 0; k < getChildCount(); k ++ )
		{ TreeDatasource ds = (TreeDatasource)getChildAt( k );	
		
			ds.remove();
		}
		
		super.remove();
		
		getTable().clear();
	}

	public void close()
	{ ((WorkTab)getTable()).invalidate();
	}
}
