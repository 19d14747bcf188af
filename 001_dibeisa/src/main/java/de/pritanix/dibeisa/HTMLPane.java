/*
 * Shows help pages from the server's "hilfe" folder in a read-only editor pane inside a scrolling
 * dialog. The constructor stores the page name and then builds the pane, which loads path plus
 * page at once. setPage later swaps the page, and hyperlinkUpdate follows clicked links inside the
 * same pane. Load failures only print a message.
 */
package de.pritanix.dibeisa;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HTMLPane extends JDialog implements HyperlinkListener{

    private String page;
    /**
     * Base location, taken from the servlet URL when the dialog is built; each page name is
     * appended to it directly.
     */
    private String path = DibEisa.getResource().getServletURL()+"hilfe"+"/";
    private JEditorPane editorPane ;

    public HTMLPane(JFrame f, String page){
        super(f);

        // Must be set before createEditorPane runs, because that method builds the URL from this
        // field.
        this.page = page;

        editorPane = createEditorPane();
        editorPane.addHyperlinkListener(this);
        JScrollPane editorScrollPane = new JScrollPane(editorPane);
        editorScrollPane.setVerticalScrollBarPolicy(
                                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Half the frame width and its full height.
        editorScrollPane.setPreferredSize(new Dimension(DibEisa.getResource().getFrameSize().width/2,
                DibEisa.getResource().getFrameSize().height));
        editorScrollPane.setMinimumSize(new Dimension(100,100));
        getContentPane().add(editorScrollPane);
    }

    public HTMLPane (String page){
        this(null, page);
    }


    private JEditorPane createEditorPane(){
       JEditorPane editorPane = new JEditorPane();
       editorPane.setEditable(false);
       try{
        URL helpURL = new URL (path+page);
        displayURL(helpURL, editorPane);
       } catch (Exception e){
           System.out.println("Die URL \""+path+page+"\" kann nicht angelegt werden");
       }
       return editorPane;
    }

    /**
     * An IOException from setPage is only logged, so a bad page leaves the pane's previous content
     * in place.
     */
    private void displayURL(URL url, JEditorPane editorPane){
        try {
            editorPane.setPage(url);
        } catch (IOException e){
            System.out.println("Die URL ist falsch: "+url);
        }
    }

    public void setPage(String page){
        this.page = page;
        try{
         URL helpURL = new URL (path+page);
         displayURL(helpURL, editorPane);
        } catch (Exception e){
            System.out.println("Die URL \""+path+page+"\" kann nicht angelegt werden");
        }
    }


    /**
     * ENTERED and EXITED toggle a hand cursor. ACTIVATED shows a wait cursor while the linked URL
     * loads into the pane that sent the event, then restores the default cursor.
     */
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if(e.getEventType()==HyperlinkEvent.EventType.ENTERED){
            editorPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if(e.getEventType()==HyperlinkEvent.EventType.EXITED){
              editorPane.setCursor(null);
        } else if(e.getEventType()==HyperlinkEvent.EventType.ACTIVATED){
               editorPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               editorPane = (JEditorPane)e.getSource();
               displayURL(e.getURL(), editorPane);
               editorPane.setCursor(null);
        }
    }
}
