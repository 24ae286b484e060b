// Stand-in for the analytics (measurement) library's AppMetadata parcel.
package app.analytics;

public class AppMetadata2 {
    public String appId;
    public AppMetadata2(String packageName, String appId, String versionName, long versionCode, String installer, long gmpVersion, long devCertHash, String healthMonitor, boolean measurementEnabled, boolean firstOpen, String instanceId, long dynamiteVersion, long installTime, int appType, boolean adIdEnabled, boolean ssaidEnabled, boolean deferred) {
        this.appId = appId;
    }
}
