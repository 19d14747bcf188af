/*
 * Creates TrafficElement entries from result-set rows: the name and label come from the
 * DescriptTableEntry given at construction, while six columns of each row, read as doubles, form
 * its green, yellow and red intervals.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.DefaultTableEntryFactory;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.sql.LightResultSet;

import java.sql.SQLException;

public class TrafficElementFactory extends DefaultTableEntryFactory {
    private final DescriptTableEntry m_traffic;

    public TrafficElementFactory(DescriptTableEntry traffic) {
        m_traffic = traffic;
    }

    public TableEntry createElement(LightResultSet rs) throws SQLException {
        return new TrafficElement(m_traffic.getVarname(), m_traffic.getBild(),
            new Interval(rs.getDouble("GRUNTEN"), rs.getDouble("GROBEN")),
            new Interval(rs.getDouble("GEUNTEN"), rs.getDouble("GEOBEN")),
            new Interval(rs.getDouble("ROUNTEN"), rs.getDouble("ROOBEN")));
    }
}
