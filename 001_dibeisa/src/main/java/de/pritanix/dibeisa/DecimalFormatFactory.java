package de.pritanix.dibeisa;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Enthaelt das benötigte DecimalFormat/DecimalFormatSymbols Objekt für den vorgegebenen
 * Systemlocale; nimmt dies aus der Systemvariablen entgegen und liefert
 * Exemplare des DecimalFormats
 */
public class DecimalFormatFactory {
    /**
     * Static, so a later createDecimalFormatFactory call also changes the symbols of the existing
     * factory.
     */
    private static String format;
    private static DecimalFormatFactory factory=null;
    
    /**
     * Erzeugt eine Instanz der Factory, der das ausgewählte Format,
     * (=temporäres Setzen des Systemlocales) uebergeben wird
     *
     * @param format das Format (=Sprache) das verwendet werden soll
     */
    public static void createDecimalFormatFactory(String format) {
        DecimalFormatFactory.format=format;
        // Only the first call creates the instance; later calls just replace the format.
        if(factory==null)
            factory=new DecimalFormatFactory();
    }
    
    /**
     * Instanz der Factory zurueckliefern
     * Wichtig!!! Es muss erstmals bei Anwendungsstart createDecimalFormatFactory(String)
     * mit dem auszuwählenden Format aufgerufen werden,
     * damit nun die Factory benutzt werden kann und diese nicht null zurueckliefert!!!
     *
     * @return die Instanz der DecimalFormatFactory
     */
    public static DecimalFormatFactory getFactory() {
        return factory;
    }
    
    /**
     * Liefert das DecimalFormat welches das entsprechende DecimalFormatSymbols-Objekt
     * enthaelt
     *
     * @return DecimalFormat nach den aktuellen Voreinstellungen
     */
    public DecimalFormat getDecimalFormat() {
        // A new instance per call, so callers may change it freely. The pattern comes from the
        // default locale, and only the symbols are replaced.
        DecimalFormat decimalFormat=new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(getFormatSymbols());
        return decimalFormat;
    }
    
    /**
     * Liefert das DecimalFormatSymbols-Objekt fuer die aktuelle Systemvariable format
     *  (wird durch {@linkplain #createDecimalFormatFactory(String)} gesetzt).
     * <p> Wird keine Systemvariable angegeben oder entspricht die Systemvariable nicht den Vorgaben (deutsches
     * Format "DE", amerikanisches "US" oder schweizerisches "CH"), so wird das Systemformat zurueckgeliefert.
     *
     * @return DecimalFormatSymbols nach den aktuellen Voreinstellungen
     */
    public DecimalFormatSymbols getFormatSymbols() {
        DecimalFormatSymbols formatSymbols;
        // Matching ignores case. Null and any unknown value both fall back to the default locale.
        if(format==null) {
            formatSymbols=new DecimalFormatSymbols(Locale.getDefault());
        } else if(format.equalsIgnoreCase("DE")) {
            // Language only, without a country.
            formatSymbols=new DecimalFormatSymbols(Locale.GERMAN);
        } else if(format.equalsIgnoreCase("US")) {
            formatSymbols=new DecimalFormatSymbols(Locale.US);
        } else if(format.equalsIgnoreCase("CH")) {
            formatSymbols=new DecimalFormatSymbols(new Locale("de","CH"));
        } else {
            formatSymbols=new DecimalFormatSymbols(Locale.getDefault());
        }
        return formatSymbols;
    }
}
