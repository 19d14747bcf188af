/*
 * Derives a formula type for a variable from its format in the current description table, mapping
 * numeric format codes to decimal, date or character types. A single lazily created instance is
 * shared through getInstance.
 */
package de.pritanix.dibeisa.calc;

import de.pritanix.dibeisa.JFormat;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTab;

public class JFormatTypeFactory extends AbstractTypeFactory {

	private static JFormatTypeFactory singleton = null; 
	
	

	private JFormatTypeFactory() {
		super();
	}

	
	public static TypeFactory getInstance() {
		if ( singleton == null ) {
			singleton = new JFormatTypeFactory();
		}
		return singleton;
	}



	public int getType(String varname) {
        // Without a current description, or without a format for the name, the type is undefined.
        DescriptTab descr = DescriptController.getInstance().getCurrentDescript();
        if ( descr == null ) {
        	System.out.println( varname + " has undefined TYPE (no descr)" ); 			
            return Type.TYPE_UNDEFINED;
        }
        JFormat format = descr.getFormat( varname ); 
        if ( format == null ) {
        	System.out.println( varname + " has undefined TYPE (no format)" ); 			
            return Type.TYPE_UNDEFINED;
        }
        int formatID = format.getFormat();

        // map the JFormat format id to a formula type
        switch ( formatID ) {			
		// Codes 0 to 2 and 8 to 15 map to decimal, codes 3 to 7 to date, and code 16 to character.
		case 0:
		case 1:
		case 2:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
            System.out.println( varname + " has TYPE DECIMAL" ); 			
			return Type.TYPE_DECIMAL; 			

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
            System.out.println( varname + " has TYPE DATE" ); 			
			return Type.TYPE_DATE;
			
		case 16:
            System.out.println( varname + " has TYPE CHARACTER" ); 			
			return Type.TYPE_CHARACTER;
			
        // Unknown codes fall back to decimal rather than undefined, so such variables still
        // receive a concrete type.
        default:
            System.out.println( varname + " has default TYPE (format unknown)" ); 			
        	return Type.TYPE_DECIMAL;        	
        }		
    }	

	
}
