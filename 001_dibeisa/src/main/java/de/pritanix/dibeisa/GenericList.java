package de.pritanix.dibeisa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * A single-selection list that draws its selection through its own renderer with the look-and-feel
 * selection colours. The JList selection colours are set to the normal colours.
 */
public class GenericList extends JList
{
  /**
   * Defines rendering style and behavior for fields.
   */
  protected class GenericCellRenderer extends JLabel implements ListCellRenderer
  {
    public GenericCellRenderer()
    {
      super();
      // opaque so that the background colours are painted
      setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus)
    {
      setBorder(new EmptyBorder(1,1,1,1));
      setFont(list.getFont());
      // Null values show as empty text; other values are indented by four spaces.
      setText((value == null) ? "" : "    " + value.toString());

      if(list.isSelectedIndex(index))
      {
        // The cast requires the list to be a GenericList. This renderer is only installed by the
        // GenericList constructor.
        setBackground(((GenericList)list).m_selectionBackground);
        setForeground(((GenericList)list).m_selectionForeground);
      }
      else
      {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      return this;
    }
  }

  private Color m_selectionBackground;
  private Color m_selectionForeground;

  private Dimension prefViewportSize = null;

  public GenericList(ListModel model)
  {
    super(model);

    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The default selection colours are saved before being overwritten, so the renderer can still
    // draw them.
    m_selectionBackground = getSelectionBackground();
    m_selectionForeground = getSelectionForeground();
    setSelectionBackground(getBackground());
    setSelectionForeground(getForeground());
    setCellRenderer(new GenericCellRenderer());
  }

  /*
   * This method returns the values which are currently selected.
   */
  public List getSelection()
  {
    // Returns a fixed-size view of the selected values. It is empty when nothing is selected.
    return Arrays.asList( getSelectedValues() );
  }

  /**
   * Sets the preferred size of the viewport for this list.
   * If <code>d</code> is <code>null</code>, the default size
   * computed by <code>JList</code> is used again.
   * 
   * @param   d a <code>Dimension</code> containing the desired
   *          width and height of the viewport
   * 
   * @see #getPreferredScrollableViewportSize
   */
  public void setPreferredScrollableViewportSize(Dimension d)
  {
    prefViewportSize = d;
  }
  
  /**
   * Returns the size that this component would like to have if it
   * was contained in a scroll pane (see 
   * <code>setPreferredScrollableViewportSize</code>).
   *
   * @return the preferred display size of this list
   * 
   * @see #setPreferredScrollableViewportSize
   */
  public Dimension getPreferredScrollableViewportSize()
  {
    // A null value falls back to the size JList computes.
    if (prefViewportSize == null)
    {
      return super.getPreferredScrollableViewportSize();
    }
    return prefViewportSize;
  }
}
