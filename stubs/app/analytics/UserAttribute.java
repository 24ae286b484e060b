// Stand-in for the analytics (measurement) library's user attribute parcel.
package app.analytics;

public class UserAttribute {
    public UserAttribute(String name, String origin, long timestamp, Object value) {}
}
