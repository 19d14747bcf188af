/*
 * Maps a value to a display colour by testing the green, yellow and red intervals in that order
 * with leftClosedContains, and falls back to black.
 */
package de.pritanix.dibeisa;

import java.awt.Color;

public class ColorFactory {
  private final Interval m_green;
  private final Interval m_yellow;
  private final Interval m_red;
  private final Color yellowColor;
  private final Color greenColor;

  public ColorFactory(Interval green, Interval yellow, Interval red) {
    this.m_green = green;
    this.m_yellow = yellow;
    this.m_red = red;
    yellowColor = new Color(0xFF9900);
    greenColor = new Color(67, 188, 77);
  }
  
  /**
   * In this form all three interval fields share one (0.0, 0.0) interval, and the green shade
   * depends on the customer name from DibEisa's resource.
   */
  public ColorFactory() {
    this.m_green = new Interval(0.0, 0.0);
    this.m_yellow = m_green;
    this.m_red = m_green;
    yellowColor = new Color(0xFF9900);
    if(DibEisa.getResource().getCustomerName().equalsIgnoreCase("HPV"))
      greenColor = new Color(0,91,44);
    else
      greenColor = new Color(23, 216, 232);
  }
  
  public Color getColor(double value) {
    if(m_green.leftClosedContains(value)) {
      return greenColor;
    } else if(m_yellow.leftClosedContains(value)) {
      return yellowColor;
    } else if(m_red.leftClosedContains(value)) {
      return Color.red;
    } else {
      return Color.black;
    }
  }
}
