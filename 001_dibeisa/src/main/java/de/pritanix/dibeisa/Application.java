/*
 * Holds session state for one DibeisaApplicationData: a DirectInputController, a DibeasyTypes
 * built on demand and the last remembered direct user input. Instances come from
 * ApplicationController because the constructor is package-private. start clears the cached types
 * and input and creates a fresh controller, so getDirectInputController returns null until start
 * has run.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.auswview.DirectInputController;
import de.pritanix.rmi.RMIException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class Application {
    
    private DibeisaApplicationData appData;
    private DirectInputController directInputController;
    private DibeasyTypes easyTypes;
    private List userInput;
    
    Application(DibeisaApplicationData appData) {
        this.appData = appData;
    }
    
    public void start() {
        easyTypes = null;
        userInput = null;
        directInputController = new DirectInputController();
    }
    
    public DibeisaApplicationData getApplicationData() {
        return appData;
    }
    
    public DirectInputController getDirectInputController() {
        return directInputController;
    }
    
    /**
     * Built on the first call; if the constructor throws, the field stays null and the next call
     * tries again.
     */
    public DibeasyTypes getDibeasyTypes() throws RMIException, SQLException {
        if (easyTypes == null) {
            easyTypes = new DibeasyTypes();
        }
        return easyTypes;
    }
    
    public void rememberDirectUserInput(List userInput) {
        this.userInput = userInput;
    }
    
    /**
     * Returns the immutable Collections.EMPTY_LIST when nothing was remembered or null was stored.
     */
    public List recallDirectUserInput() {
        if (userInput == null) {
            userInput = Collections.EMPTY_LIST;
        }
        return userInput;
    }
}
