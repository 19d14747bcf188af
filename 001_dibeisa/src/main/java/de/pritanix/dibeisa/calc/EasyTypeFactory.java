/*
 * Looks up variable types in the application's type table through a single, lazily created
 * instance.
 */
package de.pritanix.dibeisa.calc;

import de.pritanix.dibeisa.ApplicationController;
import de.pritanix.dibeisa.DibeasyTypes;

/**
 * Implementation of TypeFactory interface based on the Dibeasy types of the application
 */
public class EasyTypeFactory extends AbstractTypeFactory {

	private static EasyTypeFactory singleton = null; 
	private ApplicationController appCtrl = ApplicationController.getInstance();
	

	private EasyTypeFactory() {
		super();
	}

	
	public static TypeFactory getInstance() {
		if ( singleton == null ) {
			singleton = new EasyTypeFactory();
		}
		return singleton;
	}



	/* (non-Javadoc)
	 * @see de.pritanix.dibeisa.calc.TypeFactory#getType(java.lang.String)
	 */
	public int getType( String varname ) {
		try {
			DibeasyTypes dibeasyTypes = appCtrl.getApplication().getDibeasyTypes();
			if ( dibeasyTypes != null ) {
				// Names are trimmed and lowercased before lookup, so " Amount " and "amount" match
				// the same entry.
				int type =  dibeasyTypes.getType( varname.trim().toLowerCase() );
				System.out.println( varname + " has type " + type ); 			
				return type;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		System.out.println( "type of variable <" + varname + "> could not be retrieved" ); 			
		return Type.TYPE_UNDEFINED;
	}
	

}
