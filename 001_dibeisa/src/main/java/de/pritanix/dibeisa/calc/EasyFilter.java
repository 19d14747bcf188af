package de.pritanix.dibeisa.calc;

import de.pritanix.dibeisa.BilddefinitionPane;
import de.pritanix.dibeisa.auswview.ChoiceElement;
import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;
import de.pritanix.dibeisa.dataprovider.TableEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The filter holds more or less useful information about a fragment of an 
 * expression that is to be used in filters, definites, etc. Due to the
 * nature of the parser, every filter object must keep its state in form of
 * Strings that are not complete and not in canonical form. So we also have
 * to keep the actual canonical form, but this must be recreated as it is 
 * not kept within a String bound to the filter. Also a set of
 * TableEntries must be kept separately.
 * <p>Filters can be extended by appending variables, constants, operators
 * and brackets, or the last appended fragment can be removed by calling undo.
 */
public class EasyFilter implements Filter {

	/** Provides the operators to use in this filter. */
	private static final OperatorFactory opFact = OperatorFactory.getInstance();

	/** The parser that is used to create the canonical form or check
	 * its syntax.
	 */
	public static final Parser parser = new EasyParser(EasyTypeFactory.getInstance());
	
	/** Holds several Strings that can be parsed into a canonical form by 
	 * adding the set of variables.
	 * The List is useful for undo, since every String knows the previous 
	 * String. */
	private List parsableStrings;
	
	/** Holds several Strings that can be displayed directly to the statistician. */
	private List displayStrings;
	
	/** All variables that must be known to parse the input strings into a
	 * canonical form. */
	private Set variables;
	
	/** The formatter that is responsible to create a displayString and thus 
	 * may have to know all the tableentries of this instance. */
	private final DisplayFormatter displayFormatter;
	
	/**
	 * Opened minus closed brackets. It can go negative when more brackets are closed than opened.
	 */
	private int openBrackets = 0;
	
	public EasyFilter() {
		parsableStrings = new ArrayList();
		displayStrings = new ArrayList();
		variables = new HashSet();
		//TODO deliver all tableentries for the display formatter.
		displayFormatter = new DisplayFormatter(BilddefinitionPane.getInstance().getFilterVars());
	}
	
	/** Copies the Filter template. This implementation is far more efficient
	 * than recreating all the variables from a canonical form string.
	 * @param template the Filter to copy--will not be modified.
	 */
	public EasyFilter(EasyFilter template) {
		// The formatter is shared with the template. The lists and set are copied, so changes and
		// undo on the copy leave the template unchanged.
		this.displayFormatter = template.displayFormatter;
		this.openBrackets = template.openBrackets;
		this.parsableStrings = new ArrayList(template.parsableStrings);
		this.displayStrings = new ArrayList(template.displayStrings);
		this.variables = new HashSet(template.variables);
	}
	
	
	/** Returns the current parsable string, if any.
	 */
	public String getParsableString() {
		// Each entry holds the complete text so far, so the last one is the current state.
		if (parsableStrings.isEmpty()) {
			return "";
		}
		else {
			return (String) parsableStrings.get(parsableStrings.size()-1);
		}
	}
	
	/** Transforms the current parsable String into a canonical form by 
	 * creating it with the parser: 
	 * <ul><li>an undefined filter (i.e. no elements have been appended) will
	 * 			return ""</li>
	 * 		<li>a defined (at least one operation fragment has been appended)
	 * 			filter will return its canonical form or throw a SyntaxException
	 * 			if something goes wrong</li>.
	 * 	</ul>
	 * @return the canonical form of this filter
	 * @throws SyntaxException if the transformation of current string to
	 * 			canonical form does not succeed.
	 */
	public String getCanonicalForm() throws SyntaxException {
		if (parsableStrings.isEmpty()) {
			return "";
		}
		else {
			return parser.createCanonicalForm(getParsableString(), variables);
		}
	}
	
	public void setCanonicalForm(String canonicalForm) throws SyntaxException {
		System.out.println("setting canonical form: " + canonicalForm);
		// Metadata is refreshed before formatting so the display string uses current labels.
		displayFormatter.setMetaData(BilddefinitionPane.getInstance().getFilterVars());
		
		Formula formula = parser.parse(canonicalForm);
		openBrackets = 0;
		// Stored as is: createCanonicalForm returns text starting with '{' unchanged.
		parsableStrings.add(canonicalForm);
		displayStrings.add(displayFormatter.format(formula));
		//TODO Add all varnames to variables...
	}
	
	private void log() {
	}
	
	public void addVariable(TableEntry entry) {
		// Fragments are joined with spaces. The ".field" suffix for choice elements keeps the name
		// consistent with DisplayFormatter's keys.
		String parsable = getParsableString() + " " + entry.getVarname();
		String newVarname = entry.getVarname();
		if (entry instanceof ChoiceElement) {
			parsable += "." + ((ChoiceElement) entry).getField();
			newVarname += "." + ((ChoiceElement) entry).getField();
		}
		TableEntry var = new DefaultTableEntry(newVarname, newVarname);
		String display = getDisplayString() + entry.getLabel() + " ";
		parsableStrings.add(parsable);
		displayStrings.add(display);
		// Registered under name and label both set to the new varname. Undo never removes it; only
		// clear() does.
		variables.add(var);
		System.out.println("adding var " + var.getVarname());
		log();
	}
	
	public void addConstant(String constant) {
		String parsable = getParsableString() + " " + constant;
		String display = getDisplayString() + " " + constant + " ";
		parsableStrings.add(parsable);
		displayStrings.add(display);
		log();
	}
	
	public void addOperator(int operatorIndex) throws SyntaxException {
		Operator operator = opFact.createOperator(operatorIndex);
		// The parsable text gets the operator's canonical form, while the display text gets its
		// display string.
		String parsable = getParsableString() + " " + operator.getCanonicalForm();
		String display = getDisplayString() + " " + operator.getDisplayString() + " ";
		parsableStrings.add(parsable);
		displayStrings.add(display);
		log();
	}
	
	public void openBracket() {
		String parsable = getParsableString() + " (";
		String display = getDisplayString() + " ( ";
		parsableStrings.add(parsable);
		displayStrings.add(display);
		openBrackets++;
		log();
	}
	
	public void closeBracket() {
		String parsable = getParsableString() + " )";
		String display = getDisplayString() + " ) ";
		parsableStrings.add(parsable);
		displayStrings.add(display);
		openBrackets--;
		log();
	}
	
	public Set getVariables() {
		return variables;
	}
	
	public String getDisplayString() {
		if (displayStrings.isEmpty()) {
			return "";
		}
		else {
			return displayStrings.get(displayStrings.size()-1).toString();
		}
	}
	
	private boolean checkBrackets() {
		return (openBrackets == 0);
	}
	
	/**
	 * Brackets must balance and the parsed formula must have type 4. An empty filter yields "",
	 * which fails to parse and so gives false.
	 */
	public boolean checkSyntax() {
		if (!checkBrackets()) {
			return false;
		}
		try {
			Formula formula = parser.parse(getCanonicalForm());
			// the whole filter must be a boolean expression
			if (formula.getType() == 4) {
				return true;
			}
		} catch (SyntaxException e) {
		}
		return false;
	}
	
	/** Undo the last added element by restoring the previous display and
	 * parsable strings.
	 */
	public void undo() {
		// A no-op when nothing was added. The bracket count is restored from the last character of
		// the removed text.
		if (!parsableStrings.isEmpty()) {
			displayStrings.remove(displayStrings.size()-1);
			String removed = ((String) parsableStrings.remove(parsableStrings.size()-1)).trim();
			if (removed.endsWith("(")) {
				openBrackets--;
			} else if (removed.endsWith(")")) {
				openBrackets++;
			}
		}
	}
	
	public boolean isEmpty() {
		return parsableStrings.isEmpty();
	}
	
	/**
	 * Resets every piece of state, including the variables that undo keeps.
	 */
	public void clear() {
		parsableStrings.clear();
		displayStrings.clear();
		variables.clear();
		openBrackets = 0;
	}
}
