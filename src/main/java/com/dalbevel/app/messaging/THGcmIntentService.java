/*
 * Turns each incoming push message into a status-bar notification. onMessageReceived wraps the
 * message bundle in a PushNotification and hands it to sendNotification. sendNotification stores
 * the notification as JSON in shared preferences under "push_notification", then posts a
 * notification whose tap opens StartActivity. The intent built here carries no extras, so the
 * message content is kept only in the stored JSON.
 */
package com.dalbevel.app.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.dalbevel.app.R;
import com.dalbevel.app.activity.StartActivity;
import com.dalbevel.app.model.PushNotification;

public class THGcmIntentService extends GcmListenerService {
    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = "GcmIntentService";
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        PushNotification notification = new PushNotification(data);

        sendNotification("Received: " + data.toString(), notification);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, PushNotification pushNotification) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Gson gson = new Gson();
        String jSonPushNotification = gson.toJson(pushNotification);

        SharedPreferences userDetails = this.getSharedPreferences("com.dalbevel.app", MODE_PRIVATE);
        SharedPreferences.Editor edit = userDetails.edit();
        edit.putString("push_notification", jSonPushNotification);
        // commit writes synchronously, so the JSON is saved before the notification leading to
        // StartActivity is posted.
        edit.commit();

        Intent startActivityIntent = new Intent(this, StartActivity.class);
        // With request code 0 and flags 0, an equal pending intent that already exists is reused
        // rather than a new one being made.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                startActivityIntent, 0);

        // Create the Notification to send
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(pushNotification.getTitle())
                .setContentText(pushNotification.getAlert())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        // A fixed ID of 0 means each new message replaces the previous notification instead of
        // adding another, so only the latest message stays visible until tapped or dismissed.
        mNotificationManager.notify(0, notification);
    }
}
