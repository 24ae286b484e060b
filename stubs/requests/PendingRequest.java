// Stand-in for a queued API call of the Play services client library.
package requests;

public class PendingRequest extends com.google.android.gms.common.api.internal.a_2 {
}
