/*
 * Holds the application-wide current font in a single, lazily created instance and tells
 * registered FontListeners whenever the font is replaced. The first getInstance builds the font
 * from the application resource's name, style and size. setFont then overwrites it and calls
 * fireFontChanged.
 */
package de.pritanix.dibeisa.fonts;

import de.pritanix.dibeisa.DibEisa;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FontController
{
  /**
   * These values equal the AWT Font style constants, and FontChooser uses them as indexes into its
   * style labels.
   */
  public static final int FONTSTYLE_PLAIN = 0;
  public static final int FONTSTYLE_BOLD = 1;
  public static final int FONTSTYLE_ITALIC = 2;
  public static final int FONTSTYLE_BOLD_ITALIC = 3;

  private static FontController singleton;

  private Font font;
  private List listenerList;

  private FontController()
  {
    listenerList = new ArrayList();
    
    String fontName = DibEisa.getResource().getFontName();
    int fontStyle = DibEisa.getResource().getFontStyle();
    int fontSize = DibEisa.getResource().getFontSize();
    font = new Font(fontName, fontStyle, fontSize);
  }

  public static FontController getInstance()
  {
    if (singleton == null)
    {
      singleton = new FontController();
    }
    return singleton;
  }

  public Font getFont()
  {
    return font;
  }

  public void setFont(Font font)
  {
    this.font = font;
    fireFontChanged();
  }

  public void registerFontListener(FontListener listener)
  {
    // ArrayList keeps duplicates, so a listener registered twice is called twice per change, and
    // each unregister removes only one occurrence.
    listenerList.add(listener);
  }

  public void unregisterFontListener(FontListener listener)
  {
    listenerList.remove(listener);
  }

  private void fireFontChanged()
  {
    FontListener fontListener;
    Iterator listenerIter = listenerList.iterator();
    while(listenerIter.hasNext())
    {
      fontListener = (FontListener)listenerIter.next();
      fontListener.fontChanged();
    }
  }
}
