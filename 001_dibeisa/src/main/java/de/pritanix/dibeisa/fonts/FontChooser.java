/*
 * Dialog that lets the user pick a font family, style and size from three single-selection lists,
 * then publishes the result to the shared FontController. Each list feeds the text field above it
 * and a common preview listener. The preview listener rebuilds the preview text and font from the
 * current selections through getSelectedFont and the helper getters. Typing into the family field
 * only scrolls that list and never selects anything. OK stores getSelectedFont in the controller
 * and hides the dialog, Cancel only hides it, and each activation re-selects the controller's
 * current font in the lists.
 */
package de.pritanix.dibeisa.fonts;

import de.pritanix.dibeisa.DibEisa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontChooser extends JDialog
{
  /**
   * Localized labels for the four styles, stored at the index of their style value, because
   * getFontStyle returns the selected row index directly as the style.
   */
  private String[] styleNames;

  private JList lstFontName;
  private JList lstFontStyle;
  private JList lstFontSize;

  private JTextField tfFontName;
  private JTextField tfFontStyle;
  private JTextField tfFontSize;

  private JTextField preview;

  public FontChooser(String title, JFrame frame, boolean modal)
  {
    super(frame);
    setModal(modal);
    setTitle(title);

    String[] fonts;
    
    JLabel label;
    JPanel lp, cp, rp, hp;
    JPanel tp, mp, bp;
    JPanel mainPanel;
    JScrollPane sp;
    JButton ok, cancel;
    String[] sizes;
    
    String text;


    // Family names come from the local graphics environment, so the list shows only families
    // installed on this machine.
    fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    styleNames = new String[4];
    text=new String();
    // Each label is looked up in the application's text table. If the table is null or lacks the
    // key, a message is printed and the key itself becomes the label; later lookups follow the
    // same pattern.
    if(DibEisa.m_TextSys==null || (text= (String) DibEisa.m_TextSys.get("Standard"))==null){
        System.out.println("Schluessel \"Standard\" nicht gefunden");
        text = "Standard";
    }
    // The FontController constants equal Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC (0, 1, 2, 3), so
    // this array order decides which AWT style each list row stands for.
    styleNames[ FontController.FONTSTYLE_PLAIN ] =text;

    if(DibEisa.m_TextSys==null || (text= (String) DibEisa.m_TextSys.get("Fett"))==null){
        System.out.println("Schluessel \"Fett\" nicht gefunden");
        text = "Fett";
    }
    styleNames[ FontController.FONTSTYLE_BOLD ] =text;

    if(DibEisa.m_TextSys==null || (text= (String) DibEisa.m_TextSys.get("Kursiv"))==null){
        System.out.println("Schluessel \"Kursiv\" nicht gefunden");
        text = "Kursiv";
    }
    styleNames[ FontController.FONTSTYLE_ITALIC ] =text;

    if(DibEisa.m_TextSys==null || (text= (String) DibEisa.m_TextSys.get("Fett kursiv"))==null){
        System.out.println("Schluessel \"Fett kursiv\" nicht gefunden");
        text = "Fett kursiv";
    }
    styleNames[ FontController.FONTSTYLE_BOLD_ITALIC ] =text;


    // Sizes are strings so they can be matched as text. windowActivated turns the current size
    // into a string for the same reason, and a size outside this set, such as 13, has no row it
    // could select.
    sizes = new String[]{"8","9","10","11","12","14","16","18","20","24","28","36","48","72"};

    lp = new JPanel();
    lp.setLayout(new BoxLayout(lp, BoxLayout.Y_AXIS));

    if(DibEisa.m_TextSys==null || (text= (String) DibEisa.m_TextSys.get("Schriftart"))==null){
        System.out.println("Schluessel \"Schriftart\" nicht gefunden");
        text = "Schriftart";
    }
    label = new JLabel(text);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    lp.add(label);
    lp.add(Box.createRigidArea(new Dimension(0,5)));
    tfFontName = new JTextField();
    // Only the family field is editable. Typing there scrolls the list through ListScroller but
    // never changes the selection, so OK uses the selected row, not the typed text.
    tfFontName.setEditable(true);
    lp.add(tfFontName);
    lp.add(Box.createRigidArea(new Dimension(0,5)));
    lp.setBorder(BorderFactory.createLineBorder(Color.black,1));
    lstFontName = new JList(fonts);
    lstFontName.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tfFontName.addKeyListener(new ListScroller(lstFontName, tfFontName));
    // Mirrors the list selection into the field above it.
    lstFontName.addListSelectionListener(new ListSelectionGetter(lstFontName, tfFontName));
    sp = new JScrollPane();
    sp.getViewport().add(lstFontName);
    lp.add(sp);

    cp = new JPanel();
    cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));

    if(DibEisa.m_TextSys==null || (text= (String) DibEisa.m_TextSys.get("Schriftstil"))==null){
        System.out.println("Schluessel \"Schriftstil\" nicht gefunden");
        text = "Schriftstil";
    }
    label = new JLabel(text);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    cp.add(label);
    cp.add(Box.createRigidArea(new Dimension(0,5)));
    tfFontStyle = new JTextField();
    // The style and size fields are read-only and only echo the list selection.
    tfFontStyle.setEditable(false);
    cp.add(tfFontStyle);
    cp.add(Box.createRigidArea(new Dimension(0,5)));
    cp.setBorder(BorderFactory.createLineBorder(Color.black,1));
    lstFontStyle = new JList(styleNames);
    lstFontStyle.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tfFontStyle.addKeyListener(new ListScroller(lstFontStyle, tfFontStyle));
    lstFontStyle.addListSelectionListener(new ListSelectionGetter(lstFontStyle, tfFontStyle));
    sp = new JScrollPane();
    sp.getViewport().add(lstFontStyle);
    cp.add(sp);


    rp = new JPanel();
    rp.setLayout(new BoxLayout(rp, BoxLayout.Y_AXIS));

    text=new String();
    if(DibEisa.m_TextSys==null || (text= (String) DibEisa.m_TextSys.get("Schriftgr\u00f6\u00dfe"))==null){
        System.out.println("Schluessel \"Schriftgr\u00f6\u00dfe\" nicht gefunden");
        text = "Schriftgr\u00f6\u00dfe";
    }
    label = new JLabel(text);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    rp.add(label);
    rp.add(Box.createRigidArea(new Dimension(0,5)));
    tfFontSize = new JTextField();
    tfFontSize.setEditable(false);
    rp.add(tfFontSize);
    rp.add(Box.createRigidArea(new Dimension(0,5)));
    rp.setBorder(BorderFactory.createLineBorder(Color.black,1));
    lstFontSize = new JList(sizes);
    lstFontSize.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tfFontSize.addKeyListener(new ListScroller(lstFontSize, tfFontSize));
    lstFontSize.addListSelectionListener(new ListSelectionGetter(lstFontSize, tfFontSize));
    sp = new JScrollPane();
    sp.getViewport().add(lstFontSize);
    rp.add(sp);

    hp = new JPanel();
    hp.setLayout(new BoxLayout(hp, BoxLayout.Y_AXIS));

    JTextArea helpText = new JTextArea();
    // With saturation 0 the hue has no effect, so this is a grey at 80% brightness. The border in
    // the same colour works as inner padding.
    helpText.setBackground(Color.getHSBColor(10.0f,0.0f,0.8f));
    helpText.setLineWrap(true);
    helpText.setWrapStyleWord(true);
    helpText.setEditable(false);
    helpText.setBorder(BorderFactory.createLineBorder(Color.getHSBColor(10.0f,0.0f,0.8f),5));
    text=new String();
    // Help text comes from a separate help table, with a built-in sentence as the fallback.
    if(DibEisa.m_HilfeSys==null || (text= DibEisa.m_HilfeSys.get("schriftarten"))==null){
        System.out.println("Schluessel \"Schriftarten\" nicht gefunden");
        text = "Eventuell ist nicht jeder Font fett bzw. kursiv darstellbar!";
    }
    if(Font.decode("Arial")!=null) helpText.setFont(Font.decode("Arial"));
    helpText.setText(text);
    hp.add(helpText);

    tp = new JPanel();
    tp.setLayout(new BoxLayout(tp, BoxLayout.X_AXIS));

    // Columns are sized 150, 80, 80 and 100 pixels wide, all 200 high, with 5-pixel gaps between
    // them.
    lp.setMinimumSize(new Dimension(150,200));
    lp.setPreferredSize(new Dimension(150,200));
    tp.add(lp);

    tp.add(Box.createRigidArea(new Dimension(5,0)));

    cp.setMinimumSize(new Dimension(80,200));
    cp.setPreferredSize(new Dimension(80,200));
    tp.add(cp);

    tp.add(Box.createRigidArea(new Dimension(5,0)));

    rp.setMinimumSize(new Dimension(80,200));
    rp.setPreferredSize(new Dimension(80,200));
    tp.add(rp);

    tp.add(Box.createRigidArea(new Dimension(5,0)));

    hp.setMinimumSize(new Dimension(100,200));
    hp.setPreferredSize(new Dimension(100,200));
    tp.add(hp);


    mp = new JPanel();
    mp.setLayout(new BoxLayout(mp, BoxLayout.Y_AXIS));
    text=new String();
    if(DibEisa.m_TextSys==null || (text= (String) DibEisa.m_TextSys.get("Vorschau"))==null){
        System.out.println("Schluessel \"Vorschau\" nicht gefunden");
        text = "Vorschau";
    }
    mp.setBorder(BorderFactory.createTitledBorder(text));

    preview = new JTextField();
    preview.setEditable(false);
    preview.setMinimumSize(new Dimension(200, 80));
    preview.setPreferredSize(new Dimension(200, 80));

    // Registered on all three lists, so any selection change restyles the preview with
    // getSelectedFont and labels it "family: style". For example, Serif with the bold row gives
    // "Serif: " plus the bold label, drawn in bold Serif.
    ListSelectionListener listener = new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        preview.setFont(getSelectedFont());
        preview.setText(getFontName() + ": " + getFontStyleName());
      }
    };
    lstFontName.addListSelectionListener(listener);
    lstFontStyle.addListSelectionListener(listener);
    lstFontSize.addListSelectionListener(listener);


    mp.add(preview);


    text = new String();
    if(DibEisa.m_TextSys==null || (text= (String) DibEisa.m_TextSys.get("OK"))==null){
        System.out.println("Schluessel \"OK\" nicht gefunden");
        text = "OK";
    }
    ok = new JButton(text);
    ok.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        // setFont stores the font and notifies every registered FontListener. getFontSize may
        // throw NumberFormatException while parsing; in that case the controller keeps its old
        // font, and the dialog is still hidden below.
        try
        {
          FontController.getInstance().setFont(getSelectedFont());
        }
        catch (NumberFormatException ex)
        {}
          setVisible(false);
        }
      });

    text = new String();
    if(DibEisa.m_TextSys==null || (text= (String) DibEisa.m_TextSys.get("Abbruch"))==null){
        System.out.println("Schluessel \"Abbruch\" nicht gefunden");
        text = "Abbruch";
    }
    cancel = new JButton(text);
    cancel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });

    // Both buttons get the larger preferred width and height, and the same maximum, so BoxLayout
    // draws them at equal size instead of fitting each to its own label.
    int width = Math.max(ok.getPreferredSize().width, cancel.getPreferredSize().width);
    int height = Math.max(ok.getPreferredSize().height, cancel.getPreferredSize().height);
    Dimension dim = new Dimension(width, height);
    ok.setPreferredSize(dim);
    ok.setMinimumSize(dim);
    ok.setMaximumSize(dim);
    cancel.setPreferredSize(dim);
    cancel.setMinimumSize(dim);
    cancel.setMaximumSize(dim);

    bp = new JPanel();
    bp.setLayout(new BoxLayout(bp, BoxLayout.X_AXIS));
    bp.add(ok);
    bp.add(Box.createRigidArea(new Dimension(10,0)));
    bp.add(cancel);

    mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    mainPanel.add(tp);
    mainPanel.add(Box.createRigidArea(new Dimension(0,5)));
    mainPanel.add(mp);
    mainPanel.add(Box.createRigidArea(new Dimension(0,5)));
    mainPanel.add(bp);
    mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

    getContentPane().add(mainPanel);

    // select the currently active font whenever the dialog is activated
    addWindowListener(new WindowAdapter()
    {
      public void windowActivated(WindowEvent e)
      {
        Font font = FontController.getInstance().getFont();
        // Selection works by value, so the name must equal a family entry exactly. The style (0 to
        // 3) indexes styleNames, and the size is converted to a string to match the size entries.
        // These selections also fire the list listeners, which refresh the fields and the preview.
        lstFontName.setSelectedValue(font.getName(), true);
        lstFontStyle.setSelectedValue(styleNames[font.getStyle()], true);
        lstFontSize.setSelectedValue("" + font.getSize(), true);
      }
    });

  }

  /**
   * An empty selection means plain. Otherwise the row index is the style, which relies on the
   * order of styleNames.
   */
  protected int getFontStyle()
  {
    int style;
    if (lstFontStyle.isSelectionEmpty())
    {
      style = Font.PLAIN;
    }
    else
    {
      style = lstFontStyle.getSelectedIndex();
    }
    return style;
  }

  /**
   * Defaults to 12 when nothing is selected. Otherwise Integer.parseInt reads the entry and throws
   * NumberFormatException on non-numeric text, which the OK handler catches.
   */
  protected int getFontSize()
  {
    int size;
    if (lstFontSize.isSelectionEmpty())
    {
      size = 12;
    }
    else
    {
      size = Integer.parseInt((String) lstFontSize.getSelectedValue());
    }
    return size;
  }


  /**
   * Falls back to Arial when no family is selected.
   */
  protected String getFontName()
  {
    String name;
    if (lstFontName.isSelectionEmpty())
    {
      name = new String("Arial");
    }
    else
    {
      name = (String) lstFontName.getSelectedValue();
    }
    return name;
  }

  /**
   * Returns the shown style label for the preview text. With no selection the fallback is the
   * literal key, not a text-table lookup.
   */
  protected String getFontStyleName()
  {
    String name;
    if (lstFontStyle.isSelectionEmpty())
    {
      name = new String("Standard");
    }
    else
    {
      name = (String) lstFontStyle.getSelectedValue();
    }
    return name;
  }

  /**
   * Each getter supplies its own default when its list has no selection, so with nothing selected
   * the result is Arial, plain, size 12.
   */
  public Font getSelectedFont()
  {
    String name = getFontName();
    int style = getFontStyle();
    int size = getFontSize();
    return new Font(name, style, size);
  }

  /**
   * Copies a list's selected value into its paired text field whenever that selection changes.
   */
  private class ListSelectionGetter implements ListSelectionListener
  {
    JList list;
    JTextField textfield;

    public ListSelectionGetter(JList lst, JTextField tf)
    {
      list = lst;
      textfield = tf;
    }

    public void valueChanged(ListSelectionEvent e)
    {
      String text = (String) list.getSelectedValue();
      textfield.setText(text);
    }
  }

  /**
   * Key handler that keeps a list scrolled to match text typed into its field.
   */
  private class ListScroller extends KeyAdapter
  {
    JList list;
    JTextField textfield;

    public ListScroller(JList lst, JTextField tf)
    {
      list = lst;
      textfield = tf;
    }

    /**
     * On each key release, compares the lowercased field text with each lowercased entry and
     * scrolls to the first entry that starts with it. For example, "ti" reaches the first family
     * beginning with "Ti" or "ti". Empty text matches entry 0, and the selection is never changed.
     */
    public void keyReleased(KeyEvent e)
    {
      String text;
      String input = textfield.getText().toLowerCase();
      boolean found = false;
      for (int i = 0; i < list.getModel().getSize() && !found; i++)
      {
        text = ((String) list.getModel().getElementAt(i)).toLowerCase();
        if (text.startsWith(input))
        {
          found = true;
          list.ensureIndexIsVisible(i);
        }
      }
    }
  }
}
