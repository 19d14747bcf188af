/*
 * Stand-in (stubs/): the connection-monitor interface of an XML-RPC client edition that can't be
 * had; xmlrpc 2.0.1 has no such type. Written from its callers in the client.
 */
package org.apache.xmlrpc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Pluggable transport: sends one XML-RPC request body to the endpoint and returns the answer's
 * body. auth is the Basic-auth token, or null. Never returns null.
 */
public interface ConnectionMonitor {

	InputStream send(byte[] request, String auth) throws IOException;

	void setURL(URL url);
}
