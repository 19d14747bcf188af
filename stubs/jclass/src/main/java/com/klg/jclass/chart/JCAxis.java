/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart;

/** An axis of the chart area: settings only, the area draws it. */
public class JCAxis {
	/** annotation method: categories are annotated with the point labels (else 1..n) */
	public static final int POINT_LABELS = 3;
	/** annotation rotation: 0 horizontal, 1 and 3 vertical text */
	public static final int ROTATE_NONE = 0;
	public static final int ROTATE_90 = 1;
	public static final int ROTATE_270 = 3;

	private final JCChart chart;
	private int annotationMethod = POINT_LABELS;
	private int annotationRotation = ROTATE_NONE;
	private JCLabelGenerator labelGenerator;
	int width;

	JCAxis(JCChart chart) { this.chart = chart; }

	public void setAnnotationMethod(int method) {
		annotationMethod = method;
		chart.repaint();
	}

	public int getAnnotationMethod() { return annotationMethod; }

	public void setAnnotationRotation(int rotation) {
		annotationRotation = rotation;
		chart.repaint();
	}

	public int getAnnotationRotation() { return annotationRotation; }

	public void setLabelGenerator(JCLabelGenerator generator) {
		labelGenerator = generator;
		chart.repaint();
	}

	public JCLabelGenerator getLabelGenerator() { return labelGenerator; }

	/**
	 * Pixels taken after the last layout: the y axis its label strip, the x axis the plot width.
	 * 0 before the first layout.
	 */
	public int getWidth() { return width; }

	boolean isTextVertical() {
		return annotationRotation == ROTATE_90 || annotationRotation == ROTATE_270;
	}

	String label(double value, int precision) {
		if (labelGenerator != null) {
			try {
				Object o = labelGenerator.makeLabel(value, precision);
				return o == null ? "" : o.toString();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return String.format("%." + Math.max(0, precision) + "f", value);
	}
}
