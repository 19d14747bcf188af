/*
 * Holds one TableChart in a white, borderless, horizontal box panel; setChart swaps in another
 * chart after removing every child.
 */
package de.pritanix.dibeisa.chart;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ChartPane extends JPanel {
	private TableChart tableChart;
	
	public ChartPane(TableChart tc) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.tableChart= tc;
		setBackground(Color.white);
		setBorder(BorderFactory.createEmptyBorder());		
		add(tableChart);
	}
	
	public void setChart(TableChart tc) {
		removeAll();
		add(tc);
	} 

}
