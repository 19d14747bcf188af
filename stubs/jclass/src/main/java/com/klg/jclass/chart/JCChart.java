/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import com.klg.jclass.chart.data.JCChartSwingDataSource;

/**
 * A chart of one data view drawn from a Swing TableModel: each column one series, each row one
 * point. Children: header (a JLabel, NORTH), chart area (CENTER) and legend (at its anchor).
 * A left mouse press fires a pick to the JCPickListeners.
 */
public class JCChart extends JComponent {
	private static final long serialVersionUID = 1L;

	/** chart types */
	public static final int LINES = 0;
	public static final int POINTS = 1;
	public static final int HILO = 7;
	public static final int AREA = 8;
	public static final int BAR = 9;
	public static final int STACKING_BAR = 10;
	public static final int PIE = 11;
	public static final int STACKING_AREA = 12;

	private static final Color[] COLORS = {
		new Color(0x4472C4), new Color(0xED7D31), new Color(0x70AD47), new Color(0xFFC000),
		new Color(0x5B9BD5), new Color(0xA5A5A5), new Color(0x264478), new Color(0x9E480E),
		new Color(0x43682B), new Color(0x997300), new Color(0x7030A0), new Color(0xC00000)
	};

	private final ChartDataView view;
	private final JLabel header = new JLabel("", SwingConstants.CENTER);
	private final JCLegend legend;
	private final JCChartArea area;
	private final List<JCPickListener> pickListeners = new CopyOnWriteArrayList<>();
	private final Map<Integer, EventTrigger> triggers = new HashMap<>();
	private final TableModelListener modelListener = e -> dataChanged();
	private TableModel model;
	private volatile boolean batched;

	public JCChart() {
		setLayout(new BorderLayout());
		setOpaque(true);
		setBackground(Color.white);
		setForeground(Color.black);
		view = new ChartDataView(this);
		header.setFont(header.getFont().deriveFont(Font.BOLD, 14f));
		header.setBorder(BorderFactory.createEmptyBorder(6, 4, 6, 4));
		header.setVisible(false);
		legend = new JCLegend(this);
		legend.setVisible(false);
		area = new JCChartArea(this);
		add(header, BorderLayout.NORTH);
		add(area, BorderLayout.CENTER);
		placeLegend();
		// The children have no mouse listeners, so all presses arrive here.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					firePick(e.getPoint());
				}
			}
		});
	}

	static Color seriesColor(int s) {
		return s < COLORS.length ? COLORS[s] : Color.getHSBColor((s * 0.618f) % 1f, 0.6f, 0.85f);
	}

	/** Only view 0 exists. */
	public ChartDataView getDataView(int index) { return index == 0 ? view : null; }

	/** Shows tm: it becomes view 0's data source, and its TableModelEvents re-read and repaint. */
	public void setSwingDataModel(TableModel tm) {
		if (model != null) {
			model.removeTableModelListener(modelListener);
		}
		model = tm;
		if (tm != null) {
			tm.addTableModelListener(modelListener);
			view.setDataSource(new JCChartSwingDataSource(tm));
		} else {
			view.setDataSource(null);
		}
		dataChanged();
	}

	public TableModel getSwingDataModel() { return model; }

	/** The title line, a JLabel; hidden until made visible. */
	public JComponent getHeader() { return header; }
	public JCLegend getLegend() { return legend; }
	public JCChartArea getChartArea() { return area; }
	public void setTrigger(int index, EventTrigger trigger) { triggers.put(index, trigger); }
	public EventTrigger getTrigger(int index) { return triggers.get(index); }
	public void addPickListener(JCPickListener l) { pickListeners.add(l); }
	public void removePickListener(JCPickListener l) { pickListeners.remove(l); }

	/** true: changes are neither read nor painted; false: read and paint once. */
	public void setBatched(boolean b) {
		batched = b;
		if (!b) {
			dataChanged();
		}
	}

	public boolean isBatched() { return batched; }

	/** Re-reads the data and repaints, unless batched. */
	void dataChanged() {
		if (!batched) {
			view.reread();
			legend.revalidate();
			repaint();
		}
	}

	void placeLegend() {
		remove(legend);
		add(legend, switch (legend.getAnchor()) {
		case JCLegend.SOUTH -> BorderLayout.SOUTH;
		case JCLegend.WEST -> BorderLayout.WEST;
		default -> BorderLayout.EAST;
		});
		revalidate();
		repaint();
	}

	/** Position of an item in chart coordinates; point -1 is the series' legend entry. */
	Point coordOf(int series, int point) {
		JComponent c = point < 0 ? legend : area;
		Point p = point < 0 ? legend.entryCenter(series) : area.anchorOf(series, point);
		if (p != null) {
			p.translate(c.getX(), c.getY());
		}
		return p;
	}

	/**
	 * Finds the item under p (chart coordinates) and tells the listeners. A legend entry gives
	 * point -1; outside legend entries and chart area the result is null.
	 */
	void firePick(Point p) {
		JCDataIndex result = null;
		if (legend.isVisible() && legend.getBounds().contains(p)) {
			int s = legend.seriesAt(new Point(p.x - legend.getX(), p.y - legend.getY()));
			if (s >= 0) {
				result = new JCDataIndex(s, -1, 0);
			}
		} else if (area.getBounds().contains(p)) {
			result = area.pick(new Point(p.x - area.getX(), p.y - area.getY()));
		}
		JCPickEvent e = new JCPickEvent(this, result);
		for (JCPickListener l : pickListeners) {
			l.pick(e);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
