// Stand-in for the Play services client library's failed-connection record (not the app's ControlPoint).
package api.internal;

import common.ConnectionResult;

public class ControlPoint {
    public ConnectionResult result;
    public int errorCode;
}
