/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart;

/** Makes an axis tick label; its toString() is drawn. precision = number of decimals wanted. */
public interface JCLabelGenerator {
	Object makeLabel(double value, int precision);
}
