/*
 * Wraps a description table, loaded either through a select statement or from a ready result set,
 * whose rows are DescriptTableEntry objects tagged with types, and answers questions about it by
 * scanning those rows by type or by view. The TYPE_BDEF entries (the views) are cached once as a
 * list and a name map. The current view starts at the index chosen by getInitialBdefIndex, which
 * may read an MBILD value from the parameter controller or from the MACVAR table. Choice elements,
 * cubes, export types, excluded labels, the column group tree and name-to-entry hits are cached
 * lazily on first use and never rebuilt by this class. Data-type lookups for drill variables and
 * choice elements fill Hashtables, and the choice-element table is static and shared by every
 * instance.
 */
package de.pritanix.dibeisa.dataprovider.descript;

import de.pritanix.dibeisa.BackgroundColorFactory;
import de.pritanix.dibeisa.ColorFactory;
import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.DibeisaApplicationData;
import de.pritanix.dibeisa.JFormat;
import de.pritanix.dibeisa.SelectStmt;
import de.pritanix.dibeisa.TrafficLight;
import de.pritanix.dibeisa.auswview.ChoiceElement;
import de.pritanix.dibeisa.auswview.DirectInputController;
import de.pritanix.dibeisa.dataprovider.DefaultTable;
import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;
import de.pritanix.dibeisa.dataprovider.JparamsResultController;
import de.pritanix.dibeisa.dataprovider.MacVar;
import de.pritanix.dibeisa.dataprovider.MetaData_T;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.rmi.RMIException;
import de.pritanix.sql.LightResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DescriptTab extends DefaultTable {

	/**
	 * Result codes of getSelectMode; SELECTMODE_UNKNOWN is returned when the SPARTE, SDEF and DDEF
	 * entries match none of the other modes.
	 */
	public static final int SELECTMODE_UNKNOWN = 0;
	
	public static final int SELECTMODE_SPARTE = 1;
	
	public static final int SELECTMODE_SDEF = 2;
	
	public static final int SELECTMODE_DDEF = 3;
	
    /**
     * Copied from the application data by the first constructor; the result-set constructor leaves
     * it at false.
     */
    boolean special = false;
	
    private final String m_macro;
    
	private final String m_title;
	
	private final TrafficLight m_trafficLight;
	
    /**
     * Maps upper-cased variable names to "NUM" or "CHAR"; it stays null until readDrillFormats has
     * run, and until then getDrillFormat returns null.
     */
    private Hashtable drillFormat;
    
    /**
     * Static, so one VNR-to-type table is shared by every DescriptTab; getTypeOfElement reads it
     * directly, so setChoiceElementHashTable or resetChoiceElementHashTable must have run before
     * its first call.
     */
    private static Hashtable choiceElementHashTable;
	
    private boolean wClickFlag;
    
    private boolean magicDrillFlag;
    
    /**
     * -1 means not yet determined; getInitialBdefIndex replaces it with a position in the view
     * list, and setInitialBdef can overwrite it with a matched position or 0.
     */
    private int _initialBDefIndex;

	/**
	 * Builds the select statement from the application's description, loads the rows, then scans
	 * them once to set the click and expand flags. The index reset must come before
	 * getInitialBdef, because that call computes and caches the starting view. The traffic light
	 * is created last, after the rows and the current view are in place.
	 */
	DescriptTab(DibeisaApplicationData appData) throws RMIException, SQLException, IOException {
		super(new SelectStmt(appData.getDescript()), new DescriptTableEntryFactory());
        special = appData.isSpecial();
        m_macro = appData.getMakro();
        m_title = appData.toString();
        // The load must run before the scan below, since the iterator walks the loaded rows.
        super.load(true);
        wClickFlag = false;
        magicDrillFlag = false;
        // One pass sets each flag as soon as any entry of the matching type is seen; neither flag
        // is ever reset to false afterwards.
        Iterator iter = iterator();
        while (iter.hasNext()) {
            DescriptTableEntry elt = (DescriptTableEntry) iter.next();
            if (elt.isOfType(DescriptTableEntry.TYPE_CLICK)) wClickFlag = true;
            if (elt.isOfType(DescriptTableEntry.TYPE_EXPAND)) magicDrillFlag = true;
        }
        _initialBDefIndex = -1;
        this.curBdef = getInitialBdef();
        m_trafficLight = new TrafficLight(this);
	}

	/**
	 * Builds the table directly from an already executed result set, so no load call is made here;
	 * macro and title come from the arguments instead of application data.
	 */
	DescriptTab(LightResultSet rs, String macro, String title) throws SQLException, IOException, RMIException, InterruptedException {
        super(rs, new DescriptTableEntryFactory());
        
        m_macro = macro;
        m_title = title;
        
        wClickFlag = false;
        Iterator iter = iterator();
        while (iter.hasNext()) {
            DescriptTableEntry elt = (DescriptTableEntry) iter.next();
            if (elt.isOfType(DescriptTableEntry.TYPE_CLICK)) wClickFlag = true;
            if (elt.isOfType(DescriptTableEntry.TYPE_EXPAND)) magicDrillFlag = true;
        }
        _initialBDefIndex = -1;
        this.curBdef = getInitialBdef();
        m_trafficLight = new TrafficLight(this);
	}

    /**
     * Filled on the first getBase call and kept for the life of the object.
     */
    private Map baseElements = null;
    /**
     * Builds placeholder ChoiceElements from the AUSWAHL entries first and the DAUSWAHL entries
     * second, keyed by variable name, so a DAUSWAHL entry with the same name replaces the AUSWAHL
     * one. Example: AUSWAHL "REGION" labelled "Region" and DAUSWAHL "REGION" labelled "Gebiet"
     * give getBase("REGION") the label "Gebiet". A name used by neither type returns null.
     */
    public ChoiceElement getBase(String fileName) {
        if (baseElements==null) {
            Map result = new HashMap();
            DescriptTableEntry[] dChoiceElements = getElementsFromType(DescriptTableEntry.TYPE_DAUSWAHL);
            
            for (Iterator choiceIter = getChoiceElements().iterator(); choiceIter.hasNext();) {
                DescriptTableEntry choiceElement = (DescriptTableEntry) choiceIter.next();
                String varname = choiceElement.getVarname();
                String label = choiceElement.getLabel();
                ChoiceElement nbase = new ChoiceElement(null,label,varname,"","","",varname,0);
                result.put(varname,nbase);
            }
            
            for (int k=0; k<dChoiceElements.length; k++) {
                DescriptTableEntry choiceElement = dChoiceElements[k];
                String varname = choiceElement.getVarname();
                String label = choiceElement.getLabel();
                ChoiceElement nbase = new ChoiceElement(null,label,varname,"","","",varname,0);
                result.put(varname,nbase);
            }
            
            baseElements = result;
        }
        return (ChoiceElement) baseElements.get(fileName);
    }
    
    public String getTitle() {
    	return this.m_title;
    }
    
    public boolean isSpecial() {
        return special;
    }
    
    /**
     * Trims and lower-cases the application name before comparing, so " EASY " also counts as
     * "easy".
     */
    public boolean isEasy() {
        return DibEisa.getResource().getApplicationName().trim().toLowerCase().equals("easy");
    }
    
    private List bdefList = null;
    private Map bdefMap = null;
    
    /**
     * Builds the view list in table order and then the name-to-view map from that list, both
     * unmodifiable. The map must be built after the list because it iterates it; if two views
     * share a variable name, the list keeps both while the map keeps the later one.
     */
    private void ensureBdefCache() {
        if (bdefList==null) {
        	List list = new ArrayList();
            
            Iterator iter = iterator();
            while (iter.hasNext()) {
            	DescriptTableEntry element = (DescriptTableEntry) iter.next();
                if (element.isOfType(DescriptTableEntry.TYPE_BDEF)) list.add(element);
            }
            this.bdefList = Collections.unmodifiableList(list);
        }
        if (bdefMap==null) {
        	Map map = new HashMap();
            for (Iterator iter = bdefList.iterator(); iter.hasNext();) {
            	DescriptTableEntry element = (DescriptTableEntry) iter.next();
                map.put(element.getVarname(),element);
            }
            this.bdefMap = Collections.unmodifiableMap(map);
        }
    }
	
    /**
     * Returns null when no view has exactly that variable name; this lookup is case-sensitive and
     * untrimmed, unlike the matching in getInitialBdefIndex and setInitialBdef.
     */
    public DescriptTableEntry getBdefElement(String bdef) {
        ensureBdefCache();
        return (DescriptTableEntry) bdefMap.get(bdef);
    }
	
    /**
     * Cube views among the TYPE_BDEF entries, filled once by getCubes.
     */
    private List cubeList = null;
    
    public List getBdefElements() {
        ensureBdefCache();
        return this.bdefList;
    }
    
    private List choiceList = null;
    
    /**
     * Caches the AUSWAHL entries in table order as an unmodifiable list.
     */
    public List getChoiceElements() {
    	if (this.choiceList==null) {
			List resultList = Arrays.asList(getElementsFromType(DescriptTableEntry.TYPE_AUSWAHL));
			this.choiceList = Collections.unmodifiableList(resultList);
    	}
    	return this.choiceList;
    }
	
	private Map getBdefMap() {
        ensureBdefCache();
        return bdefMap;
	}
	
	/**
	 * Scans every row on each call; callers that need repeated answers cache the result
	 * themselves. Returns an empty array when no entry has the type.
	 */
	public DescriptTableEntry[] getElementsFromType(DescriptTableEntryType type) {
		Iterator iter = iterator();
		List resultList = new ArrayList();
		while (iter.hasNext()) {
			DescriptTableEntry element = (DescriptTableEntry)iter.next();
            if (element.isOfType(type)) resultList.add(element);
		}
		DescriptTableEntry[] ret = new DescriptTableEntry[resultList.size()];
		resultList.toArray(ret);
		return ret;
	}
    
	/**
	 * Keeps only BILD-type entries of the given view, in table order; both the work variables of a
	 * view and its column ordering come from here.
	 */
	private List getElementsFromBild(String bild) {
		Iterator iter = iterator();
		List resultList = new ArrayList();
		while (iter.hasNext()) {
			DescriptTableEntry element = (DescriptTableEntry)iter.next();
			if (element.isOfBild(bild)&&element.isOfType(DescriptTableEntry.TYPE_BILD)) {
				resultList.add(element);
			}
		}
		return Collections.unmodifiableList(resultList);
	}
	
    /**
     * Unlike getElementsFromBild, this counts entries of any type in the view, and compares
     * variable names trimmed and upper-cased, so "abc " matches "ABC".
     */
    public boolean viewContains(String view, String varname) {
        Iterator iter = iterator();
        List resultList = new ArrayList();
        while (iter.hasNext()) {
            DescriptTableEntry element = (DescriptTableEntry)iter.next();
            if (element.isOfBild(view)) {
                resultList.add(element.getVarname().trim().toUpperCase());
            }
        }
        return resultList.contains(varname.trim().toUpperCase());
    }
	
    /**
     * True when at least one AUSWAHL entry is marked direct.
     */
    public boolean isDirectExportEnabled() {
    	return !getDirectExportChoiceElements().isEmpty();
    }
    
    public boolean isDChoiceEnabled() {
        return !getDChoiceElements().isEmpty();
    }
    
    /**
     * Returns a fresh, modifiable list on each call, unlike the cached getChoiceElements.
     */
    public List getDChoiceElements() {
        Iterator iter = iterator();
        List resultList = new ArrayList();
        while (iter.hasNext()) {
            DescriptTableEntry element = (DescriptTableEntry)iter.next();
            if (element.isOfType(DescriptTableEntry.TYPE_DAUSWAHL)) {
                resultList.add(element);
            }
        }
        return resultList;
    }
	
	public List getDirectExportChoiceElements() {
		Iterator iter = iterator();
		List resultList = new ArrayList();
		while (iter.hasNext()) {
			DescriptTableEntry element = (DescriptTableEntry) iter.next();
			if (element.isDirect() && element.isOfType(DescriptTableEntry.TYPE_AUSWAHL)) {
				resultList.add(element);
			}
		}
		return resultList;
	}
	
    /**
     * Returns the first direct DDEF entry in table order, or null when there is none.
     */
    public DescriptTableEntry getDirectDrillElement() {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            DescriptTableEntry element = (DescriptTableEntry) iter.next();
            if (element.isDirect() && element.isOfType(DescriptTableEntry.TYPE_DDEF)) {
                return element;
            }
        }
        return null;
    }

	private List getWorkVariables(DescriptTableEntry bDef) {
	    return getElementsFromBild(bDef.getVarname());
	}
	/**
	 * Collects the BILD entries of every non-cube view without duplicates, in the order the views
	 * and their variables appear. It then walks the metadata: an entry already collected (by
	 * equals) takes the metadata's label, and one not collected is appended only if its name
	 * starts with an underscore and the current view is a cube. Example: views A(x, y) and B(y, z)
	 * with metadata y and _n give x, y, z, and _n is added only when the current view is a cube.
	 */
	public List getWorkVariables(List metadata) {
        List bdefList = getBdefElements();
        DescriptTableEntry currentBdef = getCurrentBdef();
        System.out.println("currentBdef=" + currentBdef);
        
        // A null current view counts as not a cube, so underscore variables are then never
        // appended.
        boolean cube = currentBdef!=null && currentBdef.isCube();
        List resultList = new ArrayList();
        Iterator bdefIter = bdefList.iterator();
        while (bdefIter.hasNext()) {
            DescriptTableEntry bdefElement = (DescriptTableEntry) bdefIter.next();
            if (!bdefElement.isCube()) {
                List vlist = getWorkVariables(bdefElement);
                Iterator vlistIter = vlist.iterator();
                while (vlistIter.hasNext()) {
                    Object o = vlistIter.next();
                    if (!resultList.contains(o)) {
                        resultList.add(o);
                    }
                }
            }
        }
        for (int k=0; k<metadata.size(); k++) {
            TableEntry element = (TableEntry) metadata.get(k);
            if (resultList.contains(element)) {
                int pos = resultList.indexOf(element);
                TableEntry ge = (TableEntry) resultList.get(pos);
                // The collected entries are the table's own rows, so this label change persists in
                // the table beyond the returned list.
                ge.setLabel(element.getLabel());
            }
            else {
                if (element.getVarname().startsWith("_")&&cube) resultList.add(element);
            }
        }
        return Collections.unmodifiableList(resultList);
	}

    public List getVarOrdering(String bdef) {
        return getElementsFromBild(bdef);
    }
    
    private DescriptTableEntry curBdef;
	public DescriptTableEntry getCurrentBdef() {
        return this.curBdef;
	}

    /**
     * An unknown name sets the current view to null.
     */
    public void setCurrentBdef(String bdef) {
        curBdef = (DescriptTableEntry)getBdefMap().get(bdef);
    }

    /**
     * Filters the cached view list for cube entries once; the returned list is the cached
     * ArrayList itself, not an unmodifiable view.
     */
    public List getCubes() {
        if (cubeList==null) {
            List bdefList = getBdefElements();
            List cList = new ArrayList();
            Iterator bdefIter = bdefList.iterator();
            while (bdefIter.hasNext()) {
                DescriptTableEntry entry = (DescriptTableEntry) bdefIter.next();
                if (entry.isCube()) {
                    cList.add(entry);
                }
            }
            this.cubeList = cList;
        }
        return this.cubeList;
    }
    
    public List getTraffic() {
    	return Arrays.asList(getElementsFromType(DescriptTableEntry.TYPE_TRAFFIC));
    }
    
	/**
	 * Picks by priority MONAT, then QUARTAL, then JAHR, then ZEIT, taking the first entry of the
	 * first type present; a table with both a JAHR and a MONAT entry returns the MONAT one.
	 * Returns null if none exist.
	 */
	public DescriptTableEntry getTime() {
		DescriptTableEntry[] gea = getElementsFromType(DescriptTableEntry.TYPE_MONAT);

		if (gea.length > 0) {
			return gea[0];
		}
		gea = getElementsFromType(DescriptTableEntry.TYPE_QUARTAL);
		if (gea.length > 0) {
			return gea[0];
		}
		gea = getElementsFromType(DescriptTableEntry.TYPE_JAHR);
		if (gea.length > 0) {
			return gea[0];
		}
		gea = getElementsFromType(DescriptTableEntry.TYPE_ZEIT);
		if (gea.length > 0) {
			return gea[0];
		}

		return null;
	}

	/**
	 * Decides from which of SPARTE, SDEF and DDEF entries exist: SPARTE alone gives SPARTE mode;
	 * SPARTE with SDEF gives SDEF even when DDEF also exists; otherwise any DDEF gives DDEF,
	 * including SPARTE with DDEF but no SDEF; everything else, such as SDEF without SPARTE, gives
	 * UNKNOWN. Each call rescans the table three times.
	 */
	public int getSelectMode() {
		boolean sparte = (getElementsFromType(DescriptTableEntry.TYPE_SPARTE).length > 0);
		boolean sdef = (getElementsFromType(DescriptTableEntry.TYPE_SDEF).length > 0);
		boolean ddef = (getElementsFromType(DescriptTableEntry.TYPE_DDEF).length > 0);

		if (sparte && !sdef && !ddef) {
			return SELECTMODE_SPARTE;
		} else if (sparte && sdef) {
			return SELECTMODE_SDEF;
		} else if (ddef) {
			return SELECTMODE_DDEF;
		}
		return SELECTMODE_UNKNOWN;
	}
    
    private List selectionModeList = null;
    
    /**
     * Caches the variable names of AUSWAHL entries whose trimmed view value is exactly "1".
     */
    public List getTreeSelectionMode() {
        if (this.selectionModeList==null) {
            List resultList = new ArrayList();
            Iterator allIter = getChoiceElements().iterator();
            while (allIter.hasNext()) {
                DescriptTableEntry entry = (DescriptTableEntry) allIter.next();
                if (entry.getBild().trim().equals("1")) resultList.add(entry.getVarname());
            }
            this.selectionModeList = Collections.unmodifiableList(resultList);
        }
        return this.selectionModeList;
    }

	public String getMacro() {
		return this.m_macro;
	}
	
	/**
	 * Cube views get a color factory keyed on the view entry, other views one keyed on the
	 * variable.
	 */
	public ColorFactory getColorFactory(DescriptTableEntry bDef, TableEntry var) {
		if (bDef.isCube()) {
			return this.m_trafficLight.getColorFactory(bDef);
		}
		return this.m_trafficLight.getColorFactory(var);
	}
	
	public BackgroundColorFactory getBackgroundColorFactory(TableEntry ge) {
		return new BackgroundColorFactory(ge);
	}
	
	/**
	 * Each level's variable name is preceded by one space, so levels A and B give " A B", and no
	 * levels give an empty string.
	 */
	public String getDrillString(TableEntry[] drillSelection) {
		String ret = "";
		for (Iterator iter = this.getDrillLevels(drillSelection).iterator(); iter.hasNext();) {
			ret += " " + ((TableEntry) iter.next()).getVarname();
		}
		return ret;
	}
	
	/**
	 * SPARTE mode returns every SPARTE entry and ignores the selection. SDEF mode returns the
	 * SPARTE entries whose trimmed view value equals a selected entry's trimmed name, ignoring
	 * case, adding one copy per match, so a selection listing a name twice repeats that entry.
	 * DDEF mode returns the selection unchanged, and UNKNOWN mode an empty list.
	 */
	public List getDrillLevels(TableEntry[] drillSelection) {
		List ret = new ArrayList();
		switch (getSelectMode()) {
			case DescriptTab.SELECTMODE_SPARTE:
	            DescriptTableEntry[] gea = getElementsFromType(DescriptTableEntry.TYPE_SPARTE);
	            for (int k=0; k<gea.length; k++) {
	                ret.add(gea[k]);
	            }
				break;
			case DescriptTab.SELECTMODE_SDEF:

	            gea = getElementsFromType(DescriptTableEntry.TYPE_SPARTE);
				for (int k = 0; k < gea.length; k++) {
					for (int j = 0; j < drillSelection.length; j++) {
						if (gea[k].getBild().trim().equalsIgnoreCase(drillSelection[j].getVarname().trim())) {
							ret.add(gea[k]);
						}
					}
				}
				break;
			case DescriptTab.SELECTMODE_DDEF:
				for (int k = 0; k < drillSelection.length; k++) {
					ret.add(drillSelection[k]);
				}
				break;
		}
		return ret;
	}
	
    /**
     * Returns null when there are no views; otherwise the index is either a matched position or 0,
     * so it lies within a non-empty view list.
     */
    public DescriptTableEntry getInitialBdef() {
        DescriptTableEntry ret = null;
        List bdefList = getBdefElements();
        if (!bdefList.isEmpty()) ret = (DescriptTableEntry) bdefList.get(getInitialBdefIndex());
        return ret;
    }
    
	public int getBdefCount() {
        return getBdefElements().size();
    }
    
    // Determined once: by the MBILD setting if enabled, otherwise the first non-cube view.
    public int getInitialBdefIndex() {
		List bdefList = getBdefElements();
		// Only the first successful computation is cached; later calls return the stored index
		// without touching the parameter controller or the database.
		if (_initialBDefIndex==-1) {
			if (DibEisa.getResource().isMBildEnabled()) {
				String initialBdef = "";
				MacVar macVar = JparamsResultController.getInstance().getMacVar();
				if(macVar != null) {
					initialBdef = macVar.getMBild();
				}

				// An empty or missing MBILD from the parameter controller falls back to reading it
				// from the MACVAR table in the library given by DibEisa.getLibName.
				if((initialBdef==null)||(initialBdef.length()==0)) {
					LightResultSet rs = null;
					try {
						rs = DibEisa.getResource().getClient().executeSQL(
								"SELECT VARWERT FROM " 
								+ DibEisa.getLibName() 
								+ ".MACVAR WHERE UPCASE(VARNAME)='MBILD'");
						if (rs.next()) {
							initialBdef = rs.getString("VARWERT").trim();
						}						
					} catch (Exception e) {
						e.printStackTrace();
						// A failed query returns 0 without storing it, so the next call queries
						// again.
						return 0;
					} finally {
						if (rs != null) {
							try {
								rs.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Matching ignores case and trims the view names; a name matching no view leaves
				// index 0.
				if (initialBdef!=null && initialBdef.length()>0) {
					Iterator bdefIter = bdefList.iterator();
					int k = 0;
					while (bdefIter.hasNext()) {
						DescriptTableEntry entry = (DescriptTableEntry) bdefIter.next();
						if (initialBdef.equalsIgnoreCase(entry.getVarname().trim())) {
							_initialBDefIndex = k;
							return _initialBDefIndex;
						}
						k++;
					}
				}
				_initialBDefIndex = 0;
			} else {
				// Without MBILD the first non-cube view wins; for example, views C1 (cube), V2 and
				// V3 give 1, and if every view is a cube index 0 is used.
				Iterator bdefIter = bdefList.iterator();
				int k = 0;
				while (bdefIter.hasNext()) {
					DescriptTableEntry entry = (DescriptTableEntry) bdefIter.next();
					if (!entry.isCube()) {
						_initialBDefIndex = k;
						return _initialBDefIndex;
					}
					k++;
				}
				_initialBDefIndex = 0;
			}
		}
		return _initialBDefIndex;
	}
	
	public JFormat getFormat(TableEntry ge) {
		return this.getFormat(ge.getVarname());
	}

	/**
	 * A name without an entry gets JFormat.getInstance(0) instead of null.
	 */
	public JFormat getFormat(String varName) {
    	DescriptTableEntry entry = (DescriptTableEntry) getEntryFromVarname(varName);
    	if (entry!=null) return entry.getFormat();
        return JFormat.getInstance(0);
	}
	
    /**
     * Returns null for an unknown name, unlike getFormat.
     */
    public String getSasFormat(String varName) {
    	DescriptTableEntry entry = (DescriptTableEntry) getEntryFromVarname(varName);
    	return entry==null?null:entry.getSasFormat();
    }
	
	/**
	 * Uses the first character of the first TRENNEN entry's variable name; '/' is kept when no
	 * such entry exists or its name is empty.
	 */
	public char getDelimiter() {
		char delimiter = '/';
		DescriptTableEntry[] trenn = getElementsFromType(DescriptTableEntry.TYPE_TRENNEN);
        if (trenn.length>0 && trenn[0]!=null && trenn[0].getVarname().length()>0) {
            delimiter = trenn[0].getVarname().charAt(0);
        }
		return delimiter;
	}

    /**
     * Builds a new map from the metadata entries held by the parameter controller: a trimmed type
     * of "1" or "1.0" gives NUM, any other type gives CHAR. An empty metadata list throws before
     * anything changes. The field is assigned only after the map is complete.
     */
    public synchronized void readDrillFormats() throws SQLException,RMIException {
        
        Hashtable format = new Hashtable();
        
        String var;
        String type;
        
        MetaData_T metaData_t = JparamsResultController.getInstance().getMetaData_T();
        
        Iterator mdListIter = metaData_t.getEntryList().iterator();
        if (!mdListIter.hasNext()) {
            throw new RuntimeException("Datentypen der Variablen k\u00f6nnen nicht bestimmt werden!");
        }
        
        for(; mdListIter.hasNext(); ) {
            MetaData_T.Entry entry = (MetaData_T.Entry) mdListIter.next();
            var  = entry.getName().toUpperCase();
            type = entry.getType().toUpperCase();
            if(type.trim().equals("1") || type.trim().equals("1.0")) {
                format.put(var,new String("NUM"));
            } else {
                format.put(var,new String("CHAR"));
            }
        }
        
        drillFormat = format;
        return;
    }
    
    /**
     * Keys are stored upper-cased, so a lower-case name finds nothing and returns null.
     */
    public String getDrillFormat(String variable) {
        if(drillFormat==null) return null;
        return (String) drillFormat.get(variable);
    }
    
    public boolean isWClick() {
        return wClickFlag;
    }
    
    public boolean isMagicDrill() {
        return magicDrillFlag;
    }
    
    private List exportTypes = null;
    /**
     * Caches the EXPORT entries with a non-empty view value, in table order.
     */
    public List getExportTypes() {
        if (exportTypes==null) {
            List typeList = new ArrayList();
            Iterator iter = iterator();
            while (iter.hasNext()) {
                DescriptTableEntry element = (DescriptTableEntry)iter.next();
                if (element.isOfType(DescriptTableEntry.TYPE_EXPORT) && element.getBild().length()>0) {
                    typeList.add(element);
                }
            }
            this.exportTypes = typeList;
        }
        return this.exportTypes;
    }
    
    /**
     * The extension comes from the entry's SAS format. When the entry is missing or that format is
     * null or empty, the export type itself is returned, so "CSV" with no format yields "CSV".
     */
    public String getExtensionFromExportType(String exportType) {
    	DescriptTableEntry entry = (DescriptTableEntry) getEntryFromVarname(exportType);
    	if (entry!=null) {
    		String extension = entry.getSasFormat();
    		if (extension==null || extension.length()==0) extension = exportType;
    		return extension;
    	}
        return exportType;
    }
    
    /**
     * Returns the first EXPORT entry marked direct, or null.
     */
    public DescriptTableEntry getDirectExportType() {
        Iterator iter = iterator();
        while (iter.hasNext()) {
        	DescriptTableEntry element = (DescriptTableEntry) iter.next();
        	if (element.isOfType(DescriptTableEntry.TYPE_EXPORT) && element.isDirect()) {
        		return element;
        	}
        }
        return null;
    }
    
    public void setChoiceElementHashTable(Hashtable ht) {
        choiceElementHashTable  = ht;
    }
    
    public void resetChoiceElementHashTable() {
        choiceElementHashTable = new Hashtable();
    }
    
    /**
     * Uses the cached type for the VNR if present. Otherwise it queries the application's A_ table
     * for that VNR: a CHAR column holding a value gives CHAR, while null, the text "null", "." or
     * a blank gives NUM. Each row overwrites the cached value, so the last row wins, and any
     * exception gives NUM. If no row is found, the DirectInputController format for the file name
     * decides: format code 16 gives CHAR, anything else NUM, and that fallback is not cached.
     */
    public String getTypeOfElement(ChoiceElement ce) {
        String type = null;
        String num;
        
        type = (String) choiceElementHashTable.get(ce.getVnr());
        if (type==null) {
            try {
                String tabname = DibEisa.getLibName() + ".A_" + DibEisa.getResource().getApplicationName();
                String stmt;
                // Single quotes in the VNR are doubled so the value stays one SQL string literal.
                stmt = "SELECT * FROM " + tabname + " WHERE VNR = '" + String.valueOf(ce.getVnr()).replace("'", "''") + "'";
            
                LightResultSet rs = DibEisa.getClient().executeSQL(stmt);
                while (rs.next()) {
                    num = rs.getString("CHAR");
                    
                    if(   (num==null)
                       || (num.trim().equalsIgnoreCase("null"))
                       || (num.trim().equals("."))
                       || (num.trim().length()==0)
                    ) {
                        type = new String("NUM");
                    } else {
                        type = new String("CHAR");
                    }
                    choiceElementHashTable.put(ce.getVnr(),type);
                }
                rs.close();
            }
            catch (Exception e) {
                e.printStackTrace();
                type = "NUM";
            }
        }
        if (type==null) {
            
            JFormat format = DirectInputController.getInstance().getDChoiceType(ce.getFileName());
            
            if (format!=null && format.getFormat()==16) {
                type = "CHAR";
            } else {
                type = "NUM";
            }
        }
        return type;
    }
    
    /**
     * Matches the name against trimmed view names, ignoring case; a null, empty or unmatched name
     * sets index 0. The current view is not changed here; only later getInitialBdef calls use the
     * new index.
     */
    public void setInitialBdef(String bdef) {
        if(bdef!=null && !bdef.equalsIgnoreCase("")) {
            List bdefList = getBdefElements();
            Iterator bdefIter = bdefList.iterator();
            int k = 0;
            while (bdefIter.hasNext()) {
                DescriptTableEntry entry = (DescriptTableEntry) bdefIter.next();
                if (bdef.equalsIgnoreCase(entry.getVarname().trim())) {
                    _initialBDefIndex = k;
                    return;
                }
                k++;
            }
        }
        _initialBDefIndex = 0;
    }
	
	/**
	 * Root of the column group tree, built on demand by getRootColGroup.
	 */
	private ColGroup rootColGroup;
	
	/**
	 * Set when the tree build meets at least one BKOPF entry.
	 */
	private boolean columnGroupsExist;
	
    private boolean hasTitle = true;
	
    private boolean hasLabel = true;
    
    private boolean titleAndLabelInitialized = false;
	
	// Builds the column group tree from BKOPF (group header) and BILD (column) entries.
	private void fillColGroup(ColGroup colGroup) {
		
	    // The path holds the chain of groups from the root to the group that receives new columns.
	    List currentPath = new ArrayList(); 
		currentPath.add(colGroup);
		
		ColGroup currentNode = colGroup;
		boolean lastNodeWasLeaf = false;
		for (Iterator tableIter = iterator(); tableIter.hasNext();) {
			DescriptTableEntry entry = (DescriptTableEntry) tableIter.next();
			if (entry.isOfType(DescriptTableEntry.TYPE_BKOPF)) {
				
				this.columnGroupsExist = true;
				DefaultColGroup tmp = new DefaultColGroup(entry.getVarname(), entry.getLabel());

				// A header already on the path (by equals) cuts the path back to it and makes it
				// current again, closing every deeper group.
				if (currentPath.contains(tmp)) {
					int idx = currentPath.indexOf(tmp);
					currentNode = (ColGroup) currentPath.get(idx);
					currentPath = currentPath.subList(0,idx+1);
				} else {
					// After a column, a new header starts again at the root instead of nesting;
					// consecutive headers nest. Example: BKOPF G1, BKOPF G2, BILD a, BKOPF G3 puts
					// G2 inside G1 with a under G2, and G3 directly under the root.
					if (lastNodeWasLeaf) {
						currentNode = colGroup;
					}
		
					currentNode.addChild(tmp);
					
					int idx = currentPath.indexOf(currentNode);
					currentPath = currentPath.subList(0, idx+1);
					currentPath.add(tmp);	
					currentNode = tmp;
				}
		        lastNodeWasLeaf = false;
			} else if (entry.isOfType(DescriptTableEntry.TYPE_BILD)) {
				lastNodeWasLeaf = true;
				// The new column is given the current group as its parent; the object is not
				// stored here.
				new SingletonColGroup(entry, currentNode);
			}
		}
	}
	
	/**
	 * Builds the tree once; the flag is reset before filling so it reflects only this build.
	 */
	public ColGroup getRootColGroup() {
		if (rootColGroup == null) {	
			ColGroup colGroup = new DefaultColGroup();
			this.columnGroupsExist = false;
			fillColGroup(colGroup);
			this.rootColGroup = colGroup;
		}
		return rootColGroup;
	}

	/**
	 * Calls getRootColGroup first because the flag is only set while the tree is built.
	 */
	public boolean hasColumnGroups() {
		getRootColGroup();
		return this.columnGroupsExist;
	}
	
    /**
     * Any KTITEL entry turns the title off and any KLABEL entry turns the label off; both stay
     * true when no such entry exists.
     */
    private void ensureTitelAndLabel() {
        if (!this.titleAndLabelInitialized) {
	        for (Iterator allIter = iterator(); allIter.hasNext();) {
	            DescriptTableEntry entry = (DescriptTableEntry) allIter.next();
	            if (entry.isOfType(DescriptTableEntry.TYPE_KTITEL)) this.hasTitle = false;
	            if (entry.isOfType(DescriptTableEntry.TYPE_KLABEL)) this.hasLabel = false;
	        }
	        this.titleAndLabelInitialized = true;
        }
    }
    
    public boolean hasTitle() {
    	ensureTitelAndLabel();
		return this.hasTitle;
	}
    
    public boolean hasLabel() {
    	ensureTitelAndLabel();
		return this.hasLabel;
	}
    
	/**
	 * Prints each child group indented by offset spaces and recurses with twice the offset, so
	 * starting at 8 the nested levels are indented 8, 16 and 32 spaces.
	 */
	private void dumpColGroup(ColGroup colGroup,int offset) {
		
		List children = colGroup.getChildren();
		
		for(Iterator colGoupIter = children.iterator(); colGoupIter.hasNext();) {
			ColGroup group = (ColGroup) colGoupIter.next();
		
			StringBuffer sb = new StringBuffer();
			char[] offsetArr = new char[offset];
			Arrays.fill(offsetArr,' ');
			sb.append(offsetArr);
			sb.append(group.getClass().getName() + ": " + group.getID()+"; "+group.getLabel());
			System.out.println(sb);
			
			if(!group.getChildren().isEmpty()) {
				dumpColGroup(group,2*offset);
			}
		}
	}
	
	private void dumpRootColGroup() {
		System.out.println();
		dumpColGroup(getRootColGroup(),8);
		System.out.println();
	}
	
    private List excludedLabels = null; 
    
    /**
     * When NOGRAPH labels exist, a label is excluded only if its trimmed, lower-cased form equals
     * one of them (stored lower-cased but untrimmed), so NOGRAPH "Rest" excludes " REST ". Without
     * NOGRAPH labels, labels starting with "gesamt", "summe" or "total" are excluded. A null label
     * is treated as empty.
     */
    public boolean isLabelExcluded(String label) {
        String modLabel = label==null?"":label.trim().toLowerCase();
        List excluded = getExcludedLabels();
        if ((excluded!=null)&&(!excluded.isEmpty())) {
            return excluded.contains(modLabel);
        }
        return (modLabel.startsWith("gesamt")||modLabel.startsWith("summe")||modLabel.startsWith("total"));
    }
    
    private List getExcludedLabels() {
        if (excludedLabels==null) {

            ArrayList list = new ArrayList();

            DescriptTableEntry[] nographElements = getElementsFromType(DescriptTableEntry.TYPE_NOGRAPH);
            for (int k=0; k<nographElements.length; k++) {
                DescriptTableEntry nographElement = nographElements[k];
                String label = nographElement.getLabel();
                if (label!=null) list.add(label.toLowerCase());
            }

            excludedLabels = list;
        }
        return excludedLabels;
    }
	
    /**
     * Caches hits only; a name without an entry is searched again on every call.
     */
    private final Map nameToEntry = new HashMap();
   
    private TableEntry getEntryFromVarname(String varname) {
		boolean containsName = nameToEntry.containsKey(varname);
		TableEntry tableEntry = null;
		if (containsName) {
			tableEntry = (TableEntry) nameToEntry.get(varname);
		} else {
			// A placeholder entry carrying only the wanted name is passed to getIndex to find the
			// row; a negative index means no row matched.
			DefaultTableEntry dummy = new DefaultTableEntry(varname,"");
			int index = super.getIndex(dummy);
			if (index>=0) {
				tableEntry = super.getEntry(index); 
				nameToEntry.put(varname,tableEntry);
			}
		}
		return tableEntry;
	}
}
