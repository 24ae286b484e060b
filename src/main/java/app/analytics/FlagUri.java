/*
 * Holds one Uri in a final field; TypedFlag passes it on to Flag.
 */
package app.analytics;

import android.net.Uri;

public final class FlagUri {
	public final Uri uri;

	public FlagUri(Uri uri) {
		this.uri = uri;
	}
}
