/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart;

import java.util.EventListener;

/** Told about a left mouse press in the chart, on the event thread. */
public interface JCPickListener extends EventListener {
	void pick(JCPickEvent e);
}
