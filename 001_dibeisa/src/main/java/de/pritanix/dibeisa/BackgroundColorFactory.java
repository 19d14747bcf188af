/*
 * Looks up a background color for a table entry among the current descript's color-type elements,
 * matched by equality. The matched element's getBild text is read either as hex digits after a
 * "CX" prefix or as one of twelve AWT color names.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;

import java.awt.Color;
import java.util.Vector;

public class BackgroundColorFactory {
	/**
	 * Stays white when the entry has no matching element, the name is unknown or the hex text
	 * fails to parse.
	 */
	private Color color = Color.white;
	public BackgroundColorFactory(TableEntry ge) {
		// Farbe fuer Hintergrund nachsehen
		DescriptTableEntry[] des = DescriptController.getInstance().getCurrentDescript().getElementsFromType(DescriptTableEntry.TYPE_COLOR);
		Vector v = new Vector(des.length);
		for(int k=0; k<des.length; k++) {
			v.addElement(des[k]);
		}
		// contains and indexOf both use equals, so the first equal element supplies the color.
		if(v.contains(ge)) {
			DescriptTableEntry de1 = (DescriptTableEntry) v.elementAt(v.indexOf(ge));
			// Uppercasing makes "cx00ff00" into "CX00FF00", parsed as 0x00FF00 (green); the name
			// checks still match because they ignore case.
			String colString = de1.getBild().trim().toUpperCase();
			try {
				if(colString.startsWith("CX")) {
					color = new Color(Integer.parseInt(colString.substring(2), 16));
				} else {
					if(colString.equalsIgnoreCase("yellow")) {
						color = Color.yellow;
					} else if(colString.equalsIgnoreCase("red")) {
						color = Color.red;
					} else if(colString.equalsIgnoreCase("green")) {
						color = Color.green;
					} else if(colString.equalsIgnoreCase("blue")) {
						color = Color.blue;
					} else if(colString.equalsIgnoreCase("pink")) {
						color = Color.pink;
					} else if(colString.equalsIgnoreCase("orange")) {
						color = Color.orange;
					} else if(colString.equalsIgnoreCase("magenta")) {
						color = Color.magenta;
					} else if(colString.equalsIgnoreCase("lightGray")) {
						color = Color.lightGray;
					} else if(colString.equalsIgnoreCase("gray")) {
						color = Color.gray;
					} else if(colString.equalsIgnoreCase("darkGray")) {
						color = Color.darkGray;
					} else if(colString.equalsIgnoreCase("cyan")) {
						color = Color.cyan;
					} else if(colString.equalsIgnoreCase("black")) {
						color = Color.black;
					}
				}
			} catch (Exception e) {
				// A malformed hex part throws NumberFormatException and lands here, leaving the
				// color white.
				e.printStackTrace();
			}
		}
	}
	
	public Color getColor() { return color; }
}
