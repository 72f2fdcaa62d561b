/*
 * Fetches three JSON endpoints with blocking GET requests and returns each body as a UTF-8 string.
 * Each call can block for up to the timeouts, so it has to run off the main thread. Any answer
 * other than 200, and any network failure, reaches the caller as an IOException.
 */
package hs.app.gomanila.server;

import hs.app.gomanila.GVar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the GoManila server's JSON answers; the base URL comes from GVar.server().
 */
public class ServerConnect {

	public String getCamera() throws IOException {
		return get("api/camera");
	}

	public String getAnnouncement() throws IOException {
		return get("api/announcement");
	}

	public String getAdvertisement() throws IOException {
		return get("api/advertisement");
	}

	private String get(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(GVar.server() + path).openConnection();
		// The limits are 10 seconds to connect and 10 seconds for each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// getResponseCode sends the request. A 404, for example when the server has no data
			// for the path, becomes an IOException naming the path.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1, so the body can be any length.
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			// Runs on success and failure alike, so the connection is always released.
			conn.disconnect();
		}
	}
}
