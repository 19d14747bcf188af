/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart;

/** Bar settings of a data view (bars and stacked bars). */
public class JCBarChartFormat {
	private final JCChart chart;
	private int clusterWidth = 80;

	JCBarChartFormat(JCChart chart) { this.chart = chart; }

	/** Width of one point's bars as a percentage (1..100) of the point's slot. */
	public void setClusterWidth(int percent) {
		clusterWidth = Math.max(1, Math.min(100, percent));
		chart.repaint();
	}

	public int getClusterWidth() { return clusterWidth; }
}
