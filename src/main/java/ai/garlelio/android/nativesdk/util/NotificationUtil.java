/*
 * Makes sure the notification channel exists, then posts one auto-cancelling notification per call
 * whose tap starts ChatActivity with no extras.
 */
package ai.garlelio.android.nativesdk.util;

import ai.garlelio.android.nativesdk.R;
import ai.garlelio.android.nativesdk.activities.ChatActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notifications of bot messages received by push; a tap opens the chat, which loads the
 * stored bot config and messages.
 */

public class NotificationUtil {

    private static final String CHANNEL_ID = "garlelio_bot_messages";

    public static void sendBotMessageNotification(Context context, String title, String body) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on first use and only looked up on later calls.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Bot messages", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // No BOT_CONFIG extra: the chat falls back to the stored config.
        Intent intent = new Intent(context, ChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, and since the intent has no extras each tap opens the chat the same way.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // Truncating the clock to int gives each post its own id, so notifications stack instead
        // of replacing each other; two posts in the same millisecond share an id and the later
        // replaces the earlier.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }
}
