// Stand-in for the analytics (measurement) library's stored app record.
package app.analytics;

public class AppMetadata {
    public ContextProvider host;
    public String installerPackage;
    public long gmpVersion;
    public long devCertHash;
    public boolean measurementEnabled;
    public String firebaseInstanceId;
    public long dynamiteVersion;
    public boolean adIdCollectionEnabled;
    public boolean ssaidCollectionEnabled;
    public String getAppId() { return null; }
    public String getVersionName() { return null; }
    public long getVersionCode() { return 0L; }
}
