/*
 * One time value as a table entry. The varname holds the raw time value and the label is its
 * display form, which becomes a German month name and year for the monthly type. A number is
 * parsed from a separate string with the factory's DecimalFormat and can be formatted back without
 * grouping.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.dibeisa.DecimalFormatFactory;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.text.DecimalFormat;
import java.text.ParseException;

public class TimeTableEntry extends DefaultTableEntry{

    private double keyValue;

    /**
     * Index 0 is January. monName maps months 1 to 12, so 3 gives "März", and any other month
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String[] sm_monate = { "Januar","Februar","M\u00e4rz","April","Mai","Juni",
                                          "Juli","August","September","Oktober","November","Dezember" };

    private static String monName(int mon){
        return sm_monate[mon-1];
    }

    /**
     * For the monthly type, characters 1 to 4 become the year and characters 5 to 6 the month
     * number. A value whose month part is 03 gives "März" followed by the year.
     */
    public static String getExtendedLabel(DescriptTableEntry timeType, Object timeVal) {
        StringBuilder sb;
        try {
            if (timeType != null) {
                if (timeType.getType().equals(DescriptTableEntry.TYPE_MONAT)) { // YYYYMM
                    String year = timeVal.toString().trim().substring(0,4);
                    int mon = Integer.parseInt(timeVal.toString().trim().substring(4,6));
                    sb = new StringBuilder();
                    sb.append(monName(mon)).append(" ").append(year);
                    return sb.toString();
                }
            }
        } catch (Exception ex) {
        }
        // Reached for a null type, a non-monthly type, or any failure in the branch above, such as
        // a value shorter than six characters, a non-numeric month or a month outside 1 to 12; the
        // plain string is shown instead.
        sb = new StringBuilder();
        sb.append(timeVal.toString());
        return sb.toString();
    }

    public TimeTableEntry(DescriptTableEntry timeType,
                          Object timeVal,
                          String value) {
      super(timeVal.toString(), getExtendedLabel(timeType, timeVal));  // der label ist das was angezeigt wird
      try {
          DecimalFormat format = DecimalFormatFactory.getFactory().getDecimalFormat();
          // Grouping is enabled so grouping separators in value are accepted while parsing.
          format.setGroupingUsed(true);
          format.setParseIntegerOnly(false);
          format.setDecimalSeparatorAlwaysShown(false);
          // DecimalFormat parses a leading number and ignores the rest, so "12abc" gives 12; an
          // unparseable string sets keyValue to 0.
          keyValue = format.parse(value).doubleValue();
      } catch (ParseException e) {
          e.printStackTrace();
          keyValue = 0d;
      }
    }

    public TimeTableEntry(String varname,String label, String keValue) {
        // The null type makes the label fall back to varname, which setLabel then replaces with
        // the given label.
        this((DescriptTableEntry)null, varname, keValue);
        setLabel(label);
    }

    public double getKeyValue() {
        return keyValue;
    }

     /**
      * Formats with no grouping and no trailing decimal separator, so a keyValue of 1234 gives
      * "1234".
      */
     public String getKeyAsString() {
         String ret;
        try {
				   DecimalFormat format = DecimalFormatFactory.getFactory().getDecimalFormat();
				   format.setGroupingUsed(false);
				   format.setParseIntegerOnly(false);
				   format.setDecimalSeparatorAlwaysShown(false);
          ret =  format.format(keyValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }


}
