// Stand-in for the analytics (measurement) library's config settings (not the app's zone history).
package app.analytics;

import internal.Setting;

public class HistoryZone {
    public static final Setting LONG_SETTING = new Setting();
    public static final Setting INT_SETTING = new Setting();
    public static final Setting DOUBLE_SETTING = new Setting();
    public static final Setting STRING_SETTING = new Setting();
    public static final Setting BOOLEAN_SETTING = new Setting();
}
