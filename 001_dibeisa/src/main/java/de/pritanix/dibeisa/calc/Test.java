/*
 * Runs sample infix strings through canonical conversion, parsing and formatting. It prints each
 * stage, plus whether re-serialising the parsed tree reproduces the canonical string.
 */
package de.pritanix.dibeisa.calc;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Test {

	/**
	 * Operands with these names become variables during conversion, and any other operand becomes
	 * a constant.
	 */
	public static final Set varNames = Collections.unmodifiableSet(
			new HashSet(Arrays.asList(new String[] {"V_STR","V_DATE","V_DECIMAL"} )));
	
	private static String[] forms =  { 
			"{C:kalsfkjsdf}",
			"{V:TEST_VAR}",
			"{C:kalsfkjsdf}{V:TEST_VAR}",
			"{M<op1>:{M<op2>:{C:kalsfkjsdf},{V:TEST_VAR}},{M<op3>:{C:sdfs},{V:bsadsadfsdaf}}}",
	};
	private static String[] strs =  {
			"a <op0> V_STR <op13> c",
			"a <op0> ( b <op1> c )",
			"(a <op0> b )<op1> c ",
			"a <op0> (b <op1> c) <op2> d" };
	
	public static void main(String[] args) throws Exception {
		
		DefaultFormatter formatter = DefaultFormatter.getInstance();
		// Types come from a fixed table of names instead of application data, so the run needs no
		// application setup.
		DefaultParser parser = new DefaultParser( new AbstractTypeFactory() {
			public int getType(String varName) {
				if		( varName.equals( "V_STR" ) ) {
					return Type.TYPE_CHARACTER;
				} else if ( varName.equals( "V_DATE" ) ) {
					return Type.TYPE_DATE;
				} else if ( varName.equals( "V_DECIMAL" ) ) {
					return Type.TYPE_DECIMAL;
				} else {
					return Type.TYPE_UNDEFINED;
				}
			}			
		} );

		for (int k=0 ; k<strs.length ; k++) {
			String in = strs[k];
			String form = parser.createCanonicalForm( in, varNames );
			System.out.println( in );
			System.out.println( form );
			Formula f = parser.parse( form );
			String cform = f.getCanonicalForm();
			System.out.println( cform );
			// True when parsing followed by getCanonicalForm reproduces the canonical string
			// exactly.
			System.out.println( "canonical form matches: " + cform.equals( form ) );
			System.out.println( formatter.format( f ) );
			System.out.println();
		}
		
	}
	
}
