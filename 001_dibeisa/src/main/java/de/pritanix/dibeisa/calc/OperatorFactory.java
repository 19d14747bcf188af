/*
 * Hands out operators by index through one shared instance, and each createOperator call builds a
 * new DefaultOperator.
 */
package de.pritanix.dibeisa.calc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OperatorFactory {

	private static OperatorFactory singleton = null;
	private List operatorList;

	
	private OperatorFactory() {}
	
	public static OperatorFactory getInstance() {
		if ( singleton == null ) {
			singleton = new OperatorFactory();
		}
		return singleton;
	}
	

	
	public Operator createOperator( int index ) throws SyntaxException {
		return new DefaultOperator( index );
	}



	/**
	 * The list for indices 0 through 14 is built on the first call and cached, while a failure
	 * while building it yields an empty list.
	 */
	public List getOperators() {
		try {
			if ( operatorList == null ) {
				operatorList = new ArrayList();
				for (int k=0 ; k<=14 ; k++) {
					operatorList.add( createOperator( k ) );
				}
			}
			return operatorList;
			
		} catch ( SyntaxException e ) {
			e.printStackTrace();
			return Collections.EMPTY_LIST;
		}
	}

	
	
	
}
