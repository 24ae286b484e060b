/*
 * Network utilities: a static reader that drains an HTTP response body, a connectivity check
 * through ConnectivityManager, and a factory for preconfigured HTTP connections.
 */
package app.analytics;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class NetworkHelper extends BaseHelper {
	public NetworkHelper(AppController controller) {
		super(controller);
	}

	public static byte[] readStream(HttpURLConnection connection) throws IOException {
		InputStream is = null;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			is = connection.getInputStream();
			byte[] buffer = new byte[1024];
			while (true) {
				// read returns -1 at end of stream, and a 0 also stops the loop. Until then, data
				// is copied in chunks of up to 1024 bytes.
				int read = is.read(buffer);
				if (read <= 0) break; 
				stream.write(buffer, 0, read);
			}
			return stream.toByteArray();
		}
		finally {
			// The input stream is closed even when reading fails; the connection itself is left to
			// the caller.
			if (is != null) is.close();
		}

	}

	public final boolean isNetworkConnected() {
		ConnectivityManager connectivityManager;
		NetworkInfo activeNetworkInfo;

		checkInitialized();
		boolean bool = false;

		connectivityManager = (ConnectivityManager) getContext().getSystemService("connectivity");
		try {
			activeNetworkInfo  = connectivityManager.getActiveNetworkInfo();
		}
		catch (SecurityException e) {
			activeNetworkInfo = null;
		}
		if (activeNetworkInfo != null) {
			if (activeNetworkInfo.isConnected()) {
				bool = true;
			}
		}
		return bool;

	}

	public static HttpURLConnection openHttpConnection(URL paramURL) throws IOException {
		URLConnection connection = paramURL.openConnection();
		if (!(connection instanceof HttpURLConnection)) {
			throw new IOException("Failed to obtain HTTP connection");
		}

		HttpURLConnection urlConnection = (HttpURLConnection) connection;
		// setDefaultUseCaches changes the default for later URLConnections too, not just this one.
		urlConnection.setDefaultUseCaches(false);
		urlConnection.setConnectTimeout(60000);
		urlConnection.setReadTimeout(61000);
		// Redirects are not followed, so the caller sees a 3xx response itself.
		urlConnection.setInstanceFollowRedirects(false);
		urlConnection.setDoInput(true);

		return urlConnection;
	}

	@Override
	public final boolean isSupported() {
		return false;
	}

}
