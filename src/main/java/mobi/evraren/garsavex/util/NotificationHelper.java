package mobi.evraren.garsavex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.garsavex.sdk.internal.FlowSession;
import com.garsavex.sdk.internal.data.FeatureFlags;

import java.util.concurrent.atomic.AtomicInteger;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.views.upload.UploadActivity;

/**
 * Helper class for building notifications.
 */
public class NotificationHelper {

    /**
     * incrementAndGet makes the first request code 2. Each call gets a fresh request code, so
     * FLAG_UPDATE_CURRENT cannot fold two upload PendingIntents with different extras into one.
     */
    private static final AtomicInteger requestCodeCounter = new AtomicInteger(1);

    public static Notification buildUploadNotification(Context context, SessionArguments sessionArgs, FeatureFlags featureFlags, FlowSession session) {
        Intent intent = UploadActivity.createIntent(context, sessionArgs, featureFlags, session);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nextRequestCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, createChannelId(context))
                        .setContentText(context.getString(R.string.vrff_upload_progress_title))
                        .setSmallIcon(R.drawable.vrff_ic_garsavex)
                        .setContentIntent(pendingIntent)
                        .setColor(ContextCompat.getColor(context, R.color.vrffLightBlue))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Content title is only set below Android N
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentTitle(context.getString(R.string.vrff_app_name));
        }

        return builder.build();
    }

    private static String createChannelId(Context context) {
        // The same string serves as both the channel id and its user-visible name.
        String channelId = context.getString(R.string.vrff_notification_channel_id_background_services);
        // Channels exist only from O onward. Creating an existing channel again does not reset an
        // importance the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setPriority(PRIORITY_HIGH) only takes effect below O; from O on the channel's
            // importance sets it, so the channel gets the matching IMPORTANCE_HIGH.
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        return channelId;
    }

    private static int nextRequestCode() {
        return requestCodeCounter.incrementAndGet();
    }
}
