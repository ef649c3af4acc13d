/*
 * Builds and posts status-bar notifications that open a given PendingIntent, and supplies a
 * default PendingIntent that brings the app's launcher activity to the front.
 */
package com.jt.heydo.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jt.heydo.FirstActicity;
import com.jt.heydo.R;

/**
 * 消息提示工具类
 *
 */
public class PushNotifyHelper {
    
    public static void notify(Context context, int id, String title,
            String content, PendingIntent pendingIntent) {
        
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_launcher_notify)
                .setTicker(content);
        mNotifyBuilder.setContentIntent(pendingIntent);
        mNotifyBuilder.setWhen(System.currentTimeMillis());
        
        Notification notification = mNotifyBuilder.build();
        // Auto-cancel removes the notification when tapped; sound and vibration use the system
        // defaults.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;


        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification.
        mNotificationManager.notify(id, notification);
    }

    public static PendingIntent getDefaultIntent(Context context) {

        Intent intent= new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, FirstActicity.class);
        // NEW_TASK lets the activity start outside an existing task; RESET_TASK_IF_NEEDED makes
        // the launch behave like tapping the launcher icon.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, updating
        // its extras rather than creating another.
        return PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


    }
}
