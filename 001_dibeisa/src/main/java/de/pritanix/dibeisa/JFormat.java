/*
 * Converts text values for display and export according to one of sixteen numbered format codes
 * (plus code 0 for unknown), with one shared instance per code. getInstance or parseFormatString
 * map a code or a name to an instance. Its format field then decides how parseValueString turns
 * text into a Double and how getExcelString rewrites text for a spreadsheet. Dates become a
 * sortable number, times become hours, minutes or seconds, and numbers are rounded to two
 * decimals. Each instance builds its own DecimalFormat objects for several locales in the
 * constructor, and the inner Time class reads the enclosing instance's format to pick its parsing
 * pattern.
 */
package de.pritanix.dibeisa;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.StringTokenizer;

/**
* Die Klasse JFormat übernimmt Konversion von Strings für Ausgabe und Export.
* Die Klasse ist ein typisches multiton, die Objekte werden über
* JFormat jf = JFormat.getInstance(JFormat.FORMAT);
* angelegt.
**/

public class JFormat implements Serializable
{

	/**
	 * Codes run from 0 to MAX_FORMAT without gaps. setFormat maps anything outside that range to
	 * FORMAT_UNKNOWN, and toString and parseFormatString translate each code to and from its
	 * upper-case name.
	 */
	public static final int FORMAT_UNKNOWN		= 0;
	public static final int FORMAT_DEFAULT 		= 1;
	public static final int FORMAT_INTEGER 		= 2;
	public static final int FORMAT_DATE    		= 3;
	public static final int FORMAT_TIMEHMS		= 4;
	public static final int FORMAT_TIMEHM		= 5;
	public static final int FORMAT_TIMEMS		= 6;
	public static final int FORMAT_TIMES		= 7;
	public static final int FORMAT_DECIMAL		= 8;
	public static final int FORMAT_DECIMAL_GERMANY = 9;
	public static final int FORMAT_DECIMAL_US   = 10;
	public static final int FORMAT_INTEGER_GERMAN= 11;
	public static final int FORMAT_DECIMAL2_GERMAN= 12;
	public static final int FORMAT_INTEGER_SWISS  = 13;
	public static final int FORMAT_DECIMAL_SWISS  = 14;
	public static final int FORMAT_DECIMAL2_SWISS = 15;
	public static final int FORMAT_STRING          = 16;

	/**
	 * A new code placed above FORMAT_STRING must also become this bound, or setFormat turns it
	 * into FORMAT_UNKNOWN.
	 */
	public static final int MAX_FORMAT 		= FORMAT_STRING;

	// zwischengespeicherte Instanzen je Format (keine unnötige Neuschaffung von Instanzen)
	private static JFormat unknownJFormat = null;
	/**
	 * Filled lazily by getInstance, one instance per code; FORMAT_STRING has no slot here. Because
	 * setFormat is public, changing the format of a cached instance changes it for every holder of
	 * that instance.
	 */
	private static JFormat defaultJFormat = null;
	private static JFormat integerJFormat = null;
	private static JFormat dateJFormat    = null;
	private static JFormat timehmsJFormat = null;
	private static JFormat timehmFormat   = null;
	private static JFormat timemsJFormat  = null;
	private static JFormat timesJFormat   = null;
	private static JFormat decimalJFormat   = null;
	private static JFormat decimalGermanJFormat   = null;
	private static JFormat decimalAmericanJFormat   = null;
	private static JFormat integerGermanJFormat   = null;
	private static JFormat decimalGerman2JFormat   = null;
	private static JFormat integerSwissJFormat   = null;
	private static JFormat decimalSwissJFormat   = null;
	private static JFormat decimalSwiss2JFormat   = null;

	/**
	 * Starts at FORMAT_UNKNOWN and is set by the constructor. Every switch in this class,
	 * including those in Time, reads it through getFormat.
	 */
	private int format = 0;

	// Objekte werden primär für die Konvertierung von Strings der
	// Form 1234.56 oder 1234,56 in Double benötigt.
	private DecimalFormat decimalF = null;
	/**
	 * The grouping variants accept thousands separators when parsing, while the NoGrouping
	 * variants write numbers without them. The integer variants set parseIntegerOnly, so parsing
	 * stops at the decimal separator.
	 */
	private DecimalFormat decimalFNoGrouping = null;
	private DecimalFormat integerF = null;
	private DecimalFormat integerFNoGrouping = null;

	private DecimalFormat germanDF = null;
	private DecimalFormat germanDFNoGrouping = null;
	private DecimalFormat germanIF = null;
	private DecimalFormat germanIFNoGrouping = null;

	private DecimalFormat americanDF = null;
	private DecimalFormat americanDFNoGrouping = null;
	private DecimalFormat americanIF = null;
	private DecimalFormat americanIFNoGrouping = null;

	private DecimalFormat swissDF = null;
	private DecimalFormat swissDFNoGrouping = null;
	private DecimalFormat swissIF = null;
	private DecimalFormat swissIFNoGrouping = null;

	// das format, das für die Konversion des Strings in einen Double für den Excel-Export
	// verwendet wird (keine Tausender-Grouping!)
	private DecimalFormat excelExportFormat = null;

	private Locale locale;

	// interne Klasse zur Bearbeitung von Zeitangaben
	private class Time {
		/**
		 * Filled by the constructor. All three are 0 when the text does not match the format or
		 * when a part is not an integer.
		 */
		public int HOURS;
		public int MINUTES;
		public int SECONDS;

		/**
		 * Picks the pattern from the enclosing format. TIMEHMS needs two different colons, TIMEHM
		 * splits at the first colon, TIMEMS splits at the last, and TIMES takes the whole text as
		 * seconds. A matching case returns early. A missing colon breaks out of the switch, and a
		 * caught exception is printed; in both cases the code after the catch resets every part to
		 * zero. Example: under TIMEHM, "1:30:00" fails because "30:00" is not an integer, which
		 * gives 0:00:00.
		 */
		public Time(StringBuffer time){
			try {
				String t = time.toString();
				int delHM = t.indexOf(':');
				int delMS = t.lastIndexOf(':');
				switch (getFormat()) {
					case FORMAT_TIMEHMS:
						// With a single colon, indexOf and lastIndexOf are equal, so this rejects
						// text like "12:30".
						if (delHM >= 0 && delHM != delMS) {
							HOURS   = Integer.parseInt(t.substring(0,delHM));
							MINUTES = Integer.parseInt(t.substring(delHM +1,delMS));
							SECONDS = Integer.parseInt(t.substring(delMS +1,t.length()));
							return;
						}
						break;
					case FORMAT_TIMEHM:
						if (delHM >= 0) {
							HOURS   = Integer.parseInt(t.substring(0,delHM));
							MINUTES = Integer.parseInt(t.substring(delHM +1,t.length()));
							SECONDS = 0;
							return;
						}
						break;
					case FORMAT_TIMEMS:
						// Under TIMEMS, "1:02:03" splits at the last colon, so "1:02" fails to
						// parse and the time becomes zero.
						if (delMS >= 0) {
							HOURS   = 0;
							MINUTES = Integer.parseInt(t.substring(0,delMS));
							SECONDS  = Integer.parseInt(t.substring(delMS+1,t.length()));
							return;
						}
						break;
					case FORMAT_TIMES:
						HOURS   = 0;
						MINUTES = 0;
						SECONDS = Integer.parseInt(t);
						return;
				}
			}
			catch (Exception e){
				System.out.println("Fehler bei der Zeitformatskonvertierung:");
				System.out.println(e.getClass());
				System.out.println(e.getMessage());
			}
			// Reached only after a failed parse or a non-time format. It also clears a part that
			// was set before a later part failed.
			SECONDS = 0;
			MINUTES = 0;
			HOURS   = 0;
		}

		/**
		 * Converts to the unit of the format's largest part: hours for TIMEHMS and TIMEHM, minutes
		 * for TIMEMS, seconds for TIMES. Example: "1:30:36" under TIMEHMS gives 1 + 30/60 +
		 * 36/3600 = 1.51 hours, and "2:30" under TIMEMS gives 2.5 minutes. Any other format gives
		 * 0.0.
		 */
		public Double getTimeAsDouble(){
			switch (getFormat()) {
				case FORMAT_TIMEHMS:
				case FORMAT_TIMEHM:
					return new Double(HOURS + MINUTES/60.0 + SECONDS/3600.0);
				case FORMAT_TIMEMS:
					return new Double(MINUTES + SECONDS/60.0);
				case FORMAT_TIMES:
					return new Double(SECONDS);
			}
			return new Double(0.0);
		}
	}

	/**
	 * Private, so instances come only from getInstance. setFormat normalises an out-of-range code
	 * to FORMAT_UNKNOWN before the formatters are built.
	 */
	private JFormat(int f) {
		setFormat(f);
		setLocales();
	}

		/**
		 * Builds four formatters per number style: grouping or not, each as decimal or
		 * integer-only. One set comes from DecimalFormatFactory, and one set each is built for the
		 * German, US and Swiss German locales. excelExportFormat refers to the same object as
		 * decimalFNoGrouping, so a setting changed on one shows on the other.
		 */
		private void setLocales(){

			decimalF = DecimalFormatFactory.getFactory().getDecimalFormat();
			decimalF.setGroupingUsed(true);
			decimalF.setParseIntegerOnly(false);

			decimalFNoGrouping = DecimalFormatFactory.getFactory().getDecimalFormat();
			decimalFNoGrouping.setGroupingUsed(false);
			decimalFNoGrouping.setParseIntegerOnly(false);
			excelExportFormat = decimalFNoGrouping;

			integerF = DecimalFormatFactory.getFactory().getDecimalFormat();
			integerF.setGroupingUsed(true);
			integerF.setParseIntegerOnly(true);

			integerFNoGrouping = DecimalFormatFactory.getFactory().getDecimalFormat();
			integerFNoGrouping.setGroupingUsed(false);
			integerFNoGrouping.setParseIntegerOnly(true);

			germanDF = (DecimalFormat)DecimalFormat.getInstance(Locale.GERMAN);
			germanDF.setGroupingUsed(true);
			germanDF.setParseIntegerOnly(false);

			germanDFNoGrouping = (DecimalFormat)DecimalFormat.getInstance(Locale.GERMAN);
			germanDFNoGrouping.setGroupingUsed(false);
			germanDFNoGrouping.setParseIntegerOnly(false);

			germanIF = (DecimalFormat)DecimalFormat.getInstance(Locale.GERMAN);
			germanIF.setGroupingUsed(true);
			germanIF.setParseIntegerOnly(true);

			germanIFNoGrouping = (DecimalFormat)DecimalFormat.getInstance(Locale.GERMAN);
			germanIFNoGrouping.setGroupingUsed(false);
			germanIFNoGrouping.setParseIntegerOnly(true);

			americanDF = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
			americanDF.setGroupingUsed(true);
			americanDF.setParseIntegerOnly(false);

			americanDFNoGrouping = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
			americanDFNoGrouping.setGroupingUsed(false);
			americanDFNoGrouping.setParseIntegerOnly(false);

			americanIF = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
			americanIF.setGroupingUsed(true);
			americanIF.setParseIntegerOnly(true);

			americanIFNoGrouping = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
			americanIFNoGrouping.setGroupingUsed(false);
			americanIFNoGrouping.setParseIntegerOnly(true);

			swissDF = (DecimalFormat)DecimalFormat.getInstance(new Locale("de","CH"));
			swissDF.setGroupingUsed(true);
			swissDF.setParseIntegerOnly(false);

			swissDFNoGrouping = (DecimalFormat)DecimalFormat.getInstance(new Locale("de","CH"));
			swissDFNoGrouping.setGroupingUsed(false);
			swissDFNoGrouping.setParseIntegerOnly(false);

			swissIF = (DecimalFormat)DecimalFormat.getInstance(new Locale("de","CH"));
			swissIF.setGroupingUsed(true);
			swissIF.setParseIntegerOnly(true);

			swissIFNoGrouping = (DecimalFormat)DecimalFormat.getInstance(new Locale("de","CH"));
			swissIFNoGrouping.setGroupingUsed(false);
			swissIFNoGrouping.setParseIntegerOnly(true);
		}

	// ein ungültiger Formatstring wird als FORMAT_UNKNOWN interpretiert
	public void setFormat(String format) {
		 // Goes through parseFormatString, so names match trimmed and case-insensitively, and null
		 // gives FORMAT_UNKNOWN.
		 setFormat(parseFormatString(format));
	}

	// ein ungültiges int wird als FORMAT_UNKNOWN interpretiert
	public void setFormat(int format){
		if (format < 0 || format > MAX_FORMAT)
			this.format = FORMAT_UNKNOWN;
		else
			this.format = format;
	}

	public int getFormat(){
		return format;
	}

	/**
	 * FORMAT_STRING is the only code built anew on each call. The default branch covers
	 * FORMAT_UNKNOWN and any out-of-range code. For example, getInstance(99) returns the shared
	 * unknown instance, whose format the constructor has set to 0.
	 */
	public static JFormat getInstance(int format)
	{
		switch(format) {
			case FORMAT_DEFAULT:
				if (defaultJFormat == null) defaultJFormat = new JFormat(format);
				return defaultJFormat;
			case FORMAT_INTEGER:
				if (integerJFormat == null) integerJFormat = new JFormat(format);
				return integerJFormat;
			case FORMAT_DATE:
				if (dateJFormat == null) dateJFormat = new JFormat(format);
				return dateJFormat;
			case FORMAT_TIMEHMS:
				if (timehmsJFormat == null) timehmsJFormat = new JFormat(format);
				return timehmsJFormat;
			case FORMAT_TIMEHM:
				if (timehmFormat ==null) timehmFormat = new JFormat(format);
				return timehmFormat;
			case FORMAT_TIMEMS:
				if (timemsJFormat == null) timemsJFormat = new JFormat(format);
				return timemsJFormat;
			case FORMAT_TIMES:
				if (timesJFormat == null) timesJFormat = new JFormat(format);
				return timesJFormat;
			case FORMAT_DECIMAL:
				if (decimalJFormat == null) decimalJFormat = new JFormat(format);
				return decimalJFormat;
			case FORMAT_DECIMAL_GERMANY:
				if (decimalGermanJFormat == null) decimalGermanJFormat = new JFormat(format);
				return decimalGermanJFormat;
			case FORMAT_DECIMAL_US:
				if (decimalAmericanJFormat == null) decimalAmericanJFormat = new JFormat(format);
				return decimalAmericanJFormat;
			case FORMAT_DECIMAL_SWISS:		
				if (decimalSwissJFormat == null) decimalSwissJFormat = new JFormat(format);
				return  decimalSwissJFormat;
			case FORMAT_INTEGER_GERMAN:
				if (integerGermanJFormat == null) integerGermanJFormat = new JFormat(format);
				return integerGermanJFormat;
			case FORMAT_DECIMAL2_GERMAN:
				if (decimalGerman2JFormat == null) decimalGerman2JFormat = new JFormat(format);
				return decimalGerman2JFormat;
			case FORMAT_INTEGER_SWISS:
				if (integerSwissJFormat == null) integerSwissJFormat = new JFormat(format);
				return integerSwissJFormat;
			case FORMAT_DECIMAL2_SWISS:
				if (decimalSwiss2JFormat == null) decimalSwiss2JFormat = new JFormat(format);
				return decimalSwiss2JFormat;
				case FORMAT_STRING:
				return new JFormat(format);		
			default:
				if (unknownJFormat == null) unknownJFormat = new JFormat(format);
				return unknownJFormat;
		}
	}

	public static JFormat getInstance(String format){
		return JFormat.getInstance(JFormat.parseFormatString(format));
	}

	//liest einen String und gibt eine Formatkonstante zurück
	public static int parseFormatString(String s){
		// Each comparison trims and ignores case, and a name must match in whole, so "TIMEHM"
		// never picks up TIMEHMS. The names are those toString returns, so parsing jf.toString()
		// gives back jf's code, and "UNKNOWN" falls through to FORMAT_UNKNOWN.
		if (s == null) return FORMAT_UNKNOWN;
		if (s.trim().equalsIgnoreCase ("DEFAULT")) return FORMAT_DEFAULT;
		if (s.trim().equalsIgnoreCase ("INTEGER")) return FORMAT_INTEGER;
		if (s.trim().equalsIgnoreCase ("DATE"))    return FORMAT_DATE;
		if (s.trim().equalsIgnoreCase ("TIMEHMS")) return FORMAT_TIMEHMS;
		if (s.trim().equalsIgnoreCase ("TIMEHM"))  return FORMAT_TIMEHM;
		if (s.trim().equalsIgnoreCase ("TIMEMS"))  return FORMAT_TIMEMS;
		if (s.trim().equalsIgnoreCase ("TIMES"))   return FORMAT_TIMES;
		if (s.trim().equalsIgnoreCase ("DECIMAL")) return FORMAT_DECIMAL;
		if (s.trim().equalsIgnoreCase ("DECIMAL_GERMANY"))   return FORMAT_DECIMAL_GERMANY;
		if (s.trim().equalsIgnoreCase ("DECIMAL_US"))   return FORMAT_DECIMAL_US;
		if (s.trim().equalsIgnoreCase ("INTEGER_GERMAN"))   return FORMAT_INTEGER_GERMAN;
		if (s.trim().equalsIgnoreCase ("DECIMAL2_GERMAN"))   return FORMAT_DECIMAL2_GERMAN;
		if (s.trim().equalsIgnoreCase ("INTEGER_SWISS"))   return FORMAT_INTEGER_SWISS;
		if (s.trim().equalsIgnoreCase ("DECIMAL_SWISS"))   return FORMAT_DECIMAL_SWISS;
		if (s.trim().equalsIgnoreCase ("DECIMAL2_SWISS"))   return FORMAT_DECIMAL2_SWISS;
		if (s.trim().equalsIgnoreCase ("STRING"))   return FORMAT_STRING;

		// Fehler: kein gültiger Formatstring
		return FORMAT_UNKNOWN;
	}

	public Double parseValueString(String value){
		// The trim runs outside the try, so a null value throws NullPointerException instead of
		// returning 0.0.
		StringBuffer s = new StringBuffer(value.trim());
		try {
			switch (getFormat()){
				case FORMAT_DATE:
					// Receives the trimmed value; date2double describes the resulting number.
					return new Double(date2double(s.toString()));
				case FORMAT_TIMEHMS:
				case FORMAT_TIMEHM:
				case FORMAT_TIMEMS:
				case FORMAT_TIMES:
					return new Time(s).getTimeAsDouble();
				case FORMAT_DECIMAL_GERMANY:
					// Parses with the locale's separators and rounds to two decimals. For example,
					// "1.234,567" gives 1234.567; times 100 is 123456.7, rounded to 123457, and
					// divided by 100 is 1234.57. DecimalFormat.parse reads only as much of the
					// text as forms a number, so trailing text is ignored.
					return new Double(Math.round(germanDF.parse(s.toString()).doubleValue() * 100)/100.0);
				case FORMAT_DECIMAL_US:
					return new Double(Math.round(americanDF.parse(s.toString()).doubleValue() * 100)/100.0);
				case FORMAT_DECIMAL_SWISS:
					return new Double(Math.round(swissDF.parse(s.toString()).doubleValue() * 100)/100.0);
				// Covers DEFAULT, INTEGER, DECIMAL, the German and Swiss integer and DECIMAL2
				// codes, STRING and UNKNOWN, all parsed with the factory formatter.
				default:
					return new Double(Math.round(decimalF.parse(s.toString()).doubleValue() * 100)/100.0);
			}
		} catch (Exception e) {
			// Any failure, such as a parse error or a malformed date, yields 0.0, so a caller
			// cannot tell a bad value from a real zero.
			return new Double(0.0);
		}
	}

	public String getExcelString(String value){
		// A lone dot is exported as an empty cell. value must not be null, since length() is
		// called first.
		if (value.length() == 1 && value.equals("."))
			return "";
		switch (getFormat()){
		case FORMAT_INTEGER:
			try{
				// integerF parses only up to the decimal separator, so the fraction is dropped,
				// not rounded, and decimalFNoGrouping writes the result without thousands
				// separators. As in every numeric branch below, text that cannot be parsed is
				// returned trimmed but otherwise unchanged.
				return(decimalFNoGrouping.format(Math.round(integerF.parse(value).doubleValue()*100)/100.0));
			}
			catch (ParseException pe){
				return value.trim();
			}
		case FORMAT_DATE:
			return value.trim();
		case FORMAT_TIMEHMS:
		case FORMAT_TIMEHM:
		case FORMAT_TIMEMS:
		case FORMAT_TIMES:
			// Whatever the time format, the output is hours:minutes:seconds. Example under TIMEMS:
			// "90:05" gives 90 minutes and 5 seconds, 5405 seconds in total, written as
			// "01:30:05".
			Time t = new Time(new StringBuffer(value));
			DecimalFormat f = (DecimalFormat)DecimalFormat.getNumberInstance(Locale.GERMANY);
			f.setParseIntegerOnly(true);
			f.setGroupingUsed(false);
			f.setDecimalSeparatorAlwaysShown(false);
			// At least two digits are forced, so 5 becomes "05". The parts are normalised first,
			// and hours of 100 or more keep all their digits.
			f.setMaximumIntegerDigits(Integer.MAX_VALUE);
			f.setMaximumFractionDigits(0);
			f.setMinimumIntegerDigits(2);
			// Multiplying in long keeps large hour values from overflowing int.
			long total = t.HOURS * 3600L + t.MINUTES * 60L + t.SECONDS;
			// The sign comes from the total, so a negative hour part is first balanced against
			// positive minutes. Under TIMEHM, "-1:30" gives -3600 + 1800 = -1800 seconds, written
			// as "-00:30:00".
			String sign = total < 0 ? "-" : "";
			total = Math.abs(total);
			return sign+f.format(total / 3600)+":"+f.format((total % 3600) / 60)+":"+f.format(total % 60);
		case FORMAT_DECIMAL_GERMANY:
			try{
				return(decimalFNoGrouping.format(Math.round(germanDF.parse(value).doubleValue()*100)/100.0));
			}
			catch (ParseException pe){
				return value.trim();
			}
		case FORMAT_DECIMAL_US:
			try{
				return(decimalFNoGrouping.format(Math.round(americanDF.parse(value).doubleValue()*100)/100.0));
			}
			catch (ParseException pe){
				return value.trim();
			}
		case FORMAT_INTEGER_GERMAN:
			try{
				// As with INTEGER, parseIntegerOnly cuts the fraction, so "12,9" gives 12.
				return(decimalFNoGrouping.format(Math.round(germanIF.parse(value).doubleValue()*100)/100.0));
			}
			catch (ParseException pe){
				return value.trim();
			}
		case FORMAT_INTEGER_SWISS:
			try{
				return(decimalFNoGrouping.format(Math.round(swissIF.parse(value).doubleValue()*100)/100.0));
			}
			catch (ParseException pe){
				return value.trim();
			}
		case FORMAT_DECIMAL_SWISS:
		// Both Swiss decimal codes share this branch, just as DECIMAL2_GERMAN below parses exactly
		// like DECIMAL_GERMANY.
		case FORMAT_DECIMAL2_SWISS:
			try{
				return(decimalFNoGrouping.format(Math.round(swissDF.parse(value).doubleValue()*100)/100.0));
			}
			catch (ParseException pe){
				return value.trim();
			}
		case FORMAT_DECIMAL2_GERMAN:
			try{
				return(decimalFNoGrouping.format(Math.round(germanDF.parse(value).doubleValue()*100)/100.0));
			}
			catch (ParseException pe){
				return value.trim();
			}
		case FORMAT_STRING:
				return value.trim();

		default:
			// Reached by DEFAULT, DECIMAL and UNKNOWN.
			try{
				return(decimalFNoGrouping.format(Math.round(decimalF.parse(value).doubleValue()*100)/100.0));
			}
			catch (ParseException pe){
				return value.trim();
			}
		}
	}

	/**
	 * Returns for each code the name parseFormatString accepts, and "UNKNOWN" for code 0.
	 */
	public String toString(){
		switch(getFormat()){
		case FORMAT_DEFAULT:
			return "DEFAULT";
		case FORMAT_INTEGER:
			return "INTEGER";
		case FORMAT_DATE:
			return "DATE";
			case FORMAT_TIMEHMS:
				return "TIMEHMS";
			case FORMAT_TIMEHM:
				return "TIMEHM";
			case FORMAT_TIMEMS:
				return "TIMEMS";
			case FORMAT_TIMES:
				return "TIMES";
			case FORMAT_DECIMAL:
				return "DECIMAL";
			case FORMAT_DECIMAL_GERMANY:
				return "DECIMAL_GERMANY";
			case FORMAT_DECIMAL_US:
				return "DECIMAL_US";
			case FORMAT_INTEGER_GERMAN:
				return "INTEGER_GERMAN";
			case FORMAT_DECIMAL2_GERMAN:
				return "DECIMAL2_GERMAN";
			case FORMAT_INTEGER_SWISS:
				return "INTEGER_SWISS";
			case FORMAT_DECIMAL_SWISS:
				return "DECIMAL_SWISS";
			case FORMAT_DECIMAL2_SWISS:
				return "DECIMAL2_SWISS";
			case FORMAT_STRING:
				return "STRING";
		}
		return "UNKNOWN";
	}

		// wandelt ein Datum der Form TT.MM.JJJJ in die Zahl JJJJMMTT um
		private double date2double(String value){
			// Expects day, month and year separated by dots. Fewer than three tokens throw
			// NoSuchElementException and a non-numeric token throws NumberFormatException, and
			// parseValueString turns both into 0.0. Tokens after the third are ignored, and day
			// and month are not range-checked.
			StringTokenizer tokenizer = new StringTokenizer(value, ".");
			int day = Integer.parseInt(tokenizer.nextToken());
			int month = Integer.parseInt(tokenizer.nextToken());
			int year = Integer.parseInt(tokenizer.nextToken());
			// Two-digit years below 50 get 2000 added and the others 1900, so 49 becomes 2049 and
			// 50 becomes 1950.
			if(year < 100){
				if (year < 50)
					year+=2000;
				else
					year+=1900;
			}
			// Weighting year by 10000 and month by 100 makes numeric order match calendar order,
			// as long as month and day stay within their ranges.
			return (year*10000.0)+(month*100)+day;
		}

}
