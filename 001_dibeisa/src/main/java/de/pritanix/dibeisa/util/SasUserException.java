package de.pritanix.dibeisa.util;

/**
 * SasUserException wird von SasErrorInfo geworfen, um keine
 * allgemeine Exception verwenden zu müssen. Sie traegt Fehlernummer,
 * Fehlertext und Fehlertyp.
 */

public class SasUserException extends Exception
{

    /**
     * 
     * beinhaltet die Fehlernummer, die durch diese Exception
     * abgefangen wurde.
     */
    private String errNo;
    /**
     * "E" marks an error; any other value counts as a hint (see isHint).
     */
    private String errType;
    /**
     * Eine Standard Fehlermeldung
     */
    public static final SasUserException defaultErr =
        new SasUserException(
            "0",
            "Die Anwendung konnte nicht gestartet werden.\n"
            + "Es konnte keine Ursache ermittelt werden.", 
            "E");

    public SasUserException(String errNo, String errMsg, String errType) {        super(errMsg);
        this.errNo = errNo;
        this.errType = errType;
    }
	/**
     *
     * @param errNo
     * @param errMsg
     */
	public SasUserException( String errNo, String errMsg) {
		// The two-argument form always uses type E, which makes it a real error, never a hint.
		this(errNo, errMsg, "E");
	}
	
    /**
     * getErrorNumber liefert die Fehlernummer des vorliegenden Fehlerobjektes
     * @return Fehlernummer
     */
    public String getErrorNumber() {
	    return errNo;	
    }

    /**
     * getErrorType liefert den Fehlertyp des vorliegenden Fehlerobjektes
     * @return Fehlerart
     */
    public String getErrorType() {
        return errType;	
    }

    /**
     * The check is trimmed and case-insensitive. A null errType throws NullPointerException.
     */
    public boolean isHint() {
        return !errType.trim().equalsIgnoreCase("E");
    }

}
