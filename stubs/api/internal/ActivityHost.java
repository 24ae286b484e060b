// Stand-in for the Play services client library's lifecycle fragment host.
package api.internal;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {
    Activity getActivity();
    void startActivityForResult(Intent intent, int requestCode);
}
