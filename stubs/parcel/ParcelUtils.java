// Stand-in for the Play services client library's SafeParcelReader.
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {
    public static int validateObjectHeader(Parcel parcel) { return 0; }
    public static String createString(Parcel parcel, int header) { return null; }
    public static <T> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) { return null; }
    public static long readLong(Parcel parcel, int header) { return 0L; }
    public static void skipUnknownField(Parcel parcel, int header) {}
    public static void ensureAtEnd(Parcel parcel, int end) {}
}
