/*
 * Hands out the one shared SasErrorInfo instance as the ErrorInfo in use.
 */
package de.pritanix.dibeisa.util;

public class ErrorInfoFactory {
    
    /**
     * 
     * @return singleton of ErrorInfo
     */
    public static ErrorInfo getErrorInfo() {
        return SasErrorInfo.getSingleton();
    }
}
