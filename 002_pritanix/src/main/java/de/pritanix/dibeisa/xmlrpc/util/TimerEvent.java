/*
 * Event passed to timer listeners, carrying the firing Timer as its source.
 */
package de.pritanix.dibeisa.xmlrpc.util;

import java.util.EventObject;

public class TimerEvent extends EventObject {

    public TimerEvent(Timer source) {
        super (source);
    }
    
}
