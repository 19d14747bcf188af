/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart;

import java.util.EventObject;

/** A pick in a chart. The result is null when nothing was hit. */
public class JCPickEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final transient JCDataIndex result;

	public JCPickEvent(Object source, JCDataIndex result) {
		super(source);
		this.result = result;
	}

	public JCDataIndex getPickResult() { return result; }
}
