/*
 * Caps a text field's content by giving it a document whose insertString cuts each insertion down
 * to the room that is left.
 */
package de.pritanix.dibeisa.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field that holds at most maxLength characters. What does not fit is dropped, with a beep.
 */
public class RestrictedLengthTextField extends JTextField {
	private final int maxLength;

	public RestrictedLengthTextField(int maxLength) {
		super(maxLength);
		this.maxLength = maxLength;
	}

	protected Document createDefaultModel() {
		return new RestrictedLengthDocument();
	}

	protected class RestrictedLengthDocument extends PlainDocument {

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) return;
			// This is the room left before the insert. With maxLength 10 and 8 characters held,
			// room is 2, so a pasted "abcde" becomes "ab". Math.max stops the substring end from
			// going negative.
			int room = maxLength - getLength();
			if (str.length() > room) {
				Toolkit.getDefaultToolkit().beep();
				str = str.substring(0, Math.max(room, 0));
			}
			super.insertString(offs, str, a);
		}
	}
}
