/*
 * Profile record with full name, city and about text, plus an avatar bitmap starting null.
 */
package app.orders;

import android.graphics.Bitmap;

public final class ProfileData {
    public String fullName = "", city = "", about = "";
    public Bitmap avatar = null;
}
