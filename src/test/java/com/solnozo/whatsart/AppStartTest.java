/*
 * Runs the app in Robolectric through the package's launcher intent. The tests check the message
 * list, the extras a tapped row hands to MessageActivity, and when the seasonal AlarmReciever
 * alarm is or is not scheduled. They also cover the analytics event for notification starts,
 * tracker caching, and how MyApplication and AlarmReciever pick the season from the static year.
 * The tests set MyApplication's static notifTime, maxTime, alarmid and year themselves, because
 * MainActivity and the season code read those statics directly.
 */
package com.solnozo.whatsart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * The class comes from the intent's component, so the tests follow whatever activity the
     * manifest marks as the launcher. asSubclass fails if that activity is not a MainActivity.
     * setup() drives the activity through create, start and resume, so setAlarm has already run
     * when this returns.
     */
    private MainActivity launch(Intent intent) throws Exception {
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return (MainActivity) Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), intent).setup().get();
    }

    private Intent launcherIntent() {
        // This needs a launcher activity declared for the package. Without one, the intent is null
        // and launch fails on getComponent.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void launcherListsMessagesOpensOneAndSetsTheSeasonalAlarm() throws Exception {
        // Dates in 2999 keep the window open whenever the test runs, so the alarm is always
        // scheduled here.
        MyApplication.notifTime = "25.12.2999, 00:01";
        MyApplication.maxTime = "26.12.2999, 23:59";
        MainActivity main = launch(launcherIntent());

        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Amistad", list.getAdapter().getItem(1));
        // This clicks position 1 with row id 1 and no row view, which is enough for MainActivity's
        // listener because it uses only the position.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(app.getPackageName() + ".id", -1));
        assertEquals("Amistad", started.getStringExtra(app.getPackageName() + ".nombre"));
        assertEquals(app.getResources().getStringArray(R.array.textos)[1],
                started.getStringExtra(app.getPackageName() + ".text"));
        assertEquals(R.drawable.mensaje_amistad, started.getIntExtra(app.getPackageName() + ".imagen", 0));

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The expected time is parsed with the same pattern and default time zone that
        // MainActivity uses, so the two millisecond values can match exactly.
        long at = new SimpleDateFormat("dd.MM.yyyy, HH:mm").parse(MyApplication.notifTime).getTime();
        assertEquals(at, alarm.triggerAtTime);
        assertEquals(AlarmReciever.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmIsNotSetOnceItHasRunOrItsWindowHasPassed() throws Exception {
        MyApplication.notifTime = "25.12.2999, 00:01";
        MyApplication.maxTime = "26.12.2999, 23:59";
        // Marking the current alarmid as "OK" makes setAlarm return before it looks at any date.
        app.getSharedPreferences(AlarmReciever.preference_file_key, Context.MODE_PRIVATE).edit()
                .putString("alarma" + MyApplication.alarmid, "OK").commit();
        launch(launcherIntent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNull(alarms.getNextScheduledAlarm());

        // With alarmid -1, no "OK" flag from the earlier step matches. That leaves the year-2000
        // maxTime as the only reason no alarm is set.
        MyApplication.alarmid = -1;
        MyApplication.notifTime = "25.12.2000, 00:01";
        MyApplication.maxTime = "26.12.2000, 23:59";
        launch(launcherIntent());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void notificationExtraIsTracked() throws Exception {
        // The key keeps the ".laucher" spelling because MainActivity looks up exactly that key.
        Intent intent = launcherIntent().putExtra(app.getPackageName() + ".laucher", "Reminder");
        launch(intent);
        Tracker tracker = app.getTracker(MyApplication.TrackerName.APP_TRACKER);
        // The launch sends only this one event, so the first recorded hit carries its label.
        assertEquals("Reminder", tracker.getHits().get(0).get("label"));
    }

    @Test
    public void trackersAreBuiltOncePerName() {
        Tracker appTracker = app.getTracker(MyApplication.TrackerName.APP_TRACKER);
        assertNotNull(appTracker);
        // Asking twice for the same tracker name returns the same instance, while another name
        // gets a different one.
        assertSame(appTracker, app.getTracker(MyApplication.TrackerName.APP_TRACKER));
        assertNotSame(appTracker, app.getTracker(MyApplication.TrackerName.GLOBAL_TRACKER));
    }

    @Test
    public void seasonFollowsTheLastCutOffPassed() {
        // The expected season strings are built from the current year, so the test stays valid in
        // any year.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        try {
            // Every cut-off of last year has passed: the New Year message, in the next year.
            MyApplication.year = thisYear - 1;
            // date_state returns the state number and also fills texto1, notifTime, maxTime and
            // alarmid as side effects.
            assertEquals(1, MyApplication.date_state());
            assertEquals(R.string.anonuevo1, MyApplication.texto1);
            assertEquals("01.01." + thisYear + ", 01:01", MyApplication.notifTime);
            assertEquals("02.01." + thisYear + ", 23:59", MyApplication.maxTime);
            assertEquals(thisYear - 1, MyApplication.alarmid);

            // None of next year's has passed: the default window.
            MyApplication.year = thisYear + 1;
            assertEquals(0, MyApplication.date_state());
            assertEquals("25.12." + (thisYear + 1) + ", 00:01", MyApplication.notifTime);
            assertEquals(0, MyApplication.alarmid);

            // AlarmReciever keeps its own static year and an instance date_state method that sets
            // fields, which is why it is checked separately from MyApplication.
            AlarmReciever reciever = new AlarmReciever();
            AlarmReciever.year = thisYear - 1;
            reciever.date_state();
            assertEquals(1, reciever.date_state);
            assertEquals(thisYear - 1, reciever.alarmid);
            AlarmReciever.year = thisYear + 1;
            reciever.date_state();
            assertEquals(0, reciever.date_state);
            assertEquals(R.string.anonuevo2, reciever.texto2);
        } finally {
            // Both years are restored so that later tests see the current season.
            MyApplication.year = thisYear;
            AlarmReciever.year = thisYear;
        }
    }
}
