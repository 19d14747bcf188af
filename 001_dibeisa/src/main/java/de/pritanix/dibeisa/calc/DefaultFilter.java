/*
 * Builds a filter expression step by step from user actions and keeps two parallel histories. Each
 * variable, constant, operator or bracket appends a new snapshot of both the parsable text and the
 * display text, so the last entries are the current state and undo simply drops the last pair.
 * checkSyntax requires balanced brackets and a parsed formula of boolean type. setCanonicalForm
 * instead loads a complete expression by parsing it and rendering its display text with the
 * formatter.
 */
package de.pritanix.dibeisa.calc;

import de.pritanix.dibeisa.dataprovider.TableEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultFilter implements Filter {

	private static final OperatorFactory opFact = OperatorFactory.getInstance();
	public static final Parser parser = new DefaultParser(JFormatTypeFactory.getInstance());

	/**
	 * Each entry is the full parsable text after one step, and the last entry is the current
	 * expression. For example, variable AGE, operator 5 and constant 18 give " AGE", then " AGE
	 * <op5>", then " AGE <op5> 18".
	 */
	private List parsableStrings = new ArrayList();
	/**
	 * Kept in step with parsableStrings: every append, undo and clear changes both lists, so they
	 * always have the same length.
	 */
	private List displayStrings = new ArrayList();
	private Set variables = new HashSet();

	private final Formatter displayFormatter;

	/**
	 * Net count of '(' minus ')'. It can go negative after an unmatched ')', and checkSyntax
	 * treats that as unbalanced like any other non-zero value.
	 */
	private int openBrackets = 0;
	
	/**
	 * Ctor.
	 * @param metadata the table metadata
	 */
	public DefaultFilter(List metadata) {
		this.displayFormatter = new DisplayFormatter(metadata);
		this.variables.addAll(metadata);
	}
	
	/**
	 * The copy gets new history lists and a new variable set, so edits to it do not affect the
	 * template, while the formatter is shared with the template.
	 */
	public DefaultFilter(DefaultFilter template) {
		this.displayFormatter = template.displayFormatter;
		this.openBrackets = template.openBrackets;
		this.parsableStrings = new ArrayList(template.parsableStrings);
		this.displayStrings = new ArrayList(template.displayStrings);
		this.variables = new HashSet(template.variables);
	}
	
	/**
	 * @return the parsableString
	 */
	public String getParsableString() {
		if (parsableStrings.isEmpty()) {
			return "";
		}
		return (String)parsableStrings.get(parsableStrings.size() - 1);
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#getCanonicalForm()
	 */
	public String getCanonicalForm() throws SyntaxException {
		if (parsableStrings.isEmpty()) {
			return "";
		}
		return parser.createCanonicalForm(getParsableString(), variables);
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#setCanonicalForm(java.lang.String)
	 */
	public void setCanonicalForm(String canonicalForm) throws SyntaxException {
		System.out.println("setting canonical form: " + canonicalForm);
		Formula formula = parser.parse(canonicalForm);
		// The bracket counter is reset because the loaded string counts as one complete snapshot.
		// Parsing runs first, so an unparsable string throws before either history changes.
		this.openBrackets = 0;
		this.parsableStrings.add(canonicalForm);
		String displayString = displayFormatter.format(formula);
		this.displayStrings.add(displayString);
	}
	
	private void log() {
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#addVariable(de.pritanix.dibeisa.dataprovider.TableEntry)
	 */
	public void addVariable(TableEntry entry) {
		String parsable = getParsableString() + " " + entry.getVarname();
		// The display text uses the entry's label, while the parsable text uses its variable name.
		String display = getDisplayString() + entry.getLabel() + " ";
		parsableStrings.add(parsable);
		displayStrings.add(display);
		variables.add(entry);
		log();
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#addConstant(java.lang.String)
	 */
	public void addConstant(String constant) {
		String parsable = getParsableString() + " " + constant;
		String display = getDisplayString() + " " + constant + " ";
		parsableStrings.add(parsable);
		displayStrings.add(display);
		log();
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#addOperator(int)
	 */
	public void addOperator(int operatorIndex) throws SyntaxException {
		Operator operator = opFact.createOperator(operatorIndex);
		String parsable = getParsableString() + " " + operator.getCanonicalForm();
		String display = getDisplayString() + " " + operator.getDisplayString() + " ";
		parsableStrings.add(parsable);
		displayStrings.add(display);
		log();
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#openBracket()
	 */
	public void openBracket() { 
		String parsable = getParsableString() + " (";
		String display = getDisplayString() + " ( ";
		parsableStrings.add(parsable);
		displayStrings.add(display);
		openBrackets++;
		log();
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#closeBracket()
	 */
	public void closeBracket() {
		String parsable = getParsableString() + " )";
		String display = getDisplayString() + " ) ";
		parsableStrings.add(parsable);
		displayStrings.add(display);
		openBrackets--;
		log();
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#getVariables()
	 */
	public Set getVariables() {
		return variables;
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#getDisplayString()
	 */
	public String getDisplayString() {
		if (displayStrings.isEmpty()) {
			return "";
		}
		return displayStrings.get(displayStrings.size() - 1).toString();
	}

	private boolean checkBrackets() {
		return openBrackets == 0;
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#checkSyntax()
	 */
	public boolean checkSyntax() {
		if (!checkBrackets()) {
			return false;
		}
		try {
			Formula formula = parser.parse(getCanonicalForm());
			// Balanced and parsable is not enough: the whole filter must have a boolean type.
			if (formula.getType() != Type.TYPE_BOOLEAN) {
				return false;
			}
		} catch (SyntaxException e) {
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#undo()
	 */
	public void undo() {
		if (!parsableStrings.isEmpty()) {
			displayStrings.remove(displayStrings.size() - 1);
			String lastString =
				((String)parsableStrings.remove(parsableStrings.size() - 1)).trim();
			// The trimmed end of the removed snapshot shows which step it was, so removing a '('
			// or ')' reverses that step's change to the counter.
			if (lastString.endsWith("(")) {
				openBrackets--;
			} else if (lastString.endsWith(")")) {
				openBrackets++;
			}
		}
	}

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Filter#isEmpty()
	 */
	public boolean isEmpty() {
		return parsableStrings.isEmpty();
	}
	
	public void clear() {
		parsableStrings.clear();
		displayStrings.clear();
		// Unlike undo, clear also empties the variable set.
		variables.clear();
		openBrackets = 0;
	}

}
