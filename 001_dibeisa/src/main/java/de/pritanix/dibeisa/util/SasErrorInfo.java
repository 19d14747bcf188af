/*
 * Singleton error source that builds a SasUserException from the FEHLERNR macro variable and shows
 * errors and hints as Swing dialogs. checkForErrors in the base class calls refreshError, which
 * reads the number, looks up type and text in the resource's error table and wraps them. getError
 * then keeps returning that exception until the state is reset. The public constructor instead
 * shows a dialog at once from a given message and type.
 */
package de.pritanix.dibeisa.util;

import de.pritanix.dibeisa.DibEisa;

import javax.swing.JOptionPane;

/**
 * sasErrorInfo stellt die Klasse zur Fehlerbehandlung bei Erzeugung von Exceptions dar.
 */

public class SasErrorInfo extends AbstractErrorInfo {
	/**
	 * singleton of this class
	 */
	private static SasErrorInfo singleton = new SasErrorInfo();
    
    /**
     * private constructor
     */
    private SasErrorInfo() {
        
    }

	/**
	 * Package-private accessor that ErrorInfoFactory uses to reach the shared instance.
	 */
	static SasErrorInfo getSingleton() {
		return singleton;
	}
	
    /**
     * Each instance made here shows its dialog during construction and keeps its own separate
     * error state.
     */
    public SasErrorInfo (String message, String type) {
        showErrorMessage(message, type);
    }
	/**
	 * @see AbstractErrorInfo#refreshError()
	 * @see SasMacroVariables#getVarValue(String)
	 */
	protected Exception refreshError() {

		// Every path, including a failed read of the macro variable, returns a SasUserException
		// and never null. As a result, checkForErrors reports an error whenever its state was
		// unset.
		try {
			System.out.println("SasErrorInfo.refresh()wurde aufgerufen");
			String errNo = SasMacroVariables.getVarValue("FEHLERNR");
			System.out.println(
				"die Fehlernummer ist: " + errNo);
			if(errNo != null && errNo.length() > 0) {
			    String errMsg = null;
                String errType = null;
                // If the table yields no entry for the key, indexing the null array throws
                // NullPointerException; the catch then leaves both strings null.
                try {
                    errMsg =
                        ((String[])DibEisa
                            .getResource()
                            .getErrSys()
                            .get(
                                errNo.trim().toUpperCase()))[1];
                    errType =
                        ((String[])DibEisa
                            .getResource()
                            .getErrSys()
                            .get(
                                errNo.trim().toUpperCase()))[0];
                } catch( NullPointerException e ) {
                    e.printStackTrace();
                }
                // A missing or empty type is treated as N.
                if( errType == null || errType.length() == 0) {
                    errType = "N";
                }
				// Only a text found in the table keeps the table's type. The other returns below
				// use the two-argument constructor, which sets type E.
				if( errMsg != null ) {
					return new SasUserException( errNo, errMsg, errType );
				}
                if( errType.trim().equalsIgnoreCase("E")) {
				    return new SasUserException( errNo, "keine Fehlerinformation f\u00fcr Fehler "+errNo+" verf\u00fcgbar");
                }
                return new SasUserException( errNo, "keine Fehlerinformation f\u00fcr Fehler "+errNo+" verf\u00fcgbar");
                
			} else {
			    // An empty FEHLERNR, which is also what getVarValue returns when the variable is
			    // not found, yields the generic start-up message with number 0.
			    System.out.println("es ist ein Fehler in sas aufgetreten, aber es wurde keine Fehlernummer gesetzt");
				return new SasUserException(
					"0",
					"Die Anwendung konnte nicht gestartet werden.\n"
						+ "Die Fehlerbehandlung schlug fehl." );
                
                
			}
		} catch( Exception e ) {
            //Fehler in der Fehlerbehandlung selbst
			e.printStackTrace();
			System.out.println(
					"SasErrorInfo.refresh()konnte keine sasUserException zur\u00fcckgeben");
			return new SasUserException(
					"0",
					"Die Anwendung konnte nicht gestartet werden.\n"
					+ "Die Fehlerbehandlung schlug fehl." );
		}
	}
    
    /**
     * N shows an information box titled with the resource's message text, and any other type shows
     * an error box. A null or empty message shows the fixed start-up error instead. When message
     * is set, type must be non-null.
     */
    protected void showErrorMessage (String message, String type) {
        String errMsg = null;
        
        if( message != null && message.length() > 0 ) {
            String errType = null;
			errMsg = message;
            errType = type;
            if( errType.trim().equalsIgnoreCase("N")) {
                JOptionPane.showMessageDialog(
                    null,
                    errMsg,
                    DibEisa.getResource().getTextFromFile(
                        "message",
                        null),
                    JOptionPane.INFORMATION_MESSAGE);
            } else {
                    JOptionPane.showMessageDialog(
                        null,
                        errMsg,
                        DibEisa.getResource().getTextFromFile(
                            "error",
                            null),
                        JOptionPane.ERROR_MESSAGE);           
            }
        } else {
            JOptionPane.showMessageDialog(
                null,
                "Die Anwendung konnte nicht gestartet werden.\n"
                + "Die Fehlerbehandlung schlug fehl.",
                DibEisa.getResource().getTextFromFile(
                    "error",
                    null),
                JOptionPane.ERROR_MESSAGE);           

        }
    }
	/**
	 * shows a message dialog for the recent Exception, otherwise for the given one;
	 * hints are shown as information.
	 */
	public void showErrorMessage(Throwable defaultErr) {
		// The exception from getError wins over the argument. With neither, no dialog appears,
		// unlike the base class, which falls back to a default message.
		Throwable err = getError();
		if( err == null ) {
			err = defaultErr;
		}
		if( err == null ) {
			return;
		}
		// Hints, meaning SasUserExceptions whose type is not E, appear as information titled by
		// the message resource. Everything else appears as an error titled with the exception's
		// class name.
		if(err instanceof SasUserException
		   && ((SasUserException)err).isHint()) {
			JOptionPane.showMessageDialog(
				null,
				err.getMessage(),
				DibEisa.getResource().getTextFromFile("message",null),
				JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(
				null,
				err.getMessage(),
				err.getClass().getName(),
				JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * shows a message dialog if an internal Exception is found.
	 */
	public void showErrorMessage() {
    	this.showErrorMessage(null);
	}
}
