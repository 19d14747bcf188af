/*
 * A table entry holding a ColorFactory, built once from the green, yellow and red intervals passed
 * to the constructor and returned by its getter.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;

public class TrafficElement extends DefaultTableEntry {
    private final ColorFactory m_colorFactory;

    public TrafficElement(String varname, String label, Interval green, Interval yellow, Interval red) {
        super(varname, label);
        m_colorFactory = new ColorFactory(green, yellow, red);
    }

    public ColorFactory getColorFactory() {
        return m_colorFactory;
    }
}
