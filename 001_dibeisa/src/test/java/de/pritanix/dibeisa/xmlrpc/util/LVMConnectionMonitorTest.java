/*
 * Checks that a client whose ConnectionMonitor property names RecordingMonitor sends its SQL calls
 * through that monitor. RecordingMonitor records each request as UTF-8 text before handing it to
 * LVMConnectionMonitor.send.
 */
package de.pritanix.dibeisa.xmlrpc.util;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import de.pritanix.dibeisa.StandIn;
import de.pritanix.rmi.client.sas.DibeisaXmlRpcClientAdapter;

public class LVMConnectionMonitorTest {

	/** The configured monitor, keeping the requests it sends. */
	public static class RecordingMonitor extends LVMConnectionMonitor {
		/**
		 * Static, so the test can read it without a reference to the monitor the client uses;
		 * synchronized for calls from other threads.
		 */
		static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

		public InputStream send(byte[] request, String auth) throws IOException {
			requests.add(new String(request, "UTF-8"));
			return super.send(request, auth);
		}
	}

	@Test
	public void callsAfterTheSwitchToTheServiceURLGoThroughTheConfiguredMonitor() throws Exception {
		StandIn.server();
		Properties props = new Properties();
		props.setProperty("ConnectionMonitor", RecordingMonitor.class.getName());
		DibeisaXmlRpcClientAdapter client = new DibeisaXmlRpcClientAdapter("demo",
				StandIn.servletURL().toString(), false, true, props);
		// The ANW table of the client's library must return 7 rows, and the query text must appear
		// in a recorded request.
		assertEquals(7, client.executeSQL("SELECT * FROM " + client.getLibName() + ".ANW").getRowCount());
		assertTrue(RecordingMonitor.requests.stream().anyMatch(r -> r.contains("SELECT * FROM")));
	}
}
