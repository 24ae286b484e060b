/*
 * Caches one string preference stored under the fixed key "app_instance_id" in the storage's
 * SharedPreferences, skipping writes when the new value equals the cached one.
 */
package app.analytics;

import android.content.SharedPreferences;

import common.Utils;

public final class StringPreference {
    public final String key;
    public boolean loaded;
    public final AppStorage storage;
    public String cachedValue;

    // Writes to the preferences only when the value differs from the cached one
    public final void set(String value) {
        if (Values.equal(value, this.cachedValue)) {
            return;
        }
        SharedPreferences.Editor editor = this.storage.getPreferences().edit();
        editor.putString(this.key, value);
        // apply commits asynchronously, so the cached value is updated without waiting for the
        // disk write.
        editor.apply();
        this.cachedValue = value;
    }

    public StringPreference(AppStorage service) {
        this.storage = service;
        Utils.checkNotEmpty("app_instance_id");
        this.key = "app_instance_id";
    }
}
