/*
 * Renders a Formula tree recursively as SAS expression text through a single shared instance.
 * Operator nodes with several operands become infix lists in parentheses. One-operand nodes become
 * prefix calls, except one operator that is written postfix as IS NULL. Leaves are rendered by the
 * type code already on the formula: constants are quoted, turned into numbers or turned into MDY
 * calls. Variables of type 1 may be wrapped in PUT with a SAS format looked up in the current
 * descript.
 */
package de.pritanix.dibeisa.calc;

import de.pritanix.dibeisa.dataprovider.descript.DescriptController;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

/** 
 *  Transforms a formula into a SAS-System expression.
 */
public class EasyFormatter implements Formatter {
	
	/** The single instance of this class. */
	private static EasyFormatter singleton = new EasyFormatter();
	
	/** Gibt an, dass der Term formatiert werden soll. */
	public static final boolean INDENT=true;
	
	/** Creates a new formatter that can be used to format Formulas to SAS.
	 */
	private EasyFormatter() {
	}
	
	/**
	 * The instance is created when the class loads and holds no per-call state.
	 */
	public static EasyFormatter getInstance() {
		return singleton;
	}
	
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
			// The operator is matched by comparing its canonical form with that of a fresh
			// DefaultOperator(14). That operator is written after its operand as "x IS NULL"
			// instead of in prefix form.
			if (op.getCanonicalForm().equals(new DefaultOperator(14).getCanonicalForm())) {
				if (subIter.hasNext()) {
					sub = (Formula) subIter.next();
					result.append(format(sub));
				}
				result.append(" IS NULL");
			}
			else {
				// Other one-operand operators are written as the display string followed by the
				// operand in parentheses, e.g. " op ( x )".
				result.append(opStr);
				result.append(" (");
				if (subIter.hasNext()) {
					sub = (Formula) subIter.next();
					result.append(format(sub));
				}
				result.append(" )");
			}
		}
		else {
			// Operands are separated by the trimmed display string, and the whole list is wrapped
			// in parentheses, e.g. " ( a op b op c )".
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
			String rawValue = ((Constant) f).getValue();
			// Type 1 is wrapped in single quotes, type 2 goes through number parsing, type 3 goes
			// through date conversion, and any other type is returned raw.
			switch (f.getType()) {
				case 1: System.out.println("C"); return "'"+rawValue+"'";
				case 2: System.out.println("N"); return formatDecimalString(rawValue);
				case 3: System.out.println("D"); return formatDateString(rawValue);
				default : System.out.println("UNKNOWN TYPE"); return rawValue; //TODO throw something here...
			}
		}
		else if (f instanceof Variable) {
			String varname = ((Variable) f).getVarname();
			String formattedValue = varname;
			// Only type 1 variables whose descript lookup returns a non-null format are wrapped. A
			// format named F gives "PUT(x, %bquote(F.))", and the dot after F is added here.
			if (f.getType() == 1) {
				String format = DescriptController.getInstance().getCurrentDescript().getSasFormat(varname);
				if (format != null) {
					formattedValue = "PUT("+varname+", %bquote("+format+".))";
				}
			}
			return formattedValue;
		}
		else {
			return "<empty_formula>";
		}
	}
	
	/** Creates a SAS-String that represents any given expression that matches
	 * the date-format dd.mm.yyyy. 
	 */
	private String formatDateString(String dateString) throws SyntaxException {
		// Exactly three '.'-separated tokens are required, in day, month, year order;
		// StringTokenizer skips empty tokens, so "1..2" counts as two and is rejected.
		StringTokenizer st = new StringTokenizer(dateString, ".");
		if (st.countTokens() != 3) {
			throw new SyntaxException(dateString + " is not a legal date format");
		}
		String dayStr = null;
		String monthStr = null;
		String yearStr = null;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (dayStr == null) dayStr = s;
			else if (monthStr == null) monthStr = s;
			else yearStr = s;
		}
		int day = 0;
		try {
			day = Integer.parseInt(dayStr);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			throw new SyntaxException(dateString + " is not a legal date format");
		}
		// Each field is range-checked on its own, so day 31 passes for every month.
		if (day < 1 || day > 31) {
			throw new SyntaxException(dateString + " is not a legal date format");
		}
		int month = 0;
		try {
			month = Integer.parseInt(monthStr);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			throw new SyntaxException(dateString + " is not a legal date format");
		}
		if (month < 1 || month > 12) {
			throw new SyntaxException(dateString + " is not a legal date format");
		}
		int year = 0;
		try {
			year = Integer.parseInt(yearStr);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			throw new SyntaxException(dateString + " is not a legal date format");
		}
		// The result reorders the fields to MDY(month,day,year) using the parsed ints, which drops
		// leading zeros: tokens "03", "07", "0010" give "MDY(7,3,10)".
		if (year < 1) {
			throw new SyntaxException(dateString + " is not a legal date format");
		}
		//dd.mm.yyyy to mdy(mm, dd, yyyy)
		return "MDY("+month+","+day+","+year+")";
	}
	
	private String formatDecimalString(String decimalString) 
			throws SyntaxException {
		Number number = null;
		try {
			// Uses the default locale's number format, so separators follow that locale: with
			// comma decimals "1,5" becomes "1.5", while "3" stays "3" through Number.toString.
			number = DecimalFormat.getInstance().parse(decimalString);
		}
		catch (ParseException e) {
			e.printStackTrace();
			throw new SyntaxException("could not parse <" + decimalString 
				+ "> as a number using Locale " + Locale.getDefault());
		}
		return ""+number;
	}
}
