/*
 * Fluent builder around NotificationCompat.Builder. The constructor presets the timestamp,
 * auto-cancel and the default sound, vibration and lights. The setters fill in the title, text,
 * icon, id and the activity to open, and show builds and posts the notification. Every setter
 * returns this, so calls can be chained before a single show call. The id stays 0 unless
 * setNotificationId is called, and posting again with the same id replaces the earlier
 * notification.
 */
package com.lannezo.robot.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.lang.reflect.Method;

public class NotificationHelper {
    private final NotificationCompat.Builder builder;

    private final Context context;

    private int notificationId;

    public NotificationHelper(Context context){
        this.context = context;
        this.builder = new NotificationCompat.Builder(context);

        builder.setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
    }

    private PendingIntent buildContentIntent(Class clazz) {
        Intent intent = new Intent(context, clazz);
        // The PendingIntent can fire from outside any activity, so the started activity needs its
        // own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With the fixed request code 1 and FLAG_UPDATE_CURRENT, a second call for the same
        // activity updates the existing PendingIntent instead of creating another.
        return PendingIntent.getActivity(context, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public NotificationHelper enableShowWhen() {
        builder.setShowWhen(true)
                .setWhen(System.currentTimeMillis());

        return this;
    }

    public NotificationHelper setNotificationId(int id) {
        notificationId = id;

        return this;
    }

    public NotificationHelper setContentActivity(Class clazz) {
        builder.setContentIntent(buildContentIntent(clazz));

        return this;
    }

    public NotificationHelper setTitle(String title) {
        builder.setContentTitle(title);

        return this;
    }

    public NotificationHelper setSmallIcon(int iconRes) {
        builder.setSmallIcon(iconRes);

        return this;
    }

    public NotificationHelper setContent(String content) {
        builder.setContentText(content);

        return this;
    }

    public void show(int messageCount) {
        Notification notification = builder.build();
        try {
            // The message count is set by reflection on a field named extraNotification. Where the
            // notification class has no such field or method, the exception is printed and the
            // notification is still posted without a count.
            Object extraNotification = notification.getClass()
                    .getDeclaredField("extraNotification")
                    .get(notification);
            Class extraClass = extraNotification.getClass();
            Method method = extraClass.getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, messageCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
    }
}
