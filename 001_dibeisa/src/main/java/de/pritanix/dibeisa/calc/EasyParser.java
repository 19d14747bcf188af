/*
 * Converts infix filter text into a canonical string of braced terms, and parses that string back
 * into a formula tree. createCanonicalForm first rewrites parenthesised groups, innermost first.
 * It then splits at the free operator with the highest priority and recurses on each side, tagging
 * leaves as variables or constants using the supplied variable set. parse walks the canonical
 * string recursively, building Constant, Variable and ComplexFormula nodes, then passes the
 * finished root once to the type factory. extractVarnames only scans for variable tags and does
 * not check syntax.
 */
package de.pritanix.dibeisa.calc;

import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Internal format for representing logical expressions:
 * 
 * 	{C:constvalue}			-> constant
 * 	{V:varname} 			-> variable
 * 	{M<op#>:f1,...,fn} 	-> Formula f=<f1,...,fn>, where each fi is itself
 * 					   a formula separated by ","
 *
 */
public class EasyParser implements Parser {
	
	/**
	 * Supplies variable types, and is consulted only after a whole tree has been built.
	 */
	private TypeFactory typeFactory;
	
	
	public EasyParser(TypeFactory typeFactory) {
		this.typeFactory = typeFactory;
	}
	

	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Parser#parse(java.lang.String)
	 */
	public Formula parse(String canonicalForm) throws SyntaxException {
		// Only the root triggers type guessing, because the recursion goes through parseInternal,
		// so the tree is complete before any types are assigned.
		Formula formula = parseInternal(canonicalForm);
		typeFactory.guessType(formula);
		return formula;
	}

	/**
	 * Extract the variable names of a canonical logical expression
	 * @param canonicalForm canonical logical expression
	 * @return set of string representing the variables of the logical expression (duplicates are not permitted)
	 */
	public Set extractVarnames(String canonicalForm) {
		HashSet result = new HashSet();
		int k=-1;
		// Each pass restarts one past the last hit, so every {V: tag is found. The name runs to
		// the next closing brace, and repeated names collapse in the set, e.g.
		// {M<op1>:{V:a},{V:a}} yields just a.
		while ( ( k = canonicalForm.indexOf( "{V:", k+1 ) ) >= 0 ) {
			String varName = canonicalForm.substring( k+3, canonicalForm.indexOf( "}", k+3 ) );
			result.add( varName );
			System.out.println( "found varname: " + varName );			
		}
		return result;
	}
	
	
	/**
	 * Parse the given canonical form into an object representing a logical expression
	 * @param canonicalForm the canonical form of a logical expression
	 * @return the object representing the logical expression
	 * @throws SyntaxException if the canonical form has a syntax error
	 */
	private Formula parseInternal(String canonicalForm) throws SyntaxException {
		
		System.out.println( "parsing " + canonicalForm );
		
		int len = canonicalForm.length();
		int startOffSet, endOffSet;
		startOffSet = endOffSet = 0;

		// The buffer is consumed from the front as each part is checked, while startOffSet counts
		// the removed characters so error messages can point into the original string.
		StringBuffer buffer = new StringBuffer( canonicalForm );
		
		// check enclosing curly brackets
		
		if ( (canonicalForm == null) || (canonicalForm.length() == 0) ) {
			throw new SyntaxException( "empty canonical form cannot be parsed" );
		} else if ( buffer.charAt(0) != '{' ) {
			throw new SyntaxException( "missing '{' at position " + startOffSet + " in formula " + canonicalForm );
		} else if ( buffer.charAt(buffer.length()-1) != '}' ) {
			throw new SyntaxException( "missing '}' at position " + (len-endOffSet+1) + " in formula " + canonicalForm );
		} else {
			// Stripping the outer braces leaves the body, e.g. {C:5} becomes C:5.
			buffer.deleteCharAt( 0 );
			startOffSet++;
			buffer.deleteCharAt( buffer.length()-1 );
			endOffSet++;
		}
		
		
		// check term identifier  :  'C' | 'V' | 'M'
		
		if ( buffer.length() == 0 ) {
			throw new SyntaxException( "missing term identifier at position " + startOffSet + " in formula " + canonicalForm );
		}
		// The first body character selects the node kind: C for a constant, V for a variable, M
		// for an operation.
		char id = buffer.charAt( 0 );
		if ( "CVM".indexOf( id ) < 0 ) {
			throw new SyntaxException( "missing term identifier at position " + startOffSet + " in formula " + canonicalForm );
		}
		buffer.deleteCharAt( 0 );
		startOffSet++;

		
		switch (id) {
			
			// Constants
			
			case 'C' :
				// Constants : ':' [^\\{\\}]+ :
				if ( buffer.length() == 0 || buffer.charAt( 0 ) != ':' ) {
					throw new SyntaxException( "missing ':' at position " + startOffSet + " in formula " + canonicalForm );
				}
				buffer.deleteCharAt( 0 );
				startOffSet ++;
				if ( buffer.length() == 0 ) {
					throw new SyntaxException( "empty constant detected at position " + startOffSet + " in formula " + canonicalForm );
				}
				// Everything after the colon becomes the constant's text, including any braces it
				// contains.
				return new Constant( buffer.toString() );
				
			case 'M' : 
				// Operation :  operator ':' formula , ... , formula
				
				String operatorStr;
				Operator operator;
				// The first colon ends the operator token, since operator tokens contain none.
				int opEnd = buffer.toString().indexOf( ':' );
				if ( opEnd < 0 ) {
					throw new SyntaxException( "missing operator in " + buffer );
				}
				operatorStr = buffer.substring( 0, opEnd );
				int opIdx = -1;
				try {
					// The token looks like <op12>, and dropping the three-character prefix and the
					// trailing angle bracket leaves 12.
					opIdx = Integer.parseInt( operatorStr.substring( 3, operatorStr.length()-1 ) );
				} catch ( Exception e ) {
					throw new SyntaxException( "wrong operator format: " + operatorStr );
				}
				
				operator = OperatorFactory.getInstance().createOperator( opIdx );
				buffer.delete( 0, opEnd+1 );
				startOffSet += operatorStr.length() + 1;

				// get the subformulas
				List subs = new ArrayList();
				int open_brackets = 0;
				StringBuffer sub = new StringBuffer();
				// Commas split operands only at nesting depth zero, so commas inside nested forms
				// stay with their operand, e.g. {C:a},{M<op1>:{C:b},{C:c}} gives two operands.
				for ( int k=0 ; k<buffer.length() ; k++ ) {
					char c = buffer.charAt( k );
					if ( ( open_brackets == 0 ) && ( c == ',' ) ) {
						subs.add( sub.toString() );
						sub.setLength( 0 );
					} else {
						if ( c == '{' ) {
							open_brackets += 1;						
						} else if ( c == '}' ) {
							open_brackets -= 1;
						}
						sub.append( c );
					}
				}
				// The text after the last top-level comma is the final operand, and a body without
				// commas yields exactly one operand.
				subs.add( sub.toString() );
				
				ComplexFormula result = new ComplexFormula();
				result.setOperator( operator );
				for ( Iterator subIter = subs.iterator() ; subIter.hasNext() ; ) {
					String subForm = (String)subIter.next();
					// Each operand is parsed recursively and appended in its original order.
					result.addSubFormula( parseInternal( subForm ) );
				}
				return result;
				
				
			case 'V' : 
				// Variable : ':' [^\\{\\}]+ :
				if ( buffer.length() == 0 || buffer.charAt( 0 ) != ':' ) {
					throw new SyntaxException( "missing ':' at position " + startOffSet + " in formula " + canonicalForm );
				}
				buffer.deleteCharAt( 0 );
				startOffSet ++;
				if ( buffer.length() == 0 ) {
					throw new SyntaxException( "empty variable detected at position " + startOffSet + " in formula " + canonicalForm );
				}
				return new Variable( buffer.toString() );
				
			default :
				throw new SyntaxException( "general syntax error in formula " + canonicalForm );
		}			 
	}
	
	
	
	
	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.Parser#createCanonicalForm(java.lang.String)
	 */
	public String createCanonicalForm(String input, Set variables) throws SyntaxException {
		
		StringBuffer buf = new StringBuffer( input );
		
		// Input that already begins with a brace is treated as canonical and returned unchanged.
		if ( !buf.toString().startsWith( "{" ) ) {

			// Each group, innermost first (the last '(' before the first ')'), is converted here
			// before the operator search.
			int closedBracketPos = buf.toString().indexOf( ')' );
			
			while ( closedBracketPos >= 0 ) {
				
				// The last '(' before the first ')' opens an innermost group, e.g. in (a <op0> (b
				// <op1> c)) the pair around b <op1> c is converted first.
				int openBracketPos = buf.toString().lastIndexOf( '(', closedBracketPos );

				if ( openBracketPos < 0 ) {
					throw new SyntaxException( "found ')' befor '('" );
				}
				
				String sub = buf.substring( openBracketPos+1, closedBracketPos );
				
				// The group and its parentheses are replaced by its canonical form, whose
				// operators follow {M and are therefore skipped by the later operator scan.
				buf.replace( openBracketPos, closedBracketPos+1, createCanonicalForm( sub, variables ) );
				closedBracketPos = buf.toString().indexOf( ')' );
			}
	
	
	
			// find out, what is the operator with the highest priority			
			
			int opPos = -1;
			int prio = -1;
			int opPosPrio = -1;
			// The operator scan runs right to left from the end of the buffer.
			int from = buf.length();
			
			do {
				opPos = buf.toString().lastIndexOf( "<op", from );
				// opPos < 0 : Ende bei Look Ahead
				// opPos <= 1 : {M<op...>: Ignorieren!
				if ( (opPos < 0) && (opPosPrio < 0) ) {
					
					// No free operator is left, so the text is a leaf: an already converted group,
					// a variable or a constant.
					String res = buf.toString().trim();
					if ( res.length() == 0 ) {
						throw new SyntaxException( "empty subformula detected" );
					} else 	if ( res.startsWith( "{" ) ) {
						return res;
					} else if ( variables.contains( res ) || variables.contains( new DefaultTableEntry( res, res ) ) ) {
						return "{V:" + res + "}";
					} else {
						return "{C:" + res + "}";
					}
				} else if ( (opPos >= 0) && ( (opPos <= 1) || (! buf.substring( opPos-2, opPos ).equals( "{M" ) ) ) ) {
					int newprio = OperatorFactory.getInstance()
							.createOperator( getOperatorIndex( buf.substring( opPos ) ) ) 
							.getPriority();
					// Because the test is strictly greater and the scan goes right to left, the
					// rightmost of equal-priority operators wins, so a <op0> b <op0> c splits at
					// the second operator and groups to the left.
					if ( newprio > prio ) { 
						prio = newprio;
						opPosPrio = opPos;
					}
				}
				from = opPos-1;
				
			} while ( from > 0 );

			// The operator with the highest priority value becomes the root, so higher values bind
			// more loosely.
			opPos = opPosPrio;
			
			int opEnd = buf.toString().indexOf( ">", opPos );
			
			if ( opEnd < 0 ) {
				throw new SyntaxException( "wrong operator format in " + buf );
			}
			String opIdxStr = buf.substring( opPos+3, opEnd );
			int opIdx = -1;
			try {
				opIdx = Integer.parseInt( opIdxStr );
			} catch ( NumberFormatException e ) {
				throw new SyntaxException( "wrong operator format in " + buf );
			}
			
			Operator operator = OperatorFactory.getInstance().createOperator( opIdx );
				
			String s = buf.substring( 0, opPos );
			String part1 = null;
			// An empty left side, as in text starting with an operator, produces a form with one
			// operand.
			if ( s.trim().length() > 0 ) {				
				part1 = createCanonicalForm( s.trim(), variables );
			}
			
			s = buf.substring( opEnd+1 );
			String part2 = createCanonicalForm( s, variables );  
	
			
			if ( part1 == null ) {
				return "{M" + operator.getCanonicalForm() + ":" + part2 + "}";
			} else {
				// Both sides are converted recursively and joined by a comma inside the operator
				// form.
				return "{M" + operator.getCanonicalForm() + ":" + part1 + "," + part2 + "}";		
			}
	
		} else {
			return buf.toString();
		}
	
	}
	
	
	/**
	 * Reads the index from text that begins with <opN>, e.g. "<op7> b" gives 7; the scan uses it
	 * to look up priorities.
	 */
	private int getOperatorIndex( String opStr ) throws SyntaxException {
		
		if ( ! opStr.startsWith( "<op" ) || opStr.indexOf( ">" ) < 0 ) {
			throw new SyntaxException( opStr + " does not begin with the canonical form of an operator" );
		}
		
    	String idxStr = opStr.substring( 3, opStr.indexOf( '>' ) );
    	try { 
    		return Integer.parseInt( idxStr );
    	} catch ( NumberFormatException e ) {
    		throw new SyntaxException( idxStr + " is not the canonical form of an operator" );
    	}
		
	}


}
