/*
 * Callback that FontController invokes, without arguments, after each setFont.
 */
package de.pritanix.dibeisa.fonts;

public interface FontListener
{
  public void fontChanged();
}
