package de.pritanix.dibeisa.calc;

/**
 * Interface defining the supported types
 * 
 * TYPE_UNDEFINED -> no type defined
 * TYPE_CHARACTER -> character values
 * TYPE_DECIMAL -> numeric values
 * TYPE_DATE -> date values
 * TYPE_BOOLEAN -> logical values
 */
public interface Type {
	/**
	 * Stored as plain ints. 0 means no type and is what the type factories return when a lookup
	 * fails.
	 */
	public static final int TYPE_UNDEFINED = 0;
	public static final int TYPE_CHARACTER = 1;
	public static final int TYPE_DECIMAL = 2;
	public static final int TYPE_DATE = 3;
	public static final int TYPE_BOOLEAN = 4;
}
