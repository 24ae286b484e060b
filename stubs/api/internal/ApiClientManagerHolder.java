// Stand-in for the Play services client library's holder of a result listener.
package api.internal;

public class ApiClientManagerHolder {
    public ResultListener resultListener;
}
