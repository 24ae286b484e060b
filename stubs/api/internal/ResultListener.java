// Stand-in for the Play services client library's connection result listener.
package api.internal;

public interface ResultListener {
}
