/*
 * Rebuilds an EventData from a Parcel written in a tagged-field layout. validateObjectHeader gives
 * the end position of the object, and the loop reads field headers until dataPosition reaches it.
 * Ids 2 to 5 fill name, params, origin and timestamp, and any other id is skipped. Fields that
 * never appear stay null or 0. newArray supplies typed arrays for the Parcelable machinery.
 */
package app.analytics;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.ParcelUtils;

public final class EventParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel paramParcel) {
        int p = ParcelUtils.validateObjectHeader(paramParcel);
        String name = null;
        EventParams params = null;
        String origin = null;
        long timestamp = 0L;
        while (paramParcel.dataPosition() < p) {
            int readInt = paramParcel.readInt();
            // The low 16 bits of the header select the field. The whole header int is handed to
            // each ParcelUtils reader.
            switch (65535 & readInt) {
                case 2:
                    name = ParcelUtils.createString(paramParcel, readInt);
                    break;
                case 3:
                    params = ParcelUtils.createParcelable(paramParcel, readInt, EventParams.CREATOR);
                    break;
                case 4:
                    origin = ParcelUtils.createString(paramParcel, readInt);
                    break;
                case 5:
                    timestamp = ParcelUtils.readLong(paramParcel, readInt);
                    break;
                default:
                    // Skipping unknown ids lets parcels that carry extra fields still be read.
                    ParcelUtils.skipUnknownField(paramParcel, readInt);
                    break;
            }
        }
        // Runs after the loop, with the end position from the header, to check that reading
        // stopped where the object ends.
        ParcelUtils.ensureAtEnd(paramParcel, p);
        return new EventData(name, params, origin, timestamp);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an EventData array, matching the type that createFromParcel returns.
        return new EventData[i];
    }
}
