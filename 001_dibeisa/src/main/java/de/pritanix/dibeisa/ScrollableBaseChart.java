/*
 * Lets a JCChart sit in a JScrollPane at its preferred size. The chart never tracks the viewport's
 * width or height, so a chart larger than the view gets scroll bars instead of being squeezed.
 */
package de.pritanix.dibeisa;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import com.klg.jclass.chart.JCChart;

/**
 * Base of the product's charts: a chart that sits in a scroll pane at its preferred size.
 */
public class ScrollableBaseChart extends JCChart implements Scrollable {

    public ScrollableBaseChart() {
        super();
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 10;
    }

    /**
     * A block scroll moves by one whole visible width or height: a view 300 pixels high pages by
     * 300. An arrow click moves by a fixed 10 pixels.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return (orientation == SwingConstants.HORIZONTAL) ? visibleRect.width : visibleRect.height;
    }

    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
