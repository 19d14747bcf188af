/*
 * Stand-in (stubs/): the base connection monitor of an XML-RPC client edition that can't be had.
 * Its default send is a plain HTTP POST of the request.
 */
package org.apache.xmlrpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public abstract class AbstractConnectionMonitor implements ConnectionMonitor {

	private URL url;

	protected AbstractConnectionMonitor() {
	}

	public void setURL(URL url) {
		this.url = url;
	}

	protected URL getURL() {
		return url;
	}

	public InputStream send(byte[] request, String auth) throws IOException {
		return post(request, auth);
	}

	/** POSTs the request as text/xml to the URL and returns the answer's body. */
	protected InputStream post(byte[] request, String auth) throws IOException {
		URLConnection con = url.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type", "text/xml");
		con.setRequestProperty("Content-Length", Integer.toString(request.length));
		if (auth != null) {
			con.setRequestProperty("Authorization", "Basic " + auth);
		}
		if (con instanceof HttpURLConnection) {
			((HttpURLConnection) con).setRequestMethod("POST");
		}
		OutputStream out = con.getOutputStream();
		out.write(request);
		out.close();
		return con.getInputStream();
	}
}
