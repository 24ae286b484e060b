// Stand-in for the Play services client library's service connection tracker (another renaming).
package tracking;

public class ServiceTracker {
    public static ServiceTracker getInstance() { return new ServiceTracker(); }
}
