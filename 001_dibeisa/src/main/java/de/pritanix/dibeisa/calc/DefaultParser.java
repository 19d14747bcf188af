/*
 * Converts between two text forms of a formula and builds Formula trees from one of them.
 * createCanonicalForm turns infix text with "<opN>" operator tokens, parentheses, variable names
 * and constants into nested braced terms such as "{M<op1>:{V:a},{C:5}}". It writes V or C for each
 * operand according to the given variable set. parse reads that braced form back recursively into
 * Constant, Variable and ComplexFormula objects, then passes the finished tree to the TypeFactory.
 * extractVarnames takes the variable names straight out of braced text without building a tree.
 */
package de.pritanix.dibeisa.calc;

import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** A default implementation for the Parser interface.  
 */
public class DefaultParser implements Parser {
	
	/**
	 * Used only by parse, once per top-level call, to assign types to the finished tree.
	 */
	private TypeFactory typeFactory;
	
	public DefaultParser(TypeFactory typeFactory) {
		this.typeFactory = typeFactory;
	}
	
	/**
	 * Finds every "{V:" marker and takes the text up to the next '}', so "{M<op1>:{V:a},{V:a}}"
	 * yields the single name a because the set drops repeats; each search resumes one character
	 * after the previous hit.
	 */
	public Set extractVarnames(String canonicalForm) {
		Set result = new HashSet();
		int k = -1;
		while ((k = canonicalForm.indexOf("{V:", k + 1)) >= 0) {
			String varName = canonicalForm.substring(k + 3, canonicalForm.indexOf("}", k + 3));
			result.add(varName);
			System.out.println("found varname: " + varName);
		}
		return result;
	}
	
	/**
	 * Types are guessed once, after the whole tree has been built, and not inside the recursive
	 * descent.
	 */
	public Formula parse(String canonicalForm) throws SyntaxException {
		Formula formula = parseInternal(canonicalForm);
		typeFactory.guessType(formula);
		return formula;
	}
	
	/**
	 * Each call strips one pair of outer braces and reads the tag after it. C and V return the
	 * text after ':' as a leaf. M reads the operator token up to the first ':' and recurses into
	 * each operand. The offsets count stripped characters so that error messages can report
	 * positions.
	 */
	private Formula parseInternal(String canonicalForm) throws SyntaxException {
		int id, k, len = canonicalForm.length();
		// keep offsets for syntax error messages
		int startOffSet = 0, endOffSet = 0;
		StringBuffer buffer = new StringBuffer(canonicalForm);
		// absorb outermost elements
		if (canonicalForm == null || canonicalForm.length() == 0)  {
			throw new SyntaxException("empty canonical form cannot be parsed");
		}
		if (buffer.charAt(0) != '{') {
			throw new SyntaxException("missing '{' at position " + startOffSet + " in formula " + canonicalForm);
		}
		if (buffer.charAt(buffer.length() - 1) != '}') {
			throw new SyntaxException("missing '}' at position " + (len - endOffSet + 1) + " in formula " + canonicalForm);
		}
		buffer.deleteCharAt(0);
		startOffSet++;
		buffer.deleteCharAt(buffer.length() - 1);
		endOffSet++;
		if (buffer.length() == 0) {	
			throw new SyntaxException("missing term identifier at position " + startOffSet + " in formula " + canonicalForm);
		}
		// The tag is the first character inside the braces; anything other than C, V or M is
		// rejected before the switch.
		id = buffer.charAt(0);
		if ("CVM".indexOf(id) < 0) {  // is it a C, V, or M ?
			throw new SyntaxException("missing term identifier at position " + startOffSet + " in formula " + canonicalForm);
		}
		buffer.deleteCharAt(0);
		startOffSet++;
		switch (id) {
			case 'C': {
				if (buffer.length() == 0 || buffer.charAt(0) != ':') {
					throw new SyntaxException("missing ':' at position " + startOffSet + " in formula " + canonicalForm);
				}
				buffer.deleteCharAt(0);
				startOffSet++;
				if (buffer.length() == 0) {	
					throw new SyntaxException("empty constant detected at position " + startOffSet + " in formula " + canonicalForm);
				}
				return new Constant(buffer.toString());
			}
			case 'V': {
				if (buffer.length() == 0 || buffer.charAt(0) != ':') {
					throw new SyntaxException("missing ':' at position " + startOffSet + " in formula " + canonicalForm);
				}
				buffer.deleteCharAt(0);
				startOffSet++;	
				if (buffer.length() == 0) {	
					throw new SyntaxException("empty variable detected at position " + startOffSet + " in formula " + canonicalForm);
				}
				return new Variable(buffer.toString());
			}
			case 'M': {
				// The first ':' ends the operator token, e.g. buffer "<op1>:{V:a},{C:5}" gives k =
				// 5 and opStr "<op1>".
				k = buffer.toString().indexOf(':');
				if (k < 0) {
					throw new SyntaxException("missing operator in " + buffer);
				}
				String opStr = buffer.substring(0, k);
				int opIdx = -1;
				try {
					// Drops the leading "<op" and the trailing character, so "<op1>" yields index
					// 1; any other shape fails here and is reported as a SyntaxException.
					opIdx = Integer.parseInt(opStr.substring(3, opStr.length() - 1));
				}
				catch (Exception e) {
					throw new SyntaxException("wrong operator format: " + opStr);
				}
				Operator operator = OperatorFactory.getInstance().createOperator(opIdx);
				// Removes the operator token and its ':' so that only the operand list remains in
				// the buffer.
				buffer.delete(0, k + 1);
				startOffSet += opStr.length() + 1;
				List subs = new ArrayList();
				StringBuffer sub = new StringBuffer();
				// Commas split operands only at bracket depth zero, so commas inside nested terms
				// stay with their operand: "{V:a},{M<op2>:{C:1},{C:2}}" splits into exactly two
				// strings.
				int openBrackets = 0;
				for (k = 0; k < buffer.length(); k++) {
					char c = buffer.charAt(k);
					if (openBrackets == 0 && c == ',') {
						subs.add(sub.toString());
						sub.setLength(0);
					}
					else {
						if (c == '{') {
							openBrackets++;
						}
						else if (c == '}') {
							openBrackets--;
						}
						sub.append(c);
					}
				}
				// The text after the last top-level comma is the final operand; a one-operand term
				// produces exactly one entry.
				subs.add(sub.toString());
				ComplexFormula result = new ComplexFormula();
				result.setOperator(operator);
				Iterator subIter = subs.iterator();
				while (subIter.hasNext()) {
					String subForm = (String) subIter.next();
					// Each operand must itself be a braced term, and the recursive call checks its
					// syntax again.
					result.addSubFormula(parseInternal(subForm));
				}
				return result;
			}
			default: {
				throw new SyntaxException("general syntax error in formula " + canonicalForm);
			}
		}
	}

	/**
	 * Turns infix text with "<opN>" tokens into canonical form. Input already starting with '{' is
	 * returned trimmed, which is how a canonical form stored as parsable text passes through.
	 */
	public String createCanonicalForm(String input, Set variables) throws SyntaxException {
		// prio is the best priority found so far and opPosPrio its position; -1 in opPosPrio means
		// no split operator has been found yet.
		int opPos = -1, prio = -1, opPosPrio = -1, opEnd, from;
		StringBuffer buf = new StringBuffer(input);
		if (buf.toString().startsWith("{")) {
			return buf.toString().trim();
		}
		// absorb the bracket pairs
		int closedBracketPos = buf.toString().indexOf(')');
		// Each pair, innermost first (the last '(' before the first ')'), is converted on its own
		// and spliced back as a "{M...}" term, which the priority search below then skips.
		while (closedBracketPos >= 0) {
			int openBracketPos = buf.toString().lastIndexOf('(', closedBracketPos);
			if (openBracketPos < 0) {
				throw new SyntaxException("found ')' befor '('");
			}
			String sub = buf.substring(openBracketPos + 1, closedBracketPos);
			// The whole "(...)" span, parentheses included, is replaced by a braced term, so the
			// next indexOf(')') finds the next pair. For example, "(a <op1> b) <op2> c" becomes
			// "{M<op1>:...} <op2> c" before the split below.
			buf.replace(openBracketPos, closedBracketPos + 1, createCanonicalForm(sub, variables));
			closedBracketPos = buf.toString().indexOf(')');
		}
		from = buf.length();
		// search the operator with the highest priority value
		do
		{
		    opPos = buf.toString().lastIndexOf("<op", from);
	        // no operator to split at found at all?
	        if (opPos < 0 && opPosPrio < 0) {
	            // Reached only when no operator token remains outside braced terms, so the trimmed
	            // text is a single operand.
	            String res = buf.toString().trim();
	            if (res.length() == 0) {
	                throw new SyntaxException("empty subformula detected");
	            }
	            // A braced term produced by bracket conversion passes through unchanged.
	            if (res.startsWith("{")) {
	                return res;
	            }
	            else if (variables.contains(res) || variables.contains(new DefaultTableEntry(res, res))) {
	                // A name found in the variable set, either as a String or as a
	                // DefaultTableEntry built from the name, becomes a V term; any other text
	                // becomes a C term.
	                return "{V:" + res + "}";
	            }
	            else {
	                return "{C:" + res + "}";
	            }
	        } 
	        else
	        {
	            // A token directly after "{M" belongs to an already converted term and is skipped,
	            // so the split never lands inside braces.
	            if ((opPos >= 0) && 
	            	(opPos <= 1 || (buf.substring(opPos - 2, opPos).equals("{M") == false)))
	            {
	            	// operator is not part of an already canonical subformula,
	                // check the priority
					int newprio = OperatorFactory.getInstance().createOperator(getOperatorIndex(buf.substring(opPos))).getPriority();
	                // The strict '>' keeps the first hit of the right-to-left scan on ties, so
	                // equal priorities split at the rightmost operator: "a <op1> b <op1> c" splits
	                // into "a <op1> b" and "c", grouping from the left.
	                if (newprio > prio)
	                {
	                    opPosPrio = opPos;
	                    prio = newprio;
	                }
	            }
	        }
	    	// The next lastIndexOf starts just before this token; the loop ends once the start
	    	// position reaches 0 or below.
	    	from = opPos - 1;
		}while (from > 0);
 
	    // now, opPosPrio is the position of the found operator
	    opPos = opPosPrio;
		opEnd = buf.toString().indexOf(">", opPos);
		if (opEnd < 0) {
			throw new SyntaxException("wrong operator format in " + buf);
		}
		// opPos + 3 skips "<op", so "<op12>" gives "12".
		String opIdxStr = buf.substring(opPos + 3, opEnd);
		int opIdx = -1;
		try {
			opIdx = Integer.parseInt(opIdxStr);
		}
		catch (NumberFormatException e) {
			throw new SyntaxException("wrong operator format in " + buf);
		}
		Operator operator = OperatorFactory.getInstance().createOperator(opIdx);
		String s = buf.substring(0, opPos);
		String part1 = null;
		// A blank left side means a prefix operator, whose term gets only the right operand.
		if (s.trim().length() > 0) {
			part1 = createCanonicalForm(s, variables);
		} 
		s = buf.substring(opEnd + 1);
		String part2 = createCanonicalForm(s, variables);
		if (part1 == null) {
			// For example, "<op3> x" becomes "{M<op3>:...}" with part2 as its only operand.
			return "{M" + operator.getCanonicalForm() + ":" + part2 + "}";
		}
		return "{M" + operator.getCanonicalForm() + ":" + part1 + "," + part2 + "}";
	}
	
    /**
     * Reads the index from text that starts with an "<opN>" token; it is used above only to look
     * up operator priorities.
     */
    private int getOperatorIndex(String opStr) throws SyntaxException{
        if (!opStr.startsWith("<op") || (opStr.indexOf(">") < 0)) {
			throw new SyntaxException(opStr + " does not begin with the canonical form of an operator");
        }
	    String idxStr = opStr.substring(3, opStr.indexOf('>'));
        try {
            return Integer.parseInt(idxStr);
        }
        catch (NumberFormatException noNumber) {
			throw new SyntaxException(idxStr + " is not the canonical form of an operator");
        }
    }  
}
