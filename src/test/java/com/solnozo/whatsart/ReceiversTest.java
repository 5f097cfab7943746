/*
 * Sends a broadcast to AlarmReciever and to ReminderReciever and checks the notification each one
 * posts under id 1. The tests check its title and text, and that tapping it opens MainActivity
 * with the ".laucher" extra. They also check the "OK" flag each receiver writes, which is what
 * stops the alarm from being scheduled again.
 */
package com.solnozo.whatsart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private Notification broadcast(Class<?> reciever) {
        app.sendBroadcast(new Intent(app, reciever));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both receivers post under notification id 1, so each test reads that id.
        return shadowOf(manager).getNotification(1);
    }

    private void assertOpensMainActivity(Notification notification, String laucher) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // getSavedIntents returns every intent in the content PendingIntent, and the last one is
        // the activity that appears on top.
        Intent opened = intents[intents.length - 1];
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(laucher, opened.getStringExtra(app.getPackageName() + ".laucher"));
    }

    private String preference(String key) {
        return app.getSharedPreferences(AlarmReciever.preference_file_key, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void seasonalAlarmNotifiesAndRecordsThatItRan() {
        Notification notification = broadcast(AlarmReciever.class);
        // The seasonal title also serves as the ".laucher" value, which MainActivity sends as the
        // analytics event label.
        String title = app.getString(MyApplication.texto1);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(MyApplication.texto2), notification.extras.getString(Notification.EXTRA_TEXT));
        assertOpensMainActivity(notification, title);
        assertEquals("OK", preference("alarma" + MyApplication.alarmid));
    }

    @Test
    public void reminderNotifiesAndRecordsThatItRan() {
        Notification notification = broadcast(ReminderReciever.class);
        assertEquals(app.getString(R.string.remindernotif1), notification.extras.getString(Notification.EXTRA_TITLE));
        assertOpensMainActivity(notification, "Reminder");
        // The reminder writes its flag under the fixed key "alarma_sanval" rather than one keyed
        // by alarmid.
        assertEquals("OK", preference("alarma_sanval"));
    }
}
