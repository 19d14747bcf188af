package de.pritanix.dibeisa;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.SwingUtilities;

/**
 * Shows the wait cursor on a component and on its window while work runs. Callable from any
 * thread.
 */
public final class WaitCursor {

	private WaitCursor() {
	}

	public static void setWaitCursor(Component c) {
		setCursor(c, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void stopWaitCursor(Component c) {
		setCursor(c, null);
	}

	private static void setCursor(Component c, Cursor cursor) {
		if (c == null) return;
		c.setCursor(cursor);
		Component root = SwingUtilities.getRoot(c);
		if (root != null && root != c) root.setCursor(cursor);
	}
}
