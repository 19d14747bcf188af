package de.pritanix.dibeisa.calc;

import de.pritanix.dibeisa.auswview.ChoiceElement;
import de.pritanix.dibeisa.dataprovider.TableEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 *  Die einfache Darstellung für die Term-Übersicht.
 */
public class DisplayFormatter implements Formatter {
	/** Gibt an, dass der Term formatiert werden soll. */
	public static final boolean INDENT=true;
	
	/** Maps varnames to their labels. */
	private Map metadataMap;
		
	/** Creates a new formatter that formats Formulas for display.
	 * @param metadata a List of TableEntries that is sent to setMetaData to
	 * 			look up the labels of variables.
	 */
	public DisplayFormatter(List metadata) {
		// Keys must match Variable varnames. For choice elements that means "varname.field", the
		// same form EasyFilter.addVariable produces.
		metadataMap = new HashMap();
		setMetaData(metadata);
	}
	
	public void setMetaData(List metadata) {
		// Cleared first so labels from earlier metadata don't survive a replacement. A later entry
		// with the same key overwrites an earlier one.
		metadataMap.clear();
		Iterator metadataIter = metadata.iterator();
		while (metadataIter.hasNext()) {
			TableEntry entry = (TableEntry) metadataIter.next();
			
			String varname = entry.getVarname();
			if (entry instanceof ChoiceElement) {
				varname = varname + "." + ((ChoiceElement) entry).getField();
			}
			
			metadataMap.put(varname, entry.getLabel());
		}
	}


	/**
	 * A one-operand term renders as " op ( x )", any other as " ( x op y op z )", with
	 * sub-formulas formatted recursively.
	 */
	public String format(Formula f) throws SyntaxException {
		StringBuffer result = new StringBuffer();
		Operator op = f.getOperator();
		if (f.isAtomic()){
			return formatAtomicFormula(f);
		}
		String opStr = "#";
		if (op != null) {
			opStr = op.getDisplayString().trim();
		}
		Formula sub;
		Iterator subIter = f.getSubFormulas().iterator();
		if (op.getOperandCount() == 1) {
			result.append(' ');
			result.append(opStr);
			result.append(" (");
			if (subIter.hasNext()) {
				result.append(format((Formula) subIter.next()));
			}
			result.append(" )");
		}
		else {
			result.append(" (");
			while (subIter.hasNext()) {
				sub = (Formula) subIter.next();
				result.append(' ');
				result.append(format(sub));
				if (subIter.hasNext()) {
					result.append(' ');
					result.append(opStr);
				}
			}
			result.append(" )");
		}
		return result.toString();
	}
	
	private String formatAtomicFormula(Formula f) throws SyntaxException {
		if (f instanceof Constant) {
			return ((Constant) f).getValue();
		}
		else if (f instanceof Variable) {
			String varname = ((Variable) f).getVarname();
			// Yields null when no label was registered for the variable.
			return (String) metadataMap.get(varname);
		}
		else {
			return "<empty_formula>";
		}
	}
}
