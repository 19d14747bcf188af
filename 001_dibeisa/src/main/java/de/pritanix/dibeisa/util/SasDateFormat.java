package de.pritanix.dibeisa.util;

import de.pritanix.dibeisa.calc.SyntaxException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * SasDateFormat ist eine Hilfsklasse, die Datum zur Verwendung in SAS Filtern
 * formatiert. Es handelt sich um eine Singleton-Klasse.
 * 
 */

public final class SasDateFormat {
    //Singleton Instanz
    private static final SasDateFormat singleton = new SasDateFormat();

    private SasDateFormat() {
    }
    
    public static SasDateFormat getInstance() {
    	return singleton;
    }

    /**
     * Builds a SAS MDY(month,day,year) call in the default time zone. Calendar months start at
     * zero, hence the +1: a March date gives 3, not 2.
     */
    public String formatJParamsData (Date date) throws SyntaxException
    {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);    
        StringBuffer sb = new StringBuffer();
        sb.append("MDY(");
        sb.append(cal.get(Calendar.MONTH)+1);
        sb.append(",");
        sb.append(cal.get(Calendar.DAY_OF_MONTH));
        sb.append(",");
        sb.append(cal.get(Calendar.YEAR));
        sb.append(")");
        return sb.toString();
    }
    
	public String formatSqlDate (long time) {
		//Format for SQL dates
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMMyy",Locale.US);
		return dateFormat.format(new Date(time));
	}
}
