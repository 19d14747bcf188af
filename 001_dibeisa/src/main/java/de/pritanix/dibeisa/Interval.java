/*
 * Holds a range of doubles and tests membership with open, closed or half-open bounds.
 */
package de.pritanix.dibeisa;


public class Interval {

    private final double m_lower;

    private final double m_upper;

    /**
     * The bounds are sorted, so Interval(5, 2) gives lower 2 and upper 5. Then
     * leftClosedContains(2) is true but openContains(2) is false.
     */
    public Interval(double firstBound, double secondBound) {
        if (firstBound < secondBound) {
            m_lower = firstBound;
            m_upper = secondBound;
        } else {
            m_lower = secondBound;
            m_upper = firstBound;
        }
    }

    public boolean openContains(double value) {
        return value > m_lower && value < m_upper;
    }
    
    public boolean closedContains(double value) {
        return value >= m_lower && value <= m_upper;
    }
    
    public boolean leftClosedContains(double value) {
        return value >= m_lower && value < m_upper;
    }
    
    public boolean rightClosedContains(double value) {
        return value > m_lower && value <= m_upper;
    }
}
