/*
 * Turns each incoming data message into a system notification whose tap target depends on the
 * message's "type": "like" and "comment" open SinglePhotoActivity for the post, "follow" opens
 * ProfileActivity for the user, and anything else opens SplashScreenActivity. It also posts a
 * NotifyEvent on the default EventBus for every data message. Messages carrying no data map
 * produce neither.
 */
package com.app.kolloki.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.app.kolloki.EventBus.NotifyEvent;
import com.app.kolloki.R;
import com.app.kolloki.activities.ProfileActivity;
import com.app.kolloki.activities.SinglePhotoActivity;
import com.app.kolloki.activities.SplashScreenActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages with an empty data map are ignored entirely, even if they carry a notification
        // payload.
        if (remoteMessage.getData().size() > 0) {

            // Concatenation turns a missing key into the text "null", which matches no branch
            // below and so keeps the splash-screen intent.
            String type = "" + remoteMessage.getData().get("type");
            String feedId = remoteMessage.getData().get("your_custom_data_key");
            Intent intent = new Intent(MyFirebaseMessagingService.this, SplashScreenActivity.class);

            EventBus.getDefault().post(new NotifyEvent(true));
            if(type.equalsIgnoreCase("like"))
            {
                intent = new Intent(MyFirebaseMessagingService.this, SinglePhotoActivity.class);
                // The same data key carries a post id here and a user id in the follow branch; a
                // missing value becomes the text "null".
                intent.putExtra("postId",""+feedId);
                intent.putExtra("pinType", 3);
                intent.putExtra("myProfile", true);
            }
            else if(type.equalsIgnoreCase("comment"))
            {
                intent = new Intent(MyFirebaseMessagingService.this, SinglePhotoActivity.class);
                intent.putExtra("postId",""+feedId);
                intent.putExtra("pinType", 3);
                intent.putExtra("myProfile", true);
            }
            else if(type.equalsIgnoreCase("follow"))
            {
                intent = new Intent(MyFirebaseMessagingService.this, ProfileActivity.class);
                intent.putExtra("userProfile", true);
                intent.putExtra("userId",""+feedId);
            }

            // The body comes from the notification payload only; with a data-only message the text
            // is null and the notification shows just the app name.
            String message = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT means a pending intent matching an earlier
            // one gets its extras replaced by this message's, and FLAG_ONE_SHOT lets it fire once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(getApplicationContext().getString(R.string.app_name))
                            .setContentText(message)
                            .setVibrate(new long[]{1000, 1000})
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) //set sound by default
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.kolloki); //icon for Android 5.0 and above
                mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));  //set the color
            } else {
                mBuilder.setSmallIcon(R.drawable.kolloki1); //Default notification icon
            }


            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // The fixed id 0 makes each new notification replace the previous one rather than
            // stack.
            notificationManager.notify(0, mBuilder.build());
        }
    }
}
