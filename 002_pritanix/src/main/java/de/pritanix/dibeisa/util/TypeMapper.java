/*
 * Maps a file extension to a content-type string using three parallel tables that share one index;
 * for text types a quoted charset parameter is appended.
 */
package de.pritanix.dibeisa.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TypeMapper {
	static public final List EXTENSIONS = 
	  Collections.unmodifiableList( Arrays.asList( new String[]{ ".htm", ".html", ".pdf", ".rtf", ".txt", ".xls", ".jpg", ".jpeg", ".csv" } ) );
	static public final List MIMETYPES = 
	  Collections.unmodifiableList( Arrays.asList( new String[]{ "text/html", "text/html", "application/pdf", "application/rtf", "text/plain", "application/excel", "image/jpeg", "image/jpeg", "text/csv" } ) );
	static public final boolean[] TEXTTYPES = { true, true, false, false, true, false, false, false, true };

	/**
	 * Returns null for an unknown extension, and the lookup is case-sensitive and needs the
	 * leading dot; for example ".txt" with "UTF-8" is at index 4, which is a text type, so it
	 * gives text/plain;charset="UTF-8".
	 */
	public static String getMimeType ( String extension, String encoding ) {
		if ( !EXTENSIONS.contains( extension ) ) {
			return ( null );
		}
		else {
			int idx = EXTENSIONS.indexOf( extension );
			String contentType = MIMETYPES.get(idx).toString();
			if ( TEXTTYPES[idx] ) {
				contentType += ";charset=\"" + encoding + "\"";
			}
			return contentType;
		}
	}
}
