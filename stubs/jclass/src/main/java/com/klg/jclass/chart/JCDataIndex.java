/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart;

/**
 * One data item: series (a model column) and point (a model row), each -1 when not given, and the
 * distance in pixels from the mouse to the item (0 when inside it).
 */
public class JCDataIndex {
	private final int series;
	private final int point;
	private final int distance;

	public JCDataIndex(int series, int point, int distance) {
		this.series = series;
		this.point = point;
		this.distance = distance;
	}

	public JCDataIndex(int series, int point) { this(series, point, 0); }
	public int getSeriesIndex() { return series; }
	public int getPoint() { return point; }
	public int getDistance() { return distance; }

	@Override
	public String toString() {
		return "JCDataIndex[series=" + series + ", point=" + point + ", distance=" + distance + "]";
	}
}
