// Stand-in for the analytics (measurement) library's config keys.
package app.analytics;

import internal.Setting;

public class ConfigKeys {
    public static final Setting STORE_RESET_TIME = new Setting();
}
