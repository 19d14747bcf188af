/*
 * Builds a non-modal dialog for editing thresholds: a list of traffic entries from the current
 * description, three rows that each pair a red, yellow or green swatch with "from" and "to"
 * whole-number fields, a read-only help text, and a row of buttons. Every label is looked up in
 * DibEisa.m_TextSys by a German key, falling back to the key text and logging to stdout. The OK
 * and Abbruch buttons and the window close only hide the dialog and set the closing flag, which a
 * caller reads through isClosing once the dialog is hidden. The inner WholeNumberField keeps only
 * digits as text is inserted and parses them back to an int.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.descript.DescriptController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/** dialog box to handle the thresholds
 */
public class SchwellPane
extends JDialog
  implements ListSelectionListener
{
    /**
     * Owner frame, kept so the button handlers can set and reset its cursor.
     */
    private final JFrame m_frame;
    
    /**
     * Filled once in the constructor from the traffic data of the description that is current at
     * that moment.
     */
    private GenericList  m_trafficList;
    private JButton      m_OKButton,
                         m_abbruchButton,
                         m_neuButton,
                         m_loeschenButton;
   
    /**
     * True after Abbruch or the window close, false after OK. It starts false, so a dialog that is
     * hidden some other way reads as confirmed.
     */
    private boolean closing = false;
                           
	/** dialog pane to handel the thresholds
	 */
	public SchwellPane(String title,
	                   JFrame frame)
	{
		super(frame);				
		
	    m_frame = frame;
		
        // Each label uses the same pattern: the assignment inside the condition runs only when
        // m_TextSys is not null, and a missing key falls back to the key itself, e.g. a missing
        // "von" still gives the border title "von".
        String str = "";
        if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("Schwellenwerte")) == null)
        {
		    System.out.println("Schluessel \"Schwellenwerte\" nicht gefunden");
		    str = "Schwellenwerte";
		}
		setTitle(title + ": "+str);  
		// Being non-modal, setVisible(true) returns at once, so a caller cannot read isClosing
		// right after showing the dialog; it has to wait until the dialog is hidden.
		setModal(false);									
		m_trafficList = new GenericList(new GenericListModel(DescriptController.getInstance().getCurrentDescript().getTraffic()));
				
		JPanel pan = new JPanel();
		pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
		
		// One black one-pixel line border backs both titled borders, and each titled border
		// instance is shared by the fields of all three rows.
		Border lBorder = BorderFactory.createLineBorder(Color.black,1);
		if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("von")) == null)
        {
		    System.out.println("Schluessel \"von\" nicht gefunden");
		    str = "von";
		}
		TitledBorder vonBorder = BorderFactory.createTitledBorder(lBorder, str);
		if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("bis")) == null)
        {
		    System.out.println("Schluessel \"bis\" nicht gefunden");
		    str = "bis";
		}
		TitledBorder bisBorder = BorderFactory.createTitledBorder(lBorder, str);
		// dim sizes the color swatches and di the number fields. Setting preferred, minimum and
		// maximum to the same value pins the size, since BoxLayout otherwise stretches components
		// toward their maximum.
		Dimension dim = new Dimension(50, 20);
		Dimension di = new Dimension(150, 40);
		
		JPanel z1 = new JPanel();
		z1.setLayout(new BoxLayout(z1, BoxLayout.X_AXIS));
		
	    JLabel rot = new JLabel();
	    rot.setPreferredSize(dim);
	    rot.setMinimumSize(dim);
	    rot.setMaximumSize(dim);
	    rot.setBackground(Color.red);
        // A JLabel is transparent by default, so without setOpaque its red background would not be
        // painted.
        rot.setOpaque(true);
	    
	    z1.add(rot);
	    z1.add(Box.createRigidArea(new Dimension(5,0)));
	    WholeNumberField rotVon = new WholeNumberField(12);
	    rotVon.setHorizontalAlignment(SwingConstants.RIGHT);
	    rotVon.setPreferredSize(di);
	    rotVon.setMinimumSize(di);
	    rotVon.setMaximumSize(di);	    
	    rotVon.setBorder(vonBorder);
	    z1.add(rotVon);
	    z1.add(Box.createRigidArea(new Dimension(5,0)));
	    WholeNumberField rotBis = new WholeNumberField(12);
	    rotBis.setHorizontalAlignment(SwingConstants.RIGHT);
	    rotBis.setPreferredSize(di);
	    rotBis.setMinimumSize(di);
	    rotBis.setMaximumSize(di);	    
	    rotBis.setBorder(bisBorder);
	    z1.add(rotBis);
	    		
		// Glue above the first row and below the last centers the three rows vertically in pan,
		// with 20-pixel struts between them.
		pan.add(Box.createVerticalGlue());
		pan.add(z1);
		pan.add(Box.createVerticalStrut(20));
		
		JPanel z2 = new JPanel();
		z2.setLayout(new BoxLayout(z2, BoxLayout.X_AXIS));
		
	    JLabel gelb = new JLabel();
	    gelb.setPreferredSize(dim);
	    gelb.setMinimumSize(dim);
	    gelb.setMaximumSize(dim);
	    gelb.setBackground(Color.yellow);
        gelb.setOpaque(true);
	    z2.add(gelb);
	    z2.add(Box.createRigidArea(new Dimension(5,0)));
	    WholeNumberField gelbVon = new WholeNumberField(12);
	    gelbVon.setHorizontalAlignment(SwingConstants.RIGHT);
	    gelbVon.setPreferredSize(di);
	    gelbVon.setMinimumSize(di);
	    gelbVon.setMaximumSize(di);	    
	    gelbVon.setBorder(vonBorder);
	    z2.add(gelbVon);
	    z2.add(Box.createRigidArea(new Dimension(5,0)));
	    WholeNumberField gelbBis = new WholeNumberField(12);
	    gelbBis.setHorizontalAlignment(SwingConstants.RIGHT);
	    gelbBis.setPreferredSize(di);
	    gelbBis.setMinimumSize(di);
	    gelbBis.setMaximumSize(di);	    
	    gelbBis.setBorder(bisBorder);
	    z2.add(gelbBis);
	    
		pan.add(z2);
		pan.add(Box.createVerticalStrut(20));
		
		JPanel z3 = new JPanel();
		z3.setLayout(new BoxLayout(z3, BoxLayout.X_AXIS));
		
	    JLabel gruen = new JLabel();
	    gruen.setPreferredSize(dim);
	    gruen.setMinimumSize(dim);
	    gruen.setMaximumSize(dim);
	    gruen.setBackground(Color.green);
        gruen.setOpaque(true);
	    z3.add(gruen);
	    z3.add(Box.createRigidArea(new Dimension(5,0)));
	    WholeNumberField gruenVon = new WholeNumberField(12);
	    gruenVon.setHorizontalAlignment(SwingConstants.RIGHT);
	    gruenVon.setPreferredSize(di);
	    gruenVon.setMinimumSize(di);
	    gruenVon.setMaximumSize(di);	    
	    gruenVon.setBorder(vonBorder);
	    z3.add(gruenVon);
	    z3.add(Box.createRigidArea(new Dimension(5,0)));
	    WholeNumberField gruenBis = new WholeNumberField(12);
	    gruenBis.setHorizontalAlignment(SwingConstants.RIGHT);
	    gruenBis.setPreferredSize(di);
	    gruenBis.setMinimumSize(di);
	    gruenBis.setMaximumSize(di);	    
	    gruenBis.setBorder(bisBorder);
	    z3.add(gruenBis);
	    
		pan.add(z3);
		pan.add(Box.createVerticalGlue());	
		
		
        if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("OK")) == null)
        {
		    System.out.println("Schluessel \"OK\" nicht gefunden");
		    str = "OK";
		}
		m_OKButton = new JButton(str);
        m_OKButton.setEnabled(false);
		m_OKButton.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{
			    // The wait cursor is set and cleared within the same event handler, around hiding
			    // the dialog.
			    m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    closing = false;
			    setVisible(false);
			    m_frame.setCursor(null);
			    setCursor(null);
			}
		});
				
        if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("Abbruch")) == null)
        {
		    System.out.println("Schluessel \"Abbruch\" nicht gefunden");
		    str = "Abbruch";
		}
		m_abbruchButton = new JButton(str);
		m_abbruchButton.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{			    
			    // Marks a cancel before hiding, so a caller checking isClosing afterwards sees
			    // true.
			    closing = true;
			    setVisible(false);
			    m_frame.setCursor(null);
			}
		});
		
        if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("Neu")) == null)
        {
		    System.out.println("Schluessel \"Neu\" nicht gefunden");
		    str = "Neu";
		}
		m_neuButton = new JButton(str);
		m_neuButton.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{			    
			    m_frame.setCursor(null);
			}
		});
		
        if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("Löschen")) == null)
        {
		    System.out.println("Schluessel \"Löschen\" nicht gefunden");
		    str = "Löschen";
		}
		m_loeschenButton = new JButton(str);
		m_loeschenButton.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{			    
			    m_frame.setCursor(null);
			}
		});
		
		// Width and height are each the maximum over the preferred sizes of all four buttons, so
		// they come out equal: preferred widths 40, 70, 50 and 65 give every button a width of 70.
		int width = Math.max(m_OKButton.getPreferredSize().width, m_abbruchButton.getPreferredSize().width);
		int height = Math.max(m_OKButton.getPreferredSize().height, m_abbruchButton.getPreferredSize().height);
		width = Math.max(width, m_neuButton.getPreferredSize().width);
		height = Math.max(height, m_neuButton.getPreferredSize().height);
		width = Math.max(width, m_loeschenButton.getPreferredSize().width);
		height = Math.max(height, m_loeschenButton.getPreferredSize().height);
		dim = new Dimension(width, height);		
		m_OKButton.setPreferredSize(dim);
		m_OKButton.setMinimumSize(dim);
		m_OKButton.setMaximumSize(dim);
		
		m_abbruchButton.setPreferredSize(dim);
		m_abbruchButton.setMinimumSize(dim);
		m_abbruchButton.setMaximumSize(dim);
		
		m_neuButton.setPreferredSize(dim);
		m_neuButton.setMinimumSize(dim);
		m_neuButton.setMaximumSize(dim);
		
		m_loeschenButton.setPreferredSize(dim);
		m_loeschenButton.setMinimumSize(dim);
		m_loeschenButton.setMaximumSize(dim);
		
	    JTextArea ta = new JTextArea();
	    // Saturation 0 makes the hue irrelevant, so this is a light gray at brightness 0.8. The
	    // border uses the same color, which makes it read as a 5-pixel margin.
	    ta.setBackground(Color.getHSBColor(10,0,0.8f));
		ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
		ta.setEditable(false);
		ta.setBorder(new LineBorder(Color.getHSBColor(10,0,0.8f),5));
		
		// The help text lives under the key "schwell"; when the help table is absent or lacks the
		// key, a short placeholder is shown instead.
		if( DibEisa.m_HilfeSys == null || (str=DibEisa.m_HilfeSys.get("schwell")) == null)
		{
		    System.out.println("Schluessel \"schwell\" nicht gefunden");
		    str = " keine Hilfe vorhanden"; 
		}

		if (Font.decode("Arial") != null)
		{
			ta.setFont(Font.decode("Arial"));
		}
		ta.setText(str);

        if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("Hilfe zu diesem Thema")) == null)
        {
		    System.out.println("Schluessel \"Hilfe zu diesem Thema\" nicht gefunden");
		    str = "Hilfe zu diesem Thema";
		}
		JButton hilfeButton = new JButton(str);
		hilfeButton.addActionListener(new ActionListener() 
		{			
			public void actionPerformed(ActionEvent e) 
			{
				try 
				{
		            // A MalformedURLException is only printed; the dialog stays open and
		            // unchanged.
		            Help.showHelp("schwell.htm");
		        } 
		        catch (MalformedURLException ex) 
		        {
		        	ex.printStackTrace();
		        }
			}
		});
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	
		// Left to right the center row holds the scrolling traffic list, the threshold rows and
		// the scrolling help text.
		JScrollPane sp = new JScrollPane(m_trafficList);
		if(DibEisa.m_TextSys == null || (str=(String)DibEisa.m_TextSys.get("Bitte auswählen")) == null)
        {
		    System.out.println("Schluessel \"Bitte auswählen\" nicht gefunden");
		    str = "Bitte auswählen";
		}
		sp.setColumnHeaderView(new JLabel(" " +str));
		centerPanel.add(sp);
		centerPanel.add(Box.createRigidArea(new Dimension(5,0)));
		
		centerPanel.add(pan);

		centerPanel.add(Box.createRigidArea(new Dimension(5,0)));
		
		sp = new JScrollPane(ta);
		sp.setPreferredSize(new Dimension(200,200));
		centerPanel.add(sp);
		
		panel.add(centerPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
		buttonPanel.add(m_OKButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
		buttonPanel.add(m_abbruchButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
		buttonPanel.add(m_neuButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
		buttonPanel.add(m_loeschenButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(hilfeButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
		
		panel.add(buttonPanel, BorderLayout.SOUTH);
		
		// Wrapping the whole panel in a scroll pane lets the content scroll when the dialog is
		// made smaller than its preferred size.
		sp = new JScrollPane();
		sp.getViewport().add(panel);
		getContentPane().add(sp);
				
		addWindowListener(new WindowAdapter()
		{
		    // Closing from the title bar counts as a cancel, like Abbruch, but leaves the frame
		    // cursor untouched.
		    public void windowClosing(WindowEvent e)
		    {
		        closing = true;
		        setVisible(false);
		    }
		});

		// The list gets at least 200 by 100 pixels, with 20 extra pixels of width: a viewport
		// width of 150 gives 200 because 170 is below the minimum, while 250 gives 270.
		Dimension svs = m_trafficList.getPreferredScrollableViewportSize();
        m_trafficList.setPreferredSize(new Dimension(svs.width+20>200 ? svs.width+20 : 200, svs.height>100 ? svs.height : 100));
	}
						
    public void valueChanged(ListSelectionEvent e) 
    {		    					
    	
    }
    
	/** delivers the list with all properties
	 */
	public final GenericList getTrafficList()
	{
		return m_trafficList;
	}

    /**
     * Text field whose document accepts only digits, and which converts between its text and an
     * int using the default locale number format.
     */
    protected class WholeNumberField extends JTextField
    {
        private Toolkit toolkit;
        private NumberFormat integerFormatter;
     
        public WholeNumberField(int columns) 
        {
            super(columns);
            toolkit = Toolkit.getDefaultToolkit();
            integerFormatter = NumberFormat.getNumberInstance();
            integerFormatter.setParseIntegerOnly(true);
        }
     
        /**
         * Parses the text as an integer. Empty or unparsable text beeps and returns 0. Very long
         * digit strings parse to a Long whose intValue keeps only the low 32 bits, so "9999999999"
         * yields 1410065407.
         */
        public int getValue() 
        {
            int retVal = 0;
            try 
            {
                retVal = integerFormatter.parse(getText()).intValue();
            } 
            catch (ParseException e) 
            {
                toolkit.beep();
            }
            return retVal;
        }
     
        /**
         * setText goes through the document's insertString, so any grouping separators the locale
         * format puts in are stripped, each with a beep: 1234 formatted as "1,234" ends up as
         * "1234".
         */
        public void setValue(int value) 
        {
            setText(integerFormatter.format(value));
        }
     
        protected Document createDefaultModel() 
        {
            return new WholeNumberDocument();
        }
     
        /** accepts only digits, beeps on any other character */
        protected class WholeNumberDocument extends PlainDocument 
        {
         
            public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException 
            {
     
                // Copies the digits of the inserted text into result in order and counts them in
                // j. Each rejected character beeps once, so pasting "12a3" inserts "123" with a
                // single beep. Character.isDigit also accepts digits from other scripts.
                char[] source = str.toCharArray();
                char[] result = new char[source.length];
                int j = 0;
     
                for (int i = 0; i < result.length; i++) 
                {
                    if (Character.isDigit(source[i]))
                        result[j++] = source[i];
                    else 
                    {
                        toolkit.beep();
                    }
                }
                // Only the first j characters of result are used, so the unfilled tail of the
                // array is never inserted.
                super.insertString(offs, new String(result, 0, j), a);
            }
     
        }

    }
    
    /**
     * Meaningful only after the dialog has been hidden by a button or the window close.
     */
    public boolean isClosing()
    {
        return closing;
    }
                                          
}
