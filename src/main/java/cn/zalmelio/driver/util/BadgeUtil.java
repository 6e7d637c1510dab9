/*
 * Shows an unread count as an app badge by posting one notification with a fixed id that carries
 * the count, and clears it by cancelling that id. Posting again with the same id replaces the
 * earlier notification, so the newest count wins. On Android 8 and later the badge-enabled channel
 * is created on every call; recreating an existing channel keeps settings the user has changed.
 */
package cn.zalmelio.driver.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * @desc 应用图标角标：通过带数量的通知显示，数量 <= 0 时取消
 */
public class BadgeUtil {

    private static final String CHANNEL_ID = "badge";
    /**
     * A fixed id makes a new count replace the old notification instead of stacking a second one.
     */
    private static final int NOTIFICATION_ID = 1001;

    public static void setNotificationBadge(int count, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (count <= 0) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The icon is 0 when the app declares none, so a system icon is used, since a notification
        // needs a small icon.
        int icon = context.getApplicationInfo().icon;
        Notification notification = builder
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText("您有" + count + "条未读消息")
                .setNumber(count)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
