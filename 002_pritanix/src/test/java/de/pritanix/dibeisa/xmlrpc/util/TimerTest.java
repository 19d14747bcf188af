/*
 * Starts a Timer with 20 and waits up to five seconds for three firings. It checks that they ran
 * on the timer's own thread, named as getName returns, and not on the test thread. After stop, the
 * count must not change.
 */
package de.pritanix.dibeisa.xmlrpc.util;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class TimerTest {

	@Test
	public void firesRepeatedlyOnItsThreadUntilStopped() throws Exception {
		Timer timer = new Timer(20);
		List<String> threads = new CopyOnWriteArrayList<>();
		timer.addTimerListener(e -> threads.add(Thread.currentThread().getName()));
		timer.start();
		long end = System.currentTimeMillis() + 5000;
		while (threads.size() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		timer.stop();
		assertTrue("fired " + threads.size() + " times", threads.size() >= 3);
		assertEquals(timer.getName(), threads.get(0));
		assertNotEquals(Thread.currentThread().getName(), threads.get(0));

		// The first sleep lets any firing still in progress finish; only then is the count taken
		// and watched for another 100 ms.
		Thread.sleep(60);
		int afterStop = threads.size();
		Thread.sleep(100);
		assertEquals(afterStop, threads.size());
	}
}
