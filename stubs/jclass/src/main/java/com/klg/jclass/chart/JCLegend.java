/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.UIManager;

/** The legend: the view name, below it one entry (colour and name) per series. */
public class JCLegend extends JComponent {
	private static final long serialVersionUID = 1L;

	/** anchors (compass points numbered clockwise from north = 0); others place it east */
	public static final int EAST = 2;
	public static final int SOUTH = 4;
	public static final int WEST = 6;

	private static final int PAD = 8;
	private static final int BOX = 10;

	private final JCChart chart;
	private int anchor = EAST;

	JCLegend(JCChart chart) {
		this.chart = chart;
		Font f = UIManager.getFont("Label.font");
		setFont(f != null ? f : new Font(Font.DIALOG, Font.PLAIN, 12));
	}

	/** Side of the chart area the legend is placed on (EAST by default). */
	public void setAnchor(int anchor) {
		this.anchor = anchor;
		chart.placeLegend();
	}

	public int getAnchor() { return anchor; }

	private ChartDataView.Data data() { return chart.getDataView(0).data(); }
	private String title() { return chart.getDataView(0).getName(); }
	private int lineHeight(FontMetrics fm) { return Math.max(fm.getHeight(), BOX + 4); }
	private int titleHeight() { return title().isEmpty() ? 0 : lineHeight(getFontMetrics(getFont())) + 2; }

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		FontMetrics fm = getFontMetrics(getFont());
		FontMetrics bold = getFontMetrics(getFont().deriveFont(Font.BOLD));
		String[] series = data().series();
		int w = bold.stringWidth(title());
		for (String s : series) {
			w = Math.max(w, BOX + 6 + fm.stringWidth(s));
		}
		return new Dimension(w + 2 * PAD, titleHeight() + series.length * lineHeight(fm) + 2 * PAD);
	}

	/** Series of the entry at p (legend coordinates), or -1. */
	int seriesAt(Point p) {
		int lh = lineHeight(getFontMetrics(getFont()));
		int y = p.y - PAD - titleHeight();
		int s = y < 0 ? -1 : y / lh;
		return s < data().series().length && p.x >= PAD ? s : -1;
	}

	Point entryCenter(int series) {
		if (series < 0 || series >= data().series().length) {
			return null;
		}
		int lh = lineHeight(getFontMetrics(getFont()));
		return new Point(PAD + BOX / 2, PAD + titleHeight() + series * lh + lh / 2);
	}

	@Override
	protected void paintComponent(Graphics g0) {
		Graphics2D g = (Graphics2D) g0.create();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		FontMetrics fm = g.getFontMetrics(getFont());
		int lh = lineHeight(fm);
		int y = PAD;
		g.setColor(getForeground());
		if (!title().isEmpty()) {
			g.setFont(getFont().deriveFont(Font.BOLD));
			g.drawString(title(), PAD, y + g.getFontMetrics().getAscent());
			y += titleHeight();
		}
		g.setFont(getFont());
		String[] series = data().series();
		for (int s = 0; s < series.length; s++) {
			int by = y + (lh - BOX) / 2;
			g.setColor(JCChart.seriesColor(s));
			g.fillRect(PAD, by, BOX, BOX);
			g.setColor(getForeground());
			g.drawRect(PAD, by, BOX, BOX);
			g.drawString(series[s], PAD + BOX + 6, y + (lh - fm.getHeight()) / 2 + fm.getAscent());
			y += lh;
		}
		g.dispose();
	}
}
