/*
 * Turns each incoming Firebase message into a system notification, but only when the stored flag
 * Constant.isNoficationShow is true. The notification text comes from the "title" and "message"
 * fields of the data payload. Tapping the notification opens HomeActivity with its parent stack. A
 * second flag decides whether sound is added. Any failure is caught and printed, and then no
 * notification is shown.
 */
package com.gallerix.honestapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.gallerix.honestapp.Constants.Constant;
import com.gallerix.honestapp.HomeActivity;
import com.gallerix.honestapp.R;
import com.gallerix.honestapp.Util.Utility;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            if (Utility.getNotificationBoolean(getApplicationContext(), Constant.isNoficationShow)) {
                Log.d("MyFirebaseMessaging", "Message coming");
                // getString throws JSONException if "title" or "message" is absent from the data
                // map, which skips the notification and ends in the catch.
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                Log.d("MyFirebaseMessaging", jsonObject.toString());

                Intent resultIntent = new Intent(this, HomeActivity.class);

                // This timestamp is reused as the notification id when the notification is posted.
                long when = System.currentTimeMillis();

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                stackBuilder.addParentStack(HomeActivity.class);

                stackBuilder.addNextIntent(resultIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent, which is updated in place rather than duplicated.
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );


                Notification notification = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(Color.parseColor("#c01414"))
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent)
                        .setContentTitle(jsonObject.getString("title"))
                        .setContentText(jsonObject.getString("message"))
                        .build();

                // Defaults are OR'd in after build(), so lights and vibration are always set and
                // sound is added only when the sound flag is true.
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.defaults |= Notification.DEFAULT_VIBRATE;

                if (Utility.getNotificationBoolean(getApplicationContext(), Constant.isNoficationSound)) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }

                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                notification.priority = Notification.PRIORITY_MAX;
                // The cast keeps only the low 32 bits of the millisecond time, so two messages in
                // the same millisecond get the same id and the second replaces the first.
                notificationManager.notify((int) when, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
