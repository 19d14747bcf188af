package de.pritanix.dibeisa;

import java.util.EventListener;

/**
 * Receives drill events; DrillEvent.upwards() tells the direction by a negative child index.
 */
public interface DrillListener extends EventListener {

    /**
     * DIB Easy userinterface component indicates
     * to drill down into next level
     * @param e the event
     */
    public void drillDown(DrillEvent e);

    /**
     * DIB Easy userinterface component indicates
     * to drill up to previous level
     * @param e the event
     */
    public void drillUp(DrillEvent e);

}
