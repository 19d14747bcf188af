package de.pritanix.dibeisa.xmlrpc.util;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

import de.pritanix.dibeisa.StandIn;
import de.pritanix.rmi.client.sas.DibeisaXmlRpcClientAdapter;

public class LVMConnectionMonitorTest {

	@Test
	public void callsGoThroughTheConfiguredMonitor() throws Exception {
		StandIn.server();
		Properties props = new Properties();
		props.setProperty("ConnectionMonitor", LVMConnectionMonitor.class.getName());
		DibeisaXmlRpcClientAdapter client = new DibeisaXmlRpcClientAdapter("demo",
				StandIn.servletURL().toString(), false, true, props);
		assertEquals(6, client.executeSQL("SELECT * FROM " + client.getLibName() + ".ANW").getRowCount());
	}
}
