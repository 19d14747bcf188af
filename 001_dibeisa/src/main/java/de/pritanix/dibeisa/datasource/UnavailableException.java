package de.pritanix.dibeisa.datasource;

/**
 * Wird geworfen, wenn eine angeforderte Funktionalität (noch) nicht zur
 * Vefuegung steht.
 *
 */
public class UnavailableException
	extends Exception
{
	/**
	 * No-message form. The other constructor can name the missing feature.
	 */
	public UnavailableException()
	{
  }
	public UnavailableException( String msg )
	{ super( msg );
	}
}
