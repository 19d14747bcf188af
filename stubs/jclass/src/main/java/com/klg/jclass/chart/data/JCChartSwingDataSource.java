/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart.data;

import javax.swing.table.TableModel;

/**
 * Data of a chart view taken from a Swing TableModel: each column is one series (named by
 * getColumnName), each row one point. Holds the model, a name and point labels.
 */
public class JCChartSwingDataSource {
	private final TableModel model;
	private String name = "";
	private String[] pointLabels;

	public JCChartSwingDataSource(TableModel model) { this.model = model; }
	public TableModel getTableModel() { return model; }
	public void setDataSourceName(String name) { this.name = name; }
	public String getDataSourceName() { return name; }
	public void setPointLabels(String[] labels) { pointLabels = labels == null ? null : labels.clone(); }
	public String[] getPointLabels() { return pointLabels == null ? null : pointLabels.clone(); }
}
