// Stand-in for the Play services client library's per-client availability cache.
package client;

import android.content.Context;
import api.Api;
import common.AvailabilityBase;

public class ApiAvailabilityChecker {
    public ApiAvailabilityChecker(AvailabilityBase availability) {}
    public int getAvailability(Context context, Api.ApiKey client) { return 0; }
}
