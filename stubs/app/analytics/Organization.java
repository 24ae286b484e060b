// Stand-in for the analytics (measurement) library's screen info (not the app's Organization).
package app.analytics;

public class Organization {
    public long id;
    public String name;
    public String className;
}
