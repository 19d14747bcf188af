/*
 * Holds the file extension and executable strings passed to its constructor.
 */
package de.pritanix.dibeisa;

 

public class ExportViewer {

	private String extension;

	private String executable;

	private java.lang.Exception lastException;

	private String filename;

	
	public ExportViewer(int type, String fileSeparator, String extension, String executable) 
	{
		this.extension = extension;
		this.executable = executable;
	}

}
