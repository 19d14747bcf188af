/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import com.klg.jclass.chart.data.JCChartSwingDataSource;

/**
 * One set of data in a chart: its chart type, name (the legend title), data source and point
 * labels. The values are read from the source into a snapshot when the chart says so.
 */
public class ChartDataView {
	private final JCChart chart;
	private final JCBarChartFormat barFormat;
	private int chartType = JCChart.BAR;
	private String name = "";
	private JCChartSwingDataSource source;
	private List<String> pointLabels;
	private volatile Data data = new Data(new String[0], new String[0], new Double[0][0]);

	ChartDataView(JCChart chart) {
		this.chart = chart;
		barFormat = new JCBarChartFormat(chart);
	}

	/** One of the JCChart type codes (LINES ... STACKING_AREA). */
	public void setChartType(int type) {
		chartType = type;
		chart.repaint();
	}

	public int getChartType() { return chartType; }

	/** The name shown above the series names in the legend. */
	public void setName(String name) {
		this.name = name == null ? "" : name;
		chart.dataChanged();
	}

	public String getName() { return name; }

	/** The JCChartSwingDataSource, null before any model was set. */
	public Object getDataSource() { return source; }
	void setDataSource(JCChartSwingDataSource source) { this.source = source; }

	/** Labels of the points (toString of each element); they stay when the model changes. */
	public void setPointLabels(List<?> labels) {
		if (labels == null) {
			pointLabels = null;
		} else {
			pointLabels = new ArrayList<>();
			for (Object o : labels) {
				pointLabels.add(o == null ? null : o.toString());
			}
		}
		chart.dataChanged();
	}

	/** The bar format for the types BAR and STACKING_BAR, otherwise null. */
	public Object getChartFormat(int type) {
		return (type == JCChart.BAR || type == JCChart.STACKING_BAR) ? barFormat : null;
	}

	JCBarChartFormat getBarFormat() { return barFormat; }

	/**
	 * Pixel position of the item in JCChart coordinates (a bar's top, a marker's centre, a slice's
	 * middle), null if there is no such item.
	 */
	public Point dataIndexToCoord(JCDataIndex index) {
		return index == null ? null : chart.coordOf(index.getSeriesIndex(), index.getPoint());
	}

	Data data() { return data; }

	/**
	 * Reads series names, values and point labels from the source into a new snapshot. Labels
	 * come from this view, else from the source, else 1..n.
	 */
	void reread() {
		TableModel m = source == null ? null : source.getTableModel();
		int ns, np;
		try {
			ns = m == null ? 0 : m.getColumnCount();
			np = m == null ? 0 : m.getRowCount();
		} catch (RuntimeException e) {
			e.printStackTrace();
			ns = np = 0;
		}
		String[] series = new String[ns];
		Double[][] values = new Double[ns][np];
		for (int s = 0; s < ns; s++) {
			Object n = cell(m, -1, s);
			series[s] = n == null ? "" : n.toString();
			for (int p = 0; p < np; p++) {
				if (cell(m, p, s) instanceof Number v && Double.isFinite(v.doubleValue())) {
					values[s][p] = v.doubleValue();
				}
			}
		}
		String[] sourceLabels = source == null ? null : source.getPointLabels();
		List<String> viewLabels = pointLabels;
		String[] labels = new String[np];
		for (int p = 0; p < np; p++) {
			String l = viewLabels != null ? (p < viewLabels.size() ? viewLabels.get(p) : null)
					: sourceLabels != null && p < sourceLabels.length ? sourceLabels[p] : null;
			labels[p] = l == null ? String.valueOf(p + 1) : l;
		}
		data = new Data(series, labels, values);
	}

	/**
	 * Value at (row, col), the column name for row -1; null when the model throws (its labels
	 * and counts can be briefly out of step).
	 */
	private static Object cell(TableModel m, int row, int col) {
		try {
			return row < 0 ? m.getColumnName(col) : m.getValueAt(row, col);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Snapshot of the data: values[series][point], null = no value. */
	record Data(String[] series, String[] labels, Double[][] values) {
	}
}
