/*
 * Opens the page for knowledge base entry k, using the k-th URL of the resource's list and either
 * Help.showHtml or the applet context. Any failure prints a stack trace and shows an information
 * dialog instead.
 */
package de.pritanix.dibeisa;

import java.net.URL;

import javax.swing.JOptionPane;

/**
* kapselt das Referenzieren der Knowledge Base
**/

public class KnowledgeBase {

    private static HTMLPane notesWindow = null;


		/**
		 * An index outside the URL array throws inside the try and ends in the dialog. A null URL
		 * does nothing.
		 */
		public static void showKnowledgeBase(int k){
			try {
		        URL url = DibEisa.getResource().getknowledgeBaseURLs()[k];
		        // Without an applet context the page opens in the system's browser.
		        if (url != null && DibEisa.getResource().getAppletContext() == null)
		        	Help.showHtml(url.toString());
		        else if (url != null)
		        	DibEisa.getResource().getAppletContext().showDocument(url, "knowledge"+k);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			JOptionPane.showMessageDialog(null, DibEisa.getResource().getTextFromFile("Die Wissensdatenbank ist nicht verfügbar.", null), DibEisa.getResource().getTextFromFile("message", null) , JOptionPane.INFORMATION_MESSAGE);
		    }
		}
}
