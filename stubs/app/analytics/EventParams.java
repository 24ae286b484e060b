// Stand-in for the analytics (measurement) library's event parameters parcel.
package app.analytics;

import android.os.Bundle;
import android.os.Parcelable;

public class EventParams {
    public static Parcelable.Creator<EventParams> CREATOR;
    public Bundle values;
}
