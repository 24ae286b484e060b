/*
 * Resolves a failed connection for a ConnectionOwner, taking one path based on the
 * ConnectionResult held by the ControlPoint. A result with a resolution starts GoogleApiActivity
 * with its PendingIntent. An error code that the availability helper calls resolvable gets that
 * helper's error dialog. Error code 18 gets an indeterminate progress dialog that
 * DialogDismissTask closes once the update receiver fires. Anything else is reported back to the
 * owner.
 */
package api.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.GoogleApiActivity;

import base.ErrorStrings;
import common.AvailabilityHelper;
import common.ConnectionResult;

public final class ErrorResolutionTask implements Runnable {
    public final ConnectionOwner owner;
    public final ControlPoint connectionResult;

    @Override
    public final void run() {
        // If the owner's resolving flag has been cleared by the time the task runs, no activity,
        // dialog or report follows.
        if (!owner.resolving) {
            return;
        }
        ConnectionResult result = connectionResult.result;
        if (result.hasResolution()) {
            ActivityHost host = owner.host;
            Activity activity = host.getActivity();
            PendingIntent pendingIntent = result.resolution;
            // The ControlPoint's errorCode field is sent to the activity as the failing client id,
            // not as the result's own error code.
            int failingClientId = connectionResult.errorCode;
            int i = GoogleApiActivity.c_3;
            Intent intent = new Intent(activity, GoogleApiActivity.class);
            intent.putExtra("pending_intent", pendingIntent);
            intent.putExtra("failing_client_id", failingClientId);
            intent.putExtra("notify_manager", false);
            // The activity is started through the host with request code 1, with notify_manager
            // set to false.
            host.startActivityForResult(intent, 1);
            return;
        }

        if (owner.availability.isResolvable(result.errorCode)) {

            ConnectionOwner owner = this.owner;
            AvailabilityHelper availability = owner.availability;
            Activity activity = owner.host.getActivity();
            ConnectionOwner owner2 = this.owner;

            availability.showErrorDialog(activity, owner2.host, result.errorCode, owner2);

        } else if (result.errorCode == 18) {

            ConnectionOwner owner = this.owner;
            AvailabilityHelper availability = owner.availability;
            Activity activity = owner.host.getActivity();
            ConnectionOwner owner2 = this.owner;

            // Builds a dialog around a large indeterminate spinner; visibility 0 is View.VISIBLE.
            ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(progressBar);
            builder.setMessage(ErrorStrings.getErrorMessage(activity, 18));
            builder.setPositiveButton("", null);
            AlertDialog create = builder.create();

            // Shown under the tag GooglePlayServicesUpdatingDialog with the owner attached. The
            // same dialog instance is then handed to DialogDismissTask so that exactly this one
            // can be dismissed later.
            AvailabilityHelper.showDialogFragment(activity, create, "GooglePlayServicesUpdatingDialog", owner2);
            ConnectionOwner owner4 = this.owner;
            AvailabilityHelper availability2 = owner4.availability;
            Context applicationContext = owner4.host.getActivity().getApplicationContext();
            DialogDismissTask dialogDismissTask = new DialogDismissTask(
                    this,
                    create
            );

            availability2.getClass();
            // Registered on the application context rather than the activity. When the receiver
            // fires, DialogDismissTask clears the owner's dialog reference and resolution state.
            AvailabilityHelper.registerUpdateReceiver(applicationContext, dialogDismissTask);

        } else {
            // Neither resolvable nor code 18: the owner gets the result and the ControlPoint's
            // errorCode to report.
            owner.reportError(result, connectionResult.errorCode);
        }
    }

    public ErrorResolutionTask(ConnectionOwner owner, ControlPoint connectionResult) {
        this.owner = owner;
        this.connectionResult = connectionResult;
    }
}
