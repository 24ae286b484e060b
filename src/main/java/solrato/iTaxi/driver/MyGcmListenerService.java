/*
 * Firebase messaging service that turns each incoming data message into a system notification.
 * onMessageReceived reads the fields from the data map and passes title, notifcomment and command
 * to showNotification, and any exception there is only logged. showNotification fetches the
 * NotificationManager once and caches it, creates the channel on Android O and later when it is
 * missing, and picks the activity to open from the command value. It then posts the notification
 * under a fixed id, so each new message replaces the previous one.
 */
package solrato.iTaxi.driver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import solrato.iTaxi.taxi068.R;

import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

public class MyGcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "iTaxi_Gcm";
    /**
     * The channel name, id and description take effect only when the channel is first created on
     * Android O and later.
     */
    public String channerlName = "iSolrato_channel";
    public String channelId = "iSolrato_channel_1";
    public String channelDescription = "My Background Service";
    /**
     * manager is cached after the first showNotification call, while builder and pending_intent
     * are rebuilt on every call.
     */
    public NotificationManager manager;
    public NotificationCompat.Builder builder;
    public PendingIntent pending_intent = null;

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessageEvent) {
        String title = "";
        String message = "";
        String typeMessage = "";
        String id = "";
        String comment = "";

        try {
            // Each value comes from the message's data payload, and a key that is absent gives
            // null.
            message = (String) remoteMessageEvent.getData().get("message");
            title = (String) remoteMessageEvent.getData().get("title");
            typeMessage = (String) remoteMessageEvent.getData().get("command"); //refine or refuse or worked
            id = (String) remoteMessageEvent.getData().get("id");
            comment = (String) remoteMessageEvent.getData().get("notifcomment");
            showNotification(title, comment, typeMessage);
        } catch (Exception e) {
            Log.d(TAG, "OnRecive err: " + e);
        }
    }

    public void showNotification(String title, String notifcomment, String typeMsg) {

        Log.d(TAG, " ONCREATE");
        // Because this id is fixed, every notify call replaces the notification posted for the
        // previous message instead of adding another.
        int NOTIFICATION_ID = 6468;
        Uri sound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (manager == null) {
            manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Android O need define notification channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Check is channel already exists
            if (manager.getNotificationChannel(channelId) == null) {
                // The channel is created only when the lookup returns null, so later messages
                // reuse the existing one.
                NotificationChannel channel = new NotificationChannel(channelId,
                        channerlName,
                        //level of importance
                        NotificationManager.IMPORTANCE_DEFAULT);
                //Configure for channel
                channel.setDescription(channelDescription);
                channel.setShowBadge(true);
                //Final create channel
                manager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            //If user taps the notification, open the activity matching the message type
            Intent intent;
            // refine, worked and refuse all open FormMainActivate, while any other command,
            // including null, opens MainActivity; the command travels along as the TypeMessage
            // extra.
            if ("refine".equals(typeMsg) || "worked".equals(typeMsg)) {
                intent = new Intent(this, FormMainActivate.class);
            } else if ("refuse".equals(typeMsg)) {
                intent = new Intent(this, FormMainActivate.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            intent.putExtra("TypeMessage", typeMsg);
            // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target
            // activity to the top of the task instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT with request code 0 keeps one pending intent per target and
            // makes it carry the latest TypeMessage extra.
            pending_intent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // pre Android O not need a build notification channel
            builder = new NotificationCompat.Builder(this, null);
            //If user taps the notification, open the activity matching the message type
            Intent intent;
            if ("refine".equals(typeMsg) || "worked".equals(typeMsg)) {
                intent = new Intent(this, FormMainActivate.class);
            } else if ("refuse".equals(typeMsg)) {
                intent = new Intent(this, FormMainActivate.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            intent.putExtra("TypeMessage", typeMsg);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // No flags are passed here, so an existing matching pending intent is returned with
            // its earlier extras.
            pending_intent = PendingIntent.getActivity(this, 0, intent, 0);
        }

        builder.setTicker("" + System.currentTimeMillis());
        // Beep, LED lights turn on, and vibration
        builder.setDefaults(Notification.DEFAULT_ALL);
        //Closed notification by click
        builder.setAutoCancel(true);
        //Sounds
        builder.setSound(sound);
        builder.setContentTitle(title);
        // Priority and defaults govern alerting before Android O; from O on, the channel
        // importance decides it.
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentText(notifcomment);
        // Visible notify for all
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.drawable.ic_launcher);
        //Pending for show notification
        builder.setContentIntent(pending_intent);
        // Keep the notification as an ongoing event
        builder.setOngoing(true);


        //Create and call notification by notification manager
        Notification notification = builder.build();
        manager.notify(NOTIFICATION_ID, notification);
    }


}
