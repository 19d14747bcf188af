package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.JparamsResultController;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.WorkTableEntry;

import java.awt.Color;
import java.util.Enumeration;

/**
 * 	This class is responsible for color initializations for tabular views (table work view and former result table view).
 * 
 */
public class RowColorFactory {
	
	//name of the data column that determines the background color of this specific row
	public static final String COLNAME_ROWCOLOR = "BCOLOR_";
	
	private boolean rowColorsUsed = false;
	
	/**
	 * Checks whether the current table contains the row color column.
	 */
	public RowColorFactory() {
		
		// Without the global switch the flag stays false, so createColor always returns null.
		if( ! DibEisa.getResource().areRowColorsEnabled() )
			return;
		
		try {
			
			//'connect' to the current result table
			String tablename = JparamsResultController.getInstance().getTableName();
			// A failed work-tree lookup is swallowed here, so tablename can stay null and the
			// metadata lookup below decides.
			try {
				if( tablename == null ) {
					//result table not available; maybe just a work view is displayed
					tablename = WorkTreeBuilder.getInstance().getWorkTab().getStmt().getTabName();
				}
			} catch (Exception e) {
			}
		
			//look for column "BCOLOR_" in table metadata
			Enumeration exEnum = MetaDataPool.getMetaDataPool().getMetaData(tablename).elements();
			TableEntry ve;
			
			while( exEnum.hasMoreElements() ) {
				ve = (TableEntry) exEnum.nextElement();
				// The column name is matched case-insensitively, so "bcolor_" also enables row
				// colors.
				if( ve.getVarname().equalsIgnoreCase(COLNAME_ROWCOLOR) ) {
					rowColorsUsed = true;
					break;
				}
			}
			
		} catch (Exception e) {
		} finally {
			// Runs on every path, so each construction logs the outcome once.
			if( areRowColorsUsed() )
				System.out.println("COLUMN 'BCOLOR_' FOUND IN WORK TABLE");
			else
				System.out.println("COLUMN 'BCOLOR_' NOT FOUND IN WORK TABLE: ROW COLORS NOT USED.");
		}
	}

	public boolean areRowColorsUsed() {
		return rowColorsUsed;
	}
	
	/**
	 * @return null, if row colors are not used
	 */
	public Color createColor( WorkTableEntry ve ) {
		if( ! areRowColorsUsed() )
			return null;
		
		String colString;
		
		try {
			
			colString = ve.getValue(COLNAME_ROWCOLOR).toString().trim().toUpperCase();
			// "CX" is followed by a hex RGB value, e.g. "cxff8000" becomes 0xFF8000 (R 255, G 128,
			// B 0). Bad hex digits throw, are caught, and give null.
			if( colString.startsWith("CX") )
				return new Color( Integer.parseInt( colString.substring(2), 16 ) );
			else if( colString.equals("YELLOW") ) {
				return Color. yellow;
			}
			else if( colString.equals("RED") ) {
				return Color. red;
			}
			else if( colString.equals("GREEN") ) {
				return Color.green;
			}
			else if( colString.equals("BLUE") ) {
				return Color.blue;
			}
			else if( colString.equals("PINK") ) {
				return Color.pink;
			}
			else if( colString.equals("ORANGE") ) {
				return Color.orange;
			}
			else if( colString.equals("MAGENTA") ) {
				return Color.magenta;
			}
			else if( colString.equals("LIGHTGRAY") ) {
				return Color.lightGray;
			}
			else if( colString.equals("GRAY") ) {
				return Color.gray;
			}
			else if( colString.equals("DARKGRAY") ) {
				return Color.darkGray;
			}
			else if( colString.equals("CYAN") ) {
				return Color.cyan;
			}
			else if( colString.equals("BLACK") ) {
				return Color.black;
			}
			else if( colString.equals("WHITE") ) {
				return Color.white;
			}
			else {
				// An empty value returns null without logging. Only unknown non-empty names are
				// logged.
				if( colString.length() > 0 )
					System.out.println( "UNKNOWN COLOR '" + colString + "' will be replaced by 'WHITE'" );
			return null;
			}

		} catch (Exception e) {
		}
		
		// Reached when the value is missing or unparsable. The resulting exception is caught and
		// gives the same null as "not used".
		return null;
	}
	
}
