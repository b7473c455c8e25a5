/*
 * Opens a connection, sends the request by reading the status, and follows 301/302 Location
 * headers recursively. The final connection is returned open, so the caller reads it and
 * disconnects it.
 */
package kr.co.norlanex.elbevik.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPConnection {
	public static HttpURLConnection getHttpConnection(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		int resCode = conn.getResponseCode();
		if (resCode == HttpURLConnection.HTTP_MOVED_TEMP || resCode == HttpURLConnection.HTTP_MOVED_PERM) {
			String redirectedUrl = conn.getHeaderField("Location");
			URL url1 = new URL(redirectedUrl);
			conn = getHttpConnection(url1);
		}
		return conn;
	}
}
