/*
 * Checked exception for client failures that can carry an underlying throwable in its own field.
 */
package de.pritanix.rmi;

public class RMIException extends Exception {
    
    private Throwable remoteException;
    
    
    /** Erzeugt eine neue Instanz von RMIException */
    public RMIException (String msg) {
        super (msg);
    }
    
    public RMIException (Throwable remoteException, String msg) {
        // The throwable is not passed to super, so getCause stays null and the throwable is
        // reachable only through getRemoteException.
        super (msg);
        this.remoteException = remoteException;
    }
    
    
    public Throwable getRemoteException () {
        return remoteException;
    }

}
