/*
 * Posts a fixed reminder notification when its broadcast arrives and records in the shared
 * preferences file that it ran. It builds the notification from two reminder strings and makes a
 * tap open MainActivity on a back stack with the extra value "Reminder". It then posts the
 * notification under id 1 and stores "OK" under "alarma_sanval".
 */
package com.solnozo.whatsart;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

public class ReminderReciever extends BroadcastReceiver {

    public static String preference_file_key = "com.solnozo.whatsart.PREFERENCES";
    Context context;
    SharedPreferences sharedPref;
    @Override
    public void onReceive(Context pContext, Intent intent) {

        Log.d("State", "Reminder run");
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(pContext)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(pContext.getString(R.string.remindernotif1))
                        .setContentText(pContext.getString(R.string.remindernotif2))
                        .setAutoCancel(true)
                        .setVibrate(new long[] { 0, 200, 0 })
                        .setLights(Color.RED, 3000, 3000)
                        .setSound(sound);

        Intent mIntent = new Intent(pContext, MainActivity.class);
        // The value "Reminder", stored under the package name plus ".laucher", lets MainActivity
        // tell this launch apart from AlarmReciever's, which stores its title under the same key.
        mIntent.putExtra(pContext.getPackageName()+".laucher", "Reminder");
        int requestCode = 0;
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(pContext);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(mIntent);
        // The request code and target match AlarmReciever's pending intent, so with
        // FLAG_UPDATE_CURRENT the extras of an existing one are replaced.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is shared with AlarmReciever, so this replaces a seasonal notification that is
        // still showing.
        mNotificationManager.notify(1, mBuilder.build());

        sharedPref = pContext.getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("alarma_sanval", "OK");
        // commit writes synchronously, so the flag is on disk before the receiver returns.
        editor.commit();

    }
}
