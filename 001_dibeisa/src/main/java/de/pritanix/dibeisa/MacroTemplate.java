/*
 * Builds a %jparams(...) macro string in the constructor from the choice-tree, drill and trans
 * selections plus global settings, and keeps it in sharedPoolString for toString, equals and the
 * protected getter. setWClickString and setDrillString later splice text into that same string, so
 * they rely on the layout the constructor produced: a trailing ");" and a ", drill" segment
 * followed by another comma. createFormat builds a separate %jformat(...) string with a four-digit
 * counter, and createTemplate masks such a counter in a given call with 'x'.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.auswview.ChoiceElement;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <P>
 *
 * Ein <TT>MacroTemplate</TT> enspricht dem Makro-String
 * %jparams(...) f\u00FCr ein Jparams-Objekt.
 * Es kann mit <TT>setDrillString</TT> und
 * <TT>setWClickString</TT> nachtr\u00E4glich
 * angepa\u00DFt werden.
 *
 */

public class MacroTemplate {
	/**
	 * Holds the full macro; every mutator rewrites it in place, and equals compares only this
	 * field.
	 */
	private String sharedPoolString;
	/**
	 * Null until createFormat or setFormatString runs; createFormat stores the unnumbered D0000
	 * form here, not the numbered string it returns.
	 */
	private String format = null;
	/**
	 * Kept so createFormat can derive its drill part from the same drill selection.
	 */
	private TableEntry[] dListSelection;

	/**
	 * Konstruiert einen Macrostring aus den aus allen
	 * Listen ausgew\u00E4hlten Elementen.
	 *
	 */
	public MacroTemplate(TableEntry[] choiceTreeSelection,
						 TableEntry[] dListSelection, TableEntry[] tListSelection) {

		this.dListSelection = dListSelection;
		sharedPoolString = "%jparams(" + DibEisa.getLibName();
		// Groups the choice entries twice: by file to a set of variable names, and by variable
		// name to its entries in selection order; HashMap and HashSet iteration means file and
		// variable order in the output need not follow selection order.
		Map fileToVar = new HashMap();
		Map varToSelection = new HashMap();
		for (int i = 0; i < choiceTreeSelection.length; i++) {
			String varname = choiceTreeSelection[i].getVarname();
			List entryList = (List)varToSelection.get(varname);
			if (entryList == null) {
				entryList = new ArrayList();
				varToSelection.put(varname, entryList);
			}
			entryList.add(choiceTreeSelection[i]);
			// Each choice-tree entry must be a ChoiceElement, otherwise this cast throws
			// ClassCastException.
			String file = ((ChoiceElement)choiceTreeSelection[i]).getFileName();
			Set varSet = (Set)fileToVar.get(file);
			if (varSet == null) {
				varSet = new HashSet();
				fileToVar.put(file, varSet);
			}
			varSet.add(varname);
		}
		Iterator fileIter = fileToVar.keySet().iterator();
		while (fileIter.hasNext()) {
			String file = (String)fileIter.next();
			Set varSet = (Set)fileToVar.get(file);
			Iterator varIter = varSet.iterator();
			while (varIter.hasNext()) { // alle Variablen in dieser File
				List entryList = (List)varToSelection.get(varIter.next());
				// Name and file come from the variable's first entry, so a variable name found
				// under two files is emitted once per file, each time with that first file name
				// and all its entries.
				ChoiceElement ce = (ChoiceElement)entryList.get(0);
				sharedPoolString += ", " + ce.getVarname() + " = " +
					ce.getFileName();
				for (int i = 0; i < entryList.size(); i++) {
					ce = (ChoiceElement)entryList.get(i);
					// CHAR-typed elements get a quoted number, e.g. number 3 yields " '3'" instead
					// of " 3"; the type is looked up per entry in the current descript.
					String numchar;
					if (DescriptController.getInstance().getCurrentDescript().
						getTypeOfElement(ce).trim().equalsIgnoreCase("CHAR")) {
						numchar = " '" + ce.getNr() + "'";
					} else {
						numchar = " " + ce.getNr();
					}
					sharedPoolString += numchar;
				}
			}
		}

		// An empty drill or trans selection omits its clause entirely; setDrillString needs the
		// drill segment to be present.
		if (dListSelection.length > 0) {
			sharedPoolString += ", drill =";
			for (int k = 0; k < dListSelection.length; k++) {
				sharedPoolString += " " + dListSelection[k].getVarname();
			}
		}

		if (tListSelection.length > 0) {
			sharedPoolString += ", trans =";
			for (int k = 0; k < tListSelection.length; k++) {
				sharedPoolString += " " + tListSelection[k].getVarname();
			}
		}
		// A null filter formula leaves out the where clause.
		String filterFormula = BilddefinitionPane.getInstance().getFilterFormula();
		if (filterFormula != null) {
			sharedPoolString += ", where = " + filterFormula;
		}

		// MBILD is added only when the resource enables it, using the variable name of the current
		// Bdef.
		String curView = null;
		if (DibEisa.getResource().isSendMbildParamEnabled()) {
			curView =
				DescriptController.getInstance().getCurrentDescript().
				getCurrentBdef().getVarname();
		}

		// Always ends with ");", which setWClickString strips and re-adds.
		sharedPoolString += ", TXANW = " +
			DibEisa.getResource().getApplicationName() +
			", TXDESC = " +
			DibEisa.getResource().getDescriptName() +
			", TXLIB = " + DibEisa.getLibName() +
			", ULIB = " + DibEisa.getLibName() +
			((curView == null) ? "" : (", MBILD = " + curView)) + ");";
	}

	/**
	 *  Ersetzt die Datacard-Nummer im Aufruf durch 'x'.
	 */
	public static String createTemplate(String call) {
		// Overwrites up to four characters after the D of the first "(<lib>.D" with 'x', e.g.
		// "(LIB.D0007, ..." becomes "(LIB.Dxxxx, ..."; without a match the call is returned
		// unchanged.
		StringBuffer buf = new StringBuffer(call);
		int index =
			buf.toString().indexOf("(" + DibEisa.getLibName() + ".D");
		for (int k = 0; index >= 0 && k < 4 &&
												 ( (index + 2 + k) <
					buf.length()); k++) {
			buf.setCharAt(index + 3 + DibEisa.getLibName().length() + k, 'x');
		}
		return buf.toString();
	}

	/** Erzeugt einen Makro-String f\u00FCr das gew\u00FCnschte Jformat-Objekt
	 */
	protected String createFormat(int count) {
		// The drill string is appended directly after "drill =" with no separator; an empty result
		// drops the clause.
		String drillString = DescriptController.getInstance().getCurrentDescript().getDrillString(dListSelection);
		format = "%jformat(datei = " + DibEisa.getLibName() +
			".D0000" + (drillString.length() == 0 ? "" : (", drill =" + drillString)) + ");";
		StringBuffer buf = new StringBuffer(format);
		String countStr = new Integer(count).toString();
		// Right-aligns the last up to four digits of count into "0000": 42 gives "0042", 12345
		// gives "2345".
		StringBuffer form = new StringBuffer("0000");
		for (int k = 0; k < 4 && k < countStr.length(); k++) {
			form.setCharAt(3 - k, countStr.charAt(countStr.length() - 1 - k));
		}
		// Finds "= <lib>.D" and writes the four digits into the positions after the D, turning
		// D0000 into e.g. D0042 in the returned copy.
		int index =
			buf.toString().indexOf("= " + DibEisa.getLibName() + ".D");
		for (int k = 0; index >= 0 && k < 4 &&
												 ( (index + 2 + k) <
					buf.length()); k++) {
			buf.setCharAt(index + 4 + DibEisa.getLibName().length() + k,
						  form.charAt(k));
		}
		return buf.toString();
	}

	public String toString() {
		return sharedPoolString;
	}

	/**
	 * Two templates are equal when their current macro strings match, including any setDrillString
	 * or setWClickString edits.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof MacroTemplate) {
			return sharedPoolString.equals( ( (MacroTemplate) obj).sharedPoolString);
		}
		else
			return false;
	}

	protected String getSharedPoolString() {
		return sharedPoolString;
	}

	protected void setFormatString(String formatString) {
		format = formatString;
	}

	protected String getFormatString() {
		return format;
	}

	/**
	 * Cuts the trailing ");", appends wClick and closes again, e.g. "...X);" with ", W = 1"
	 * becomes "...X, W = 1);".
	 */
	protected void setWClickString(String wClick) {
		sharedPoolString = sharedPoolString.substring(0,
			sharedPoolString.length() - 2) + wClick + ");";
	}

	/**
	 * Replaces the text from ", drill" up to, not including, the next comma; the leading comma is
	 * replaced too, so magicDrill has to supply its own separator.
	 */
	protected void setDrillString(String magicDrill) {
		int idx = sharedPoolString.indexOf(", drill");
		int idx2 = sharedPoolString.indexOf(",", idx + 1);
		String head = sharedPoolString.substring(0, idx);
		String tail = sharedPoolString.substring(idx2);
		sharedPoolString = new String(head + magicDrill + tail);
	}
}
