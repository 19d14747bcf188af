package de.pritanix.dibeisa;

/**
 * This class provides constants to influence the logging behavior of the DIB Easy
 * Application Server
 */

public class DibEisaLog {
    /**
     * Compile-time constants: code that tests them is left out of the build while they are false.
     */
    public static final boolean DEBUG = false;
    public static final boolean TIME = false;
    public static final boolean DUMMY = false;
}
