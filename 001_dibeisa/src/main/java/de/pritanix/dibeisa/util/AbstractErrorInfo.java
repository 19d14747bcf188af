package de.pritanix.dibeisa.util;

import de.pritanix.dibeisa.DibEisa;

import javax.swing.JOptionPane;

/**
 * Keeps the first detected error until resetErrorState is called. Subclasses only supply
 * refreshError.
 */
public abstract class AbstractErrorInfo implements ErrorInfo {
	private boolean state = false;
	private Exception lastError;
	private String errNo;
	private String errMsg;

    
	/**
	 * Implementierung der Methode des Interfaces lt.JavaDoc in ErrorInfo
	 * 
	 * @see de.pritanix.dibeisa.util.ErrorInfo#checkForErrors()
	 */
	public boolean checkForErrors() {
		// Once an error is latched, refreshError is not called again, so later errors stay hidden
		// until resetErrorState.
		if( !state ) {
			lastError = refreshError();
			state = (lastError != null);
		}
		return state;
	}

	/**
	 * 
	 * @see de.pritanix.dibeisa.util.ErrorInfo#resetErrorState()
	 */
	public void resetErrorState() { state = false; }

	/**
	 * returns the recent Exception occurred (if any), or null.
	 * 
	 * @return Exception or null
	 */
	public Exception getError() {
		// Goes through checkForErrors, so calling this may trigger refreshError.
		if( checkForErrors() ) {
		    System.err.println("ERROR FOUND " + lastError);
			return lastError;
		}else return null;
	}

	/**
	 * shows an error message dialog for the recent Exception, or a default message if none is found.
	 */
	public void showErrorMessage() {
		Throwable err = getError();
		if( err == null ) {
			System.out.println( "AbstractErrorInfo.showErrorMessage()konnte keine Fehlermeldung zur\u00fcckgeben" );
			// Falls back to a fixed message, so a dialog is shown even when no error is found.
			err = new SasUserException(
				"0",
				"Die Anwendung konnte nicht gestartet werden.\n"
					+ "Die Fehlerbehandlung schlug fehl." );
		}
        JOptionPane.showMessageDialog(
            null,
            err.getMessage(),
            err.getClass().getName(),
            JOptionPane.ERROR_MESSAGE);

	}

	/**
	 * shows an error message dialog for the recent Exception, otherwise for the given one,
	 * or a default message if both are missing.
	 */
	public void showErrorMessage(Throwable defaultErr) {
		Throwable err = getError();
		if( err == null ) {
			err = defaultErr;
		}
		if( err == null ) {
			err = new SasUserException(
				"0",
				"Die Anwendung konnte nicht gestartet werden.\n"
					+ "Die Fehlerbehandlung schlug fehl." );
		}
        JOptionPane.showMessageDialog(
            null,
            err.getMessage(),
            err.getClass().getName(),
            JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * zeigt die unter Fehlernr hinterlegte Information an. 
	 */
	public void showInfoMessage() {
		try {
			errNo = SasMacroVariables.getVarValue( "FEHLERNR" );
			System.out.println(
				"die Fehlernummer ist: " + errNo );
			// A null, empty or "0" number (after trimming) means there is no hint to show.
			if( errNo == null
				|| errNo.length() <= 0
				|| errNo.trim().equalsIgnoreCase("0")) {
				return;
			}
			// The table key is the trimmed, upper-cased error number; an entry holds type and text.
			errMsg =
				((String[]) DibEisa
					.getResource()
					.getErrSys()
					.get(
						errNo.trim().toUpperCase()))[1];
			JOptionPane.showMessageDialog(
				null,
				errMsg,
				DibEisa.getResource().getTextFromFile("message",null),
				JOptionPane.INFORMATION_MESSAGE);
		} catch( Exception e ) {
			// Any failure, including in the lookup, is only logged, and no dialog is shown.
			e.printStackTrace();
			System.out.println(
				"SasErrorInfo.refresh()konnte keine sasUserException zur\u00fcckgeben");
			new SasUserException(
				"0",
				"Lesen des Hinweistextes ist fehlgeschlagen" );
		}
	}

	/**
	 * erkennt ob ein Fehler aufgetreten ist und liefert die zugehörige
	 * Exception oder null zurück.
	 * 
	 * @see #checkForErrors()
	 * @return Exception oder null
	 */
	protected abstract Exception refreshError();
}
