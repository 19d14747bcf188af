/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Draws the axes and the data of view 0 in its chart type. 3-D depth, elevation and rotation
 * are only stored; the drawing is flat.
 */
public class JCChartArea extends JComponent {
	private static final long serialVersionUID = 1L;
	private static final Color GRID = new Color(0xE0E0E0);

	private final JCChart chart;
	private final JCAxis xAxis;
	private final JCAxis yAxis;
	private int depth;
	private int elevation;
	private int rotation;

	/** a drawn data item: its shape for picking and its anchor for dataIndexToCoord */
	private record Item(int series, int point, Shape shape, Point anchor) {
	}

	/** value to pixel mapping of the y axis */
	private record Scale(double lo, double hi, Rectangle plot) {
		int y(double v) {
			return (int) Math.round(plot.y + plot.height - (v - lo) / (hi - lo) * plot.height);
		}
	}

	JCChartArea(JCChart chart) {
		this.chart = chart;
		xAxis = new JCAxis(chart);
		yAxis = new JCAxis(chart);
		Font f = UIManager.getFont("Label.font");
		setFont(f != null ? f : new Font(Font.DIALOG, Font.PLAIN, 12));
	}

	public void setDepth(int depth) { this.depth = depth; }
	public int getDepth() { return depth; }
	public void setElevation(int elevation) { this.elevation = elevation; }
	public int getElevation() { return elevation; }
	public void setRotation(int rotation) { this.rotation = rotation; }
	public int getRotation() { return rotation; }

	/** Only axis 0 exists. */
	public JCAxis getXAxis(int index) { return index == 0 ? xAxis : null; }
	public JCAxis getYAxis(int index) { return index == 0 ? yAxis : null; }

	@Override
	public Dimension getPreferredSize() {
		return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(400, 300);
	}

	/** Lays the chart out once, so the axis widths are known before the first paint. */
	@Override
	public void doLayout() { items(); }

	@Override
	protected void paintComponent(Graphics g0) {
		Graphics2D g = (Graphics2D) g0.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		render(g, getWidth(), getHeight());
		g.dispose();
	}

	/** The items as they are laid out at the current size (drawn into a scratch image). */
	private List<Item> items() {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		try {
			return render(g, getWidth(), getHeight());
		} finally {
			g.dispose();
		}
	}

	/**
	 * The item under p (area coordinates) with distance 0, otherwise the nearest one with its
	 * distance in pixels; null if nothing is drawn.
	 */
	JCDataIndex pick(Point p) {
		List<Item> items = items();
		for (int i = items.size() - 1; i >= 0; i--) {
			Item it = items.get(i);
			if (it.shape().contains(p)) {
				return new JCDataIndex(it.series(), it.point(), 0);
			}
		}
		return items.stream().min(Comparator.comparingDouble(it -> distance(it.shape(), p)))
				.map(it -> new JCDataIndex(it.series(), it.point(), (int) Math.ceil(distance(it.shape(), p))))
				.orElse(null);
	}

	Point anchorOf(int series, int point) {
		return items().stream().filter(it -> it.series() == series && it.point() == point)
				.map(it -> new Point(it.anchor())).findFirst().orElse(null);
	}

	/** Distance from p to the outline of s. */
	private static double distance(Shape s, Point p) {
		double best = Double.MAX_VALUE;
		double[] c = new double[6];
		double mx = 0, my = 0, lx = 0, ly = 0;
		for (PathIterator it = s.getPathIterator(null, 1.0); !it.isDone(); it.next()) {
			int t = it.currentSegment(c);
			if (t == PathIterator.SEG_MOVETO) {
				mx = lx = c[0];
				my = ly = c[1];
				best = Math.min(best, p.distance(lx, ly));
			} else {
				double x = t == PathIterator.SEG_CLOSE ? mx : c[0];
				double y = t == PathIterator.SEG_CLOSE ? my : c[1];
				best = Math.min(best, Line2D.ptSegDist(lx, ly, x, y, p.x, p.y));
				lx = x;
				ly = y;
			}
		}
		return best;
	}

	/** s cut to maxWidth pixels, ending in "..." when cut. */
	private static String fit(FontMetrics fm, String s, int maxWidth) {
		if (fm.stringWidth(s) <= maxWidth) {
			return s;
		}
		for (int n = s.length() - 1; n > 0; n--) {
			String t = s.substring(0, n) + "...";
			if (fm.stringWidth(t) <= maxWidth) {
				return t;
			}
		}
		return "";
	}

	private static double niceStep(double raw) {
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / mag;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * mag;
	}

	/** Draws the chart into g at size w x h and returns the items drawn. */
	private List<Item> render(Graphics2D g, int w, int h) {
		List<Item> items = new ArrayList<>();
		ChartDataView view = chart.getDataView(0);
		ChartDataView.Data d = view.data();
		int type = view.getChartType();
		int ns = d.series().length;
		int np = d.labels().length;
		Color fg = getForeground() != null ? getForeground() : Color.black;
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		if (type == JCChart.PIE) {
			yAxis.width = 0;
			xAxis.width = w;
			renderPies(g, fm, fg, d, w, h, items);
			return items;
		}

		// value range (stacked: sums per point), with 0 included for bars and areas
		boolean stacked = type == JCChart.STACKING_BAR || type == JCChart.STACKING_AREA;
		boolean fromZero = stacked || type == JCChart.BAR || type == JCChart.AREA;
		double lo = fromZero ? 0 : Double.POSITIVE_INFINITY, hi = fromZero ? 0 : Double.NEGATIVE_INFINITY;
		for (int p = 0; p < np; p++) {
			double pos = 0, neg = 0;
			for (int s = 0; s < ns; s++) {
				Double v = d.values()[s][p];
				if (v != null && stacked) {
					pos += Math.max(v, 0);
					neg += Math.min(v, 0);
				} else if (v != null) {
					lo = Math.min(lo, v);
					hi = Math.max(hi, v);
				}
			}
			if (stacked) {
				lo = Math.min(lo, neg);
				hi = Math.max(hi, pos);
			}
		}
		if (lo > hi) {
			lo = hi = 0;
		}
		if (hi - lo < 1e-12) {
			double m = Math.max(1, Math.abs(hi) * 0.1);
			lo -= m;
			hi += m;
		}
		double step = niceStep((hi - lo) / Math.max(2, Math.min(8, (h - 40) / 40)));
		lo = Math.floor(lo / step + 1e-9) * step;
		hi = Math.ceil(hi / step - 1e-9) * step;
		int prec = Math.max(0, (int) Math.ceil(-Math.log10(step) - 1e-9));
		int nt = (int) Math.round((hi - lo) / step);
		String[] ticks = new String[nt + 1];
		int yw = 0;
		for (int i = 0; i <= nt; i++) {
			double v = lo + i * step;
			ticks[i] = yAxis.label(Math.abs(v) < step * 1e-9 ? 0 : v, prec);
			yw = Math.max(yw, fm.stringWidth(ticks[i]));
		}

		// margins: y labels left, x labels below; grid, y labels and axes
		boolean vertical = xAxis.isTextVertical();
		String[] xl = new String[np];
		int lw = 0;
		for (int p = 0; p < np; p++) {
			xl[p] = xAxis.getAnnotationMethod() == JCAxis.POINT_LABELS ? d.labels()[p] : String.valueOf(p + 1);
			lw = Math.max(lw, fm.stringWidth(xl[p]));
		}
		int xExtent = vertical ? Math.min(lw, h / 3) : fm.getHeight();
		int top = fm.getAscent() / 2 + 6;
		Rectangle pr = new Rectangle(yw + 10, top, w - yw - 22, h - top - xExtent - 10);
		yAxis.width = pr.x;
		xAxis.width = Math.max(0, pr.width);
		if (pr.width < 10 || pr.height < 10) {
			return items;
		}
		Scale sc = new Scale(lo, hi, pr);
		int bottom = pr.y + pr.height;
		for (int i = 0; i <= nt; i++) {
			int y = sc.y(lo + i * step);
			g.setColor(GRID);
			g.drawLine(pr.x + 1, y, pr.x + pr.width, y);
			g.setColor(fg);
			g.drawLine(pr.x - 3, y, pr.x, y);
			g.drawString(ticks[i], pr.x - 6 - fm.stringWidth(ticks[i]), y + (fm.getAscent() - fm.getDescent()) / 2);
		}
		int base = sc.y(Math.max(lo, Math.min(hi, 0)));
		g.drawLine(pr.x, pr.y, pr.x, bottom);
		g.drawLine(pr.x, bottom, pr.x + pr.width, bottom);
		g.drawLine(pr.x, base, pr.x + pr.width, base);
		if (ns == 0 || np == 0) {
			return items;
		}

		// x labels, one per point, centred in its slot
		double slot = pr.width / (double) np;
		int[] cx = new int[np];
		for (int p = 0; p < np; p++) {
			cx[p] = (int) Math.round(pr.x + (p + 0.5) * slot);
			g.drawLine(cx[p], bottom, cx[p], bottom + 3);
			String l = fit(fm, xl[p], vertical ? xExtent : (int) slot - 2);
			if (vertical) {
				AffineTransform at = g.getTransform();
				g.translate(cx[p] + (fm.getAscent() - fm.getDescent()) / 2, bottom + 6);
				g.rotate(-Math.PI / 2);
				g.drawString(l, -fm.stringWidth(l), 0);
				g.setTransform(at);
			} else {
				g.drawString(l, cx[p] - fm.stringWidth(l) / 2, bottom + 6 + fm.getAscent());
			}
		}

		switch (type) {
		case JCChart.BAR, JCChart.STACKING_BAR -> {
			// bars side by side in the cluster, or stacked (positives up, negatives down)
			double cluster = slot * view.getBarFormat().getClusterWidth() / 100.0;
			double bw = stacked ? cluster : cluster / ns;
			for (int p = 0; p < np; p++) {
				double pos = 0, neg = 0;
				for (int s = 0; s < ns; s++) {
					Double v = d.values()[s][p];
					if (v == null) {
						continue;
					}
					double x = cx[p] - cluster / 2 + (stacked ? 0 : s * bw);
					double from = !stacked ? 0 : v >= 0 ? pos : neg;
					pos += Math.max(v, 0);
					neg += Math.min(v, 0);
					int y1 = stacked ? sc.y(from) : base;
					int y2 = sc.y(from + v);
					Rectangle2D r = new Rectangle2D.Double(x, Math.min(y1, y2), Math.max(1, bw), Math.abs(y1 - y2));
					g.setColor(JCChart.seriesColor(s));
					g.fill(r);
					if (bw > 4) {
						g.setColor(JCChart.seriesColor(s).darker());
						g.draw(r);
					}
					items.add(new Item(s, p, r, new Point((int) Math.round(x + bw / 2), y2)));
				}
			}
		}
		case JCChart.AREA, JCChart.STACKING_AREA -> {
			// one polygon per series, from 0 (or the series below) up to its values
			double[] lower = new double[np];
			for (int s = 0; s < ns; s++) {
				double[] upper = new double[np];
				Path2D.Double poly = new Path2D.Double();
				for (int p = 0; p < np; p++) {
					upper[p] = (stacked ? lower[p] : 0) + (d.values()[s][p] == null ? 0 : d.values()[s][p]);
					if (p == 0) {
						poly.moveTo(cx[p], sc.y(upper[p]));
					} else {
						poly.lineTo(cx[p], sc.y(upper[p]));
					}
				}
				for (int p = np - 1; p >= 0; p--) {
					poly.lineTo(cx[p], stacked ? sc.y(lower[p]) : base);
				}
				poly.closePath();
				Color c = JCChart.seriesColor(s);
				g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), stacked ? 230 : 160));
				g.fill(poly);
				g.setColor(c.darker());
				g.draw(poly);
				for (int p = 0; p < np; p++) {
					if (d.values()[s][p] != null) {
						marker(items, s, p, cx[p], sc.y(upper[p]), 4);
					}
				}
				lower = stacked ? upper : lower;
			}
		}
		case JCChart.HILO -> {
			// per point a line from the lowest to the highest value, a tick per series
			double tw = Math.max(3, slot * 0.2);
			for (int p = 0; p < np; p++) {
				double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
				for (int s = 0; s < ns; s++) {
					if (d.values()[s][p] != null) {
						min = Math.min(min, d.values()[s][p]);
						max = Math.max(max, d.values()[s][p]);
					}
				}
				if (min <= max) {
					g.setColor(fg);
					g.drawLine(cx[p], sc.y(max), cx[p], sc.y(min));
				}
				for (int s = 0; s < ns; s++) {
					if (d.values()[s][p] != null) {
						int y = sc.y(d.values()[s][p]);
						Rectangle2D r = new Rectangle2D.Double(cx[p] - tw, y - 2, 2 * tw, 4);
						g.setColor(JCChart.seriesColor(s));
						g.fill(r);
						items.add(new Item(s, p, r, new Point(cx[p], y)));
					}
				}
			}
		}
		default -> {
			// LINES, POINTS and unknown types: markers, for LINES joined where there are values
			boolean lines = type != JCChart.POINTS;
			int r = lines ? 3 : 4;
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(2f));
			for (int s = 0; s < ns; s++) {
				g.setColor(JCChart.seriesColor(s));
				for (int p = 0; p < np; p++) {
					Double v = d.values()[s][p];
					if (v == null) {
						continue;
					}
					int y = sc.y(v);
					if (lines && p > 0 && d.values()[s][p - 1] != null) {
						g.drawLine(cx[p - 1], sc.y(d.values()[s][p - 1]), cx[p], y);
					}
					g.fillOval(cx[p] - r, y - r, 2 * r, 2 * r);
					marker(items, s, p, cx[p], y, r + 1);
				}
			}
			g.setStroke(stroke);
		}
		}
		return items;
	}

	private static void marker(List<Item> items, int s, int p, int x, int y, int r) {
		items.add(new Item(s, p, new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r), new Point(x, y)));
	}

	/**
	 * One pie per point in the grid that makes them largest; slices are the series' positive
	 * values, clockwise from 12 o'clock; the point label below each pie.
	 */
	private void renderPies(Graphics2D g, FontMetrics fm, Color fg, ChartDataView.Data d, int w, int h, List<Item> items) {
		int np = d.series().length == 0 ? 0 : d.labels().length;
		int lh = fm.getHeight();
		int rows = 1;
		double dia = -1;
		for (int r = 1; r <= np; r++) {
			double dd = Math.min(w / (double) ((np + r - 1) / r), h / (double) r - lh) - 16;
			if (dd > dia) {
				dia = dd;
				rows = r;
			}
		}
		int cols = (np + rows - 1) / rows;
		double cw = w / (double) cols, ch = h / (double) rows;
		dia = Math.max(4, dia);
		for (int p = 0; p < np; p++) {
			double cx = (p % cols) * cw + cw / 2;
			double top = (p / cols) * ch + (ch - lh - dia) / 2;
			g.setColor(fg);
			String l = fit(fm, d.labels()[p], (int) cw - 4);
			g.drawString(l, (int) (cx - fm.stringWidth(l) / 2), (int) (top + dia + 4 + fm.getAscent()));
			double total = 0;
			for (Double[] series : d.values()) {
				total += series[p] != null && series[p] > 0 ? series[p] : 0;
			}
			if (total <= 0) {
				g.setColor(GRID);
				g.draw(new Ellipse2D.Double(cx - dia / 2, top, dia, dia));
			}
			double start = 90;
			for (int s = 0; s < d.values().length && total > 0; s++) {
				Double v = d.values()[s][p];
				if (v == null || v <= 0) {
					continue;
				}
				double ext = -360 * v / total;
				Arc2D arc = new Arc2D.Double(cx - dia / 2, top, dia, dia, start, ext, Arc2D.PIE);
				g.setColor(JCChart.seriesColor(s));
				g.fill(arc);
				g.setColor(Color.white);
				g.draw(arc);
				double mid = Math.toRadians(start + ext / 2);
				items.add(new Item(s, p, arc, new Point((int) Math.round(cx + Math.cos(mid) * dia / 3),
						(int) Math.round(top + dia / 2 - Math.sin(mid) * dia / 3))));
				start += ext;
			}
		}
	}
}
