// Stand-in for the Play services client library's update broadcast receiver.
package api.internal;

public class DataManager {
    public abstract static class Action {
        public abstract void onTriggered();
    }
}
