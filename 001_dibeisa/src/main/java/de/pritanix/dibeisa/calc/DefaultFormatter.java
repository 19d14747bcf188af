/*
 * Renders a formula tree as expression text by depth-first recursion in format. Unary operators
 * become OP ( x ) or a postfix null test, and other operators go between their operands, with each
 * group wrapped in parentheses. Constants are quoted or converted according to their type.
 * Character variables may be wrapped in a PUT call using the format the current descript reports,
 * and day.month.year constants become MDY calls.
 */
package de.pritanix.dibeisa.calc;

import de.pritanix.dibeisa.dataprovider.descript.DescriptController;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

public class DefaultFormatter implements Formatter {

	public static final boolean INDENT = true;

	/**
	 * Created eagerly and holds no instance state, so getInstance always returns this one shared
	 * object.
	 */
	private static DefaultFormatter singleton = new DefaultFormatter();
	
	private DefaultFormatter() {
	}
	
	public static DefaultFormatter getInstance() {
		return singleton;
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Formatter#format(de.pritanix.dibeisa.calc.Formula)
	 */
	public String format(Formula f) throws SyntaxException {
		StringBuffer result = new StringBuffer();
		Operator op = f.getOperator();
		if (f.isAtomic()) {
			return formatAtomicFormula(f);
		}
		String opStr = "#";
		if (op != null) {
			opStr = op.getDisplayString().trim();
		}
		Iterator subIter = f.getSubFormulas().iterator();
		if (op.getOperandCount() == 1) {
			result.append(' ');
			// operator 14 (MISSING) is rendered as a postfix null test
			if (op.getCanonicalForm().equals(new DefaultOperator(14).getCanonicalForm())) {
				if (subIter.hasNext()) {
					result.append(format((Formula)subIter.next()));
				}
				result.append(" IS NULL");
			} else {
				result.append(opStr);
				result.append(" (");
				if (subIter.hasNext()) {
					result.append(format((Formula)subIter.next()));
				}
				result.append(" )");
			}
		} else {
			// Operands are joined by the operator; for example, an AND over variables a and b
			// gives " ( a AND b )".
			result.append(" (");
			while (subIter.hasNext()) {
				Formula sub = (Formula)subIter.next();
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
			String rawValue = ((Constant)f).getValue();
			switch (f.getType()) {
			case Type.TYPE_CHARACTER:
				// Single quotes inside the value are doubled, so it's becomes 'it''s'.
				return "'" + rawValue.replace("'", "''") + "'";
			case Type.TYPE_DECIMAL:
				return formatDecimalString(rawValue);
			case Type.TYPE_DATE:
				return formatDateString(rawValue);
			default:
				return rawValue;
			}

		} else if (f instanceof Variable) {
			String varname = ((Variable)f).getVarname();
			String formattedValue = varname;
			if (f.getType() == Type.TYPE_CHARACTER) {
				String format = DescriptController.getInstance().getCurrentDescript().getSasFormat(varname);
				if (format != null) {
					// Emits PUT(varname, %bquote(FMT.)), where FMT is the format reported for the
					// variable; when no format is reported, the bare name is used.
					formattedValue = "PUT(" + varname + ", %bquote(" + format + ".))";
				}
			} 
			return formattedValue;
		}
		return "<empty_formula>";
		
	}
	
	private String formatDateString(String dateString)
	throws SyntaxException {

		// Expects exactly three dot-separated parts, so d.m.y becomes MDY(m,d,y). Each part is
		// parsed as an int and range-checked, so a leading zero disappears: 07 becomes 7.
		StringTokenizer st = new StringTokenizer(dateString, ".");
		if (st.countTokens() != 3) {
			throw new SyntaxException(
				dateString + " is not a legal date format");
		}

		String dayStr = null;
		String monthStr = null;
		String yearStr = null;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (dayStr == null) {
				dayStr = s;
			} else if (monthStr == null) {
				monthStr = s;
			} else {
				yearStr = s;
			}
		}
		
		int day = 0;
		try {
			day = Integer.parseInt(dayStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new SyntaxException(
				dateString + " is not a legal date format");
		}
		if (day < 1 || day > 31) {
			throw new SyntaxException(
				dateString + " is not a legal date format");
		}

		int month = 0;
		try {
			month = Integer.parseInt(monthStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new SyntaxException(
				dateString + " is not a legal date format");
		}
		if (month < 1 || month > 12) {
			throw new SyntaxException(
				dateString + " is not a legal date format");
		}

		int year = 0;
		try {
			year = Integer.parseInt(yearStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new SyntaxException(
				dateString + " is not a legal date format");
		}
		if (year < 1) {
			throw new SyntaxException(
				dateString + " is not a legal date format");
		}
		
		return "MDY(" + month + "," + day + "," + year + ")";
	}
	
	private String formatDecimalString(String decimalString)
	throws SyntaxException {

		Number number = null;
		try {
			// Parses with the default locale's number format, so the separators accepted depend on
			// the JVM locale. The output is the Number's toString; for example, "1,5" in a German
			// locale parses to 1.5.
			number = DecimalFormat.getInstance().parse(decimalString);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new SyntaxException(
				"could not parse <" + decimalString
				+ "> as a number using Locale " + Locale.getDefault());
		}
		return "" + number;
	}
	
}
