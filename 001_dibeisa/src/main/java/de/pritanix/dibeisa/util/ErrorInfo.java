package de.pritanix.dibeisa.util;

/**
 * Contract for querying, clearing and displaying the most recent error.
 */
public interface ErrorInfo {

	/**
	 * Fragt die letzte Error Info Session ab und gibt zurück
	 * ob ein Fehler aufgetreten ist
	 * @return true - falls ein Fehler aufgetreten ist
	 * 		   false - anderenfalls
	 */
	public abstract boolean checkForErrors();

	/**
	 * Resettet den Fehlerspeicher
	 *
	 */
	public abstract void resetErrorState();

	/**
	 * Sendet die letzte gefangene Exception zurück
	 * @return die Exception oder null
	 */
	public abstract Exception getError();
	
	/**
	 * Diese Methode soll die Moeglichkeit bieten eine Message Box
	 * mit erweiterten Informationen zum Fehler zu erzeugen
	 */
	public void showErrorMessage();
	
	
	/**
	 * Diese Methode soll die Moeglichkeit bieten eine Message Box
	 * mit erweiterten Informationen zum Fehler zu erzeugen
	 */
	public void showErrorMessage(Throwable defaultErr);

	/**
	 * Shows the stored hint text for the current error number, if there is one.
	 */
	public void showInfoMessage() ;
	
}
