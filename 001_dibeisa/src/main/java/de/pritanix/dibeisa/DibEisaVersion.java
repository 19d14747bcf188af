package de.pritanix.dibeisa;

/**
 * VERSION is inlined into using classes at compile time; recompile them after changing it.
 */
public final class DibEisaVersion {

    /**
     * This gives the Version Number of the DIB Easy Application Server.
     */
    public static final String VERSION = "Version TS14p22.b0004";
}
