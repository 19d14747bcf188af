/*
 * Checked exception that carries an optional message and has no further state or behavior.
 */
package de.pritanix.dibeisa.util;

public class AboException extends Exception
{
	public AboException()
	{
		super();
	}

	public AboException( String s )
	{
		super( s );
	}

}
