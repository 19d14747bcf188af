/*
 * Integer codes 0 to 4 for the export formats HTM, PDF, RTF, TXT and XLS, each with its file
 * extension string.
 */
package de.pritanix.dibeisa;



public class ExportTypes {

	public static final int HTM = 0;
	public static final int PDF = 1;
	public static final int RTF = 2;
	public static final int TXT = 3;
	public static final int XLS = 4;
	
	public static final String EXT_HTM = "html";
	public static final String EXT_PDF = "pdf";
	public static final String EXT_RTF = "rtf";
	public static final String EXT_TXT = "txt";
	public static final String EXT_XLS = "xls";	
	public ExportTypes() {
	}

}
