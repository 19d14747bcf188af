/*
 * Orders ChoiceElement objects by file name, then by number within the same file name, through one
 * shared stateless instance. If either argument is not a ChoiceElement, the pair compares as
 * equal.
 */
package de.pritanix.dibeisa.util;

import de.pritanix.dibeisa.auswview.ChoiceElement;

import java.util.Comparator;

public final class ChoiceElementComparator implements Comparator {
    //Singleton Instanz
    private static final ChoiceElementComparator singleton = new ChoiceElementComparator();

    private ChoiceElementComparator() {
    }
    
    public static ChoiceElementComparator getInstance() {
    	return singleton;
    }
    
	/** 
	 * Sortiert nach Dateiname und innerhalb gleicher Dateinamen nach Nummer.
	 * Objekte, die keine ChoiceElemente sind, gelten als gleich.
	 */
    public int compare (Object o1, Object o2) {
    	if(  !(o1 instanceof ChoiceElement) ||
    		 !(o2 instanceof ChoiceElement)) return 0;    
    	ChoiceElement c1 = (ChoiceElement) o1;
    	ChoiceElement c2 = (ChoiceElement) o2;
    
    	// The reference check also matches two null file names, so elements without a file name
    	// are ordered by number among themselves.
    	if( c1.getFileName() == c2.getFileName()
    		|| (c1.getFileName() != null && c1.getFileName().equals(c2.getFileName())) ) {
    		return c1.getNr().compareTo(c2.getNr());
    	}
    	// A null file name sorts before any named one; for example, null against "a" gives -1.
    	if( c1.getFileName() == null) return -1;
    	if( c2.getFileName() == null) return 1;
    	return c1.getFileName().compareTo(c2.getFileName());
    }
}
