/*
 * Callback a Timer invokes on its own thread each time the delay elapses.
 */
package de.pritanix.dibeisa.xmlrpc.util;

import java.util.EventListener;

public interface TimerListener extends EventListener {

    void timeElapsed (TimerEvent te);
    
}
