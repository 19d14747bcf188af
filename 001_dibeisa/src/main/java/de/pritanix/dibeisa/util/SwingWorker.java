package de.pritanix.dibeisa.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own; when it returns, finished() runs on the event thread.
 * The constructor only prepares: start() begins the work.
 */
public abstract class SwingWorker {
	private Object value;
	private Thread thread;

	/** The work, off the event thread; its result is what get() gives. */
	public abstract Object construct();

	/** Runs on the event thread once construct() has returned. */
	public void finished() {
	}

	public void start() {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		});
		thread.start();
	}

	/** Waits until construct() has returned and gives its result. */
	public Object get() {
		Thread t = thread;
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return getValue();
	}

	private synchronized Object getValue() {
		return value;
	}

	private synchronized void setValue(Object value) {
		this.value = value;
	}
}
