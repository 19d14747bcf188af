/*
 * Periodic timer that, once started, runs a daemon thread which sleeps for the fixed delay and
 * then notifies every registered listener with a TimerEvent, repeating until stopped. Listeners
 * are kept in a Vector without duplicates, and firing iterates over a clone, so a listener may add
 * or remove listeners during its callback. reset interrupts the sleeping thread so the wait starts
 * again from the full delay. stop marks the thread disposed and drops it, so a later start creates
 * a fresh one.
 */
package de.pritanix.dibeisa.xmlrpc.util;

import java.util.Vector;

public class Timer {

    private Vector listenerList = new Vector();
    private long delay;
    private TimerThread thread = null;
    /**
     * Drawn from the shared static counter, so instances are named Timer 0, Timer 1 and so on in
     * creation order.
     */
    private String name = "Timer " + cnt++;
    
    private static int cnt = 0;
    
    public Timer (long millis) {
        delay = millis;
    }
    
    
    public void addTimerListener (TimerListener tl) {
        if (listenerList.indexOf (tl) < 0) {
            listenerList.addElement (tl);
        }
    }
    
    public void removeTimerListener (TimerListener tl) {
        int pos = listenerList.indexOf (tl);
        if (pos >= 0)
            listenerList.removeElementAt (pos);
    }
    
    
    public void fireTimeElapsed () {
        fireTimerEvent (new TimerEvent (this));
    }
    
    
    public void fireTimerEvent (TimerEvent e) {
        Vector listeners = (Vector) listenerList.clone();
        for (int k = 0; k < listeners.size(); k++) {
            TimerListener tl = (TimerListener) listeners.elementAt(k);
            tl.timeElapsed (e);
        }
    }
    
    
    public long getDelay () { return delay; }
    
    
    /**
     * A live thread makes this a no-op; after stop, or once the thread is disposed, a new thread
     * is created and started.
     */
    public void start () {
        if (thread != null && !thread.isDisposed())
            return;
        
        thread = new TimerThread ();
        thread.start();
    }
    
    
    public void reset () {
        if (thread == null) return;
        thread.interrupt();
    }
    
    public void stop () {
        if (thread == null) return;
        thread.dispose();
        thread = null;
    }
    
    
    public String getName () { return name; }
    
    
    private class TimerThread extends Thread {
        
        private boolean suspended = false;
        
        private TimerThread () {
            setDaemon (true);
            setName (name);
        }
        
        
        
        public void dispose () {
            suspended = true;
            interrupt ();
        }
        
        public boolean isDisposed () { return suspended; }
        
        /**
         * Listeners are called on this thread. An interrupt during sleep skips that firing, and
         * the loop sleeps again unless dispose has set suspended.
         */
        public void run () {
            while (!suspended) {
                try {
                    sleep (getDelay());
                    fireTimeElapsed ();
                } catch (InterruptedException ie) {
                    
                }
            }
        }
    }
}
