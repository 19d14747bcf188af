/*
 * Stand-in (stubs/): the XML-RPC client constructor that takes a connection monitor's class name,
 * from an edition that can't be had. Built on xmlrpc 2.0.1's transport-factory hook.
 */
package org.apache.xmlrpc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** An XML-RPC client that sends every request through a ConnectionMonitor named by its class. */
public class MonitoredXmlRpcClient extends XmlRpcClient {

	public MonitoredXmlRpcClient(URL url, String monitorClassName) throws IOException {
		super(url, new MonitorTransportFactory(createMonitor(url, monitorClassName)));
	}

	private static ConnectionMonitor createMonitor(URL url, String className) throws IOException {
		Object monitor;
		try {
			monitor = Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IOException("connection monitor " + className + " can't be created: " + e);
		}
		if (!(monitor instanceof ConnectionMonitor)) {
			throw new IOException(className + " is no ConnectionMonitor");
		}
		((ConnectionMonitor) monitor).setURL(url);
		return (ConnectionMonitor) monitor;
	}

	private static class MonitorTransportFactory implements XmlRpcTransportFactory {
		private final ConnectionMonitor monitor;
		private String auth;

		MonitorTransportFactory(ConnectionMonitor monitor) {
			this.monitor = monitor;
		}

		public XmlRpcTransport createTransport() {
			return new XmlRpcTransport() {
				public InputStream sendXmlRpc(byte[] request) throws IOException {
					InputStream in = monitor.send(request, auth);
					if (in == null) {
						throw new IOException("connection monitor " + monitor.getClass().getName() + " gave no answer");
					}
					return in;
				}

				public void endClientRequest() {
				}
			};
		}

		public void setProperty(String name, Object value) {
			if (TRANSPORT_AUTH.equals(name)) {
				auth = (String) value;
			}
		}
	}
}
