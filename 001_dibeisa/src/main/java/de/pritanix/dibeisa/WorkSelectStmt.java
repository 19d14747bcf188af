/*
 * Builds the SQL select statements for one node of a drill-down over the jparams result table. A
 * root statement sits at level 1; each child is made from its parent plus one drill value, which
 * raises the level by one and extends the drill path. The WHERE clause filters on LEVEL,
 * optionally on the time value, and on SDRILL_k equal to each value in the path. When the current
 * description has a time entry, the constructors also prepare parts for a parallel statement over
 * the time column, which getTimeDrillSelectStmt builds on first call. Column names and formats are
 * read from DescriptController's current description each time they are needed.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.JparamsResultController;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.TimeTableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WorkSelectStmt extends SelectStmt
{
    protected final List m_varList;

    protected final int m_level;

    protected final TimeTableEntry time;

    /**
     * Drill values for levels 1 to m_level - 1, so its length is always m_level - 1.
     */
    protected String[] m_drills;

    /**
     * Parts of the time-drill statement; they stay null when the description has no time entry.
     */
    private String select, where, orderby;

    /**
     * True only for instances from the private constructor; it switches getVarname and getKeyName
     * to the time column.
     */
    private boolean timeDrill = false;
    
    // a parallel select statement not linked to the normal drill down hierarchy
    // used for jparams drill down
    private WorkSelectStmt timeDrillWorkSelectStmt;

    private WorkSelectStmt(String tabname, String select, String where, String orderby, List varlist,
            int level, String[] drills, TimeTableEntry t)
    {
        // The WHERE clause is passed in whole, so the drill list is not appended a second time
        // here.
        super(tabname, select, where, orderby);
        m_varList = varlist;
        m_level = level;
        m_drills = drills;
        time = t;        
        timeDrill = true;
    }
    
    public WorkSelectStmt(List varList, TimeTableEntry t)
    {
        // Without a time value the WHERE clause is "LEVEL = 1". With one, it is "LEFT(<time
        // varname>)=" followed by the quoted time string and " AND LEVEL = 1".
        super(JparamsResultController.getInstance().getTableName(), createSelectList(varList, 1),
            t == null ?
                "LEVEL = 1" :
                "LEFT(" + DescriptController.getInstance().getCurrentDescript().getTime().getVarname() + ")=" +
                quoteLiteral(String.valueOf(t)) + " AND LEVEL = 1");
        m_varList = varList;
        m_level = 1;
        m_drills = new String[0];
        time = t;
        
        DescriptTableEntry de = DescriptController.getInstance().getCurrentDescript().getTime();
        if (de != null) {
            // The root time-drill statement reads level 0 rows and selects no ancestor labels.
            this.select = createTimeDrillSelectList(varList, 0);
            this.where = "LEVEL = 0";
            this.orderby = "ORDER BY " + de.getKeyName() + " DESC";
        }
    }
    
    public WorkSelectStmt(WorkSelectStmt wss, String drill)
    {
        // For example, a parent at level 2 with drills ["A"] and drill "B" gives level 3, m_drills
        // ["A","B"] and a WHERE ending in "LEVEL = 3 AND SDRILL_1 = 'A' AND SDRILL_2 = 'B'".
        super(wss.getTabName(), createSelectList(wss.m_varList, wss.m_level + 1),
            wss.getTime() == null ?
                "LEVEL = " + (wss.m_level + 1) :
                "LEFT(" + DescriptController.getInstance().getCurrentDescript().getTime().getVarname() + ")=" +
                quoteLiteral(String.valueOf(wss.getTime())) + " AND LEVEL = " + (wss.m_level + 1));
        m_level = wss.m_level + 1;
        m_varList = wss.m_varList;
        m_drills = new String[m_level - 1];
        time = wss.getTime();
        // Copies m_level - 2 elements, which is the parent's whole path, then puts the new drill
        // value last.
        System.arraycopy(wss.m_drills, 0, m_drills, 0, m_level - 2);
        m_drills[m_level - 2] = drill;
        extendWhereClause(getDrillList());
        
        DescriptTableEntry de = DescriptController.getInstance().getCurrentDescript().getTime();
        if (de != null) {
            this.select = createTimeDrillSelectList(wss.m_varList, wss.m_level);
            // Uses the parent's level together with this node's full drill path, and orders by the
            // time key, newest first.
            this.where = "LEVEL = " + wss.m_level + getDrillList();
            this.orderby = "ORDER BY " + de.getKeyName() + " DESC";
        }            
    }
    
    /**
     * Each value is trimmed and its single quotes are doubled. The value is written unquoted only
     * when the column format is NUM and BigDecimal accepts it. For example, O'Neil becomes " AND
     * SDRILL_1 = 'O''Neil'".
     */
    public String getDrillList()
    {
		String ret = "";
		String ins = "''";
		for (int k = 0; k < m_drills.length; k++)
		{
			// we support strings with quotes in the drill path. therefore we double every single quote.
			// this is sql standard
			StringBuffer drill = new StringBuffer(m_drills[k].trim());
			int pos = -1;
			int from = 0;
			while ( (pos = drill.toString().indexOf('\'',from)) >=0) {
				drill.replace(pos, pos+1, ins);
				// Moves past the inserted pair so that the doubled quote is not found and doubled
				// again.
				from = pos+ins.length();
			}
			ret += " AND SDRILL_" + (k + 1) + " = ";
			String format = DescriptController.getInstance().getCurrentDescript().getDrillFormat("SDRILL_" + (k+1));
			if (format != null && format.equalsIgnoreCase("NUM") && isNumber(drill.toString())) {
				ret += drill.toString();
			} else {
				ret += "'" + drill.toString() + "'";
			}

		}
		
		return ret;
    }

    /**
     * Any text that the BigDecimal constructor parses counts as a number, including forms like
     * "1E3".
     */
    private static boolean isNumber(String value)
    {
        try
        {
            new BigDecimal(value);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Wraps the value in single quotes and doubles each inner quote; for example, ab'c becomes
     * 'ab''c'.
     */
    private static String quoteLiteral(String value)
    {
        StringBuffer buf = new StringBuffer(value.length() + 2);
        buf.append('\'');
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '\'')
                buf.append('\'');
            buf.append(c);
        }
        buf.append('\'');
        return buf.toString();
    }

	public String getVarname()
    {
        if (timeDrill) {
            return DescriptController.getInstance().getCurrentDescript().getTime().getVarname();
        }
        return getVarname(m_level);
    }

    public static String getVarname(int level)
    {
        return "DRILL_" + level;
    }

    public String getKeyName()
    {
        if (timeDrill) {
            return DescriptController.getInstance().getCurrentDescript().getTime().getKeyName();
        }
        return getKeyName(m_level);
    }

    public String getKeyName(int level)
    {
        return "SDRILL_" + level;
    }

    /**
     * For level 3 with variables V1 and V2 the result is "DRILL_3, SDRILL_3, [BCOLOR_,] V1, V2,
     * [TRSN,] [time varname,] DRILL_2, DRILL_1". The bracketed columns appear only when row
     * colours, cubes or a time entry exist.
     */
    private static String createSelectList(List varList, int level)
        throws ArrayIndexOutOfBoundsException
    {
        String ret = getVarname(level);

        ret = ret + ", S" + ret;

        // Adding the color id (only if row colors have been defined)
        try
        {
            if (WorkTreeBuilder.getRowColorFactory().areRowColorsUsed())
                ret = ret + ", BCOLOR_";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Should not come
        }

        Iterator varIter = varList.iterator();
        while (varIter.hasNext())
        {
            TableEntry tableEntry = (TableEntry) varIter.next();
            ret = ret + ", " + (tableEntry).getVarname();
        }

        // Checking, if cubes exist for the current description
        if (DescriptController.getInstance().getCurrentDescript().getCubes().size() > 0)
            ret = ret + ", TRSN";

        DescriptTableEntry de = DescriptController.getInstance().getCurrentDescript().getTime();
        if (de != null) { ret = ret + ", " + de.getVarname(); }

        // Ancestor label columns are added from the nearest level downward.
        for (int k = level - 1; k > 0; k--)
        {
            ret = ret + ", " + getVarname(k);
        }

        return ret;
    }

    public TimeTableEntry getTime()
    {
        return time;
    }

    // this is a parallel select statement not linked to the normal drill down hierarchy
    // used for jparams timely drill down
    
    public WorkSelectStmt getTimeDrillSelectStmt()
    {
        // Built once and cached. If the description had no time entry at construction, the null
        // select, where and orderby parts are passed on as they are.
        if (timeDrillWorkSelectStmt == null) {
			timeDrillWorkSelectStmt = new WorkSelectStmt(tabName, select, where, orderby, m_varList, m_level, m_drills, time);
        }
        return timeDrillWorkSelectStmt;
    }

    /**
     * Like createSelectList, but starts with the time column, has no drill key and no separate
     * time column, and returns "" when there is no time entry.
     */
    private static String createTimeDrillSelectList(List varList, int level)
    	throws ArrayIndexOutOfBoundsException
    {
        DescriptTableEntry de = DescriptController.getInstance().getCurrentDescript().getTime();
        String ret = "";
        
        if (de != null)
        {
            ret = de.getVarname();
    
            // Adding the color id (only if row colors have been defined)
            try
            {
                if (WorkTreeBuilder.getRowColorFactory().areRowColorsUsed())
                    ret = ret + ", BCOLOR_";
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Should not come
            }
    
            Iterator varIter = varList.iterator();
            while (varIter.hasNext())
            {
                TableEntry tableEntry = (TableEntry) varIter.next();
                ret = ret + ", " + (tableEntry).getVarname();
            }
    
            // Checking, if cubes exist for the current description
            if (DescriptController.getInstance().getCurrentDescript().getCubes().size() > 0)
                ret = ret + ", TRSN";
    
            // At level 0 or 1 no ancestor columns are added.
            for (int k = level - 1; k > 0; k--)
            {
                ret = ret + ", " + getVarname(k);
            }
        }
        return ret;
    }

	public void changeTabName()
	{
		// Follows the table name currently held by JparamsResultController; the WHERE and select
		// lists are left unchanged.
		setTabName(JparamsResultController.getInstance().getTableName());
	}

	/**
	 * Replaces everything from the first "AND SDRILL" onward with a freshly built drill list, so
	 * changed drill values or formats take effect. If there is no drill part yet, the list is
	 * appended instead.
	 */
	public void recalcDrillList() {
		String list = getDrillList();
		String where = getWhereClause();
		int idx = where.indexOf("AND SDRILL");
		if (idx < 0) {
			// sanity check
			extendWhereClause(list);
		}
		else {
			setWhereClause(where.substring(0,idx) + list);	
		}
	}
    
    public String[] getDrillValues()
    {
        // Returns the internal array itself, so changes made through it affect later getDrillList
        // and recalcDrillList results.
        return m_drills;
    }
    
    public void resetSelectList() {
		// A null table name passes null metadata to getWorkVariables; the list is rebuilt at this
		// statement's own level.
		Vector metaData = tabName == null ? null : MetaDataPool.getMetaDataPool().getMetaData(tabName);
		setSelectList(
			createSelectList(
				DescriptController.getInstance().getCurrentDescript().getWorkVariables(metaData),
				m_level));
    }
}
