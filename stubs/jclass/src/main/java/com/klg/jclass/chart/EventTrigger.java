/*
 * Stand-in (stubs/) for the commercial chart library com.klg.jclass.chart, which can not be had.
 * Written from its callers in the client (chart/TableChart.java); only what they use.
 */
package com.klg.jclass.chart;

/** Which mouse modifiers start which chart action. Only stored. */
public class EventTrigger {
	private final int modifiers;
	private final int action;

	public EventTrigger(int modifiers, int action) {
		this.modifiers = modifiers;
		this.action = action;
	}

	public int getModifiers() { return modifiers; }
	public int getAction() { return action; }
}
