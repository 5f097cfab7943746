/*
 * Shows the message names from the nombres array as a list, and tapping row N starts
 * MessageActivity with the N-th entries of nombres, textos and imagenes plus N itself, all under
 * extra keys prefixed with the package name. A start that carries the ".laucher" extra first sends
 * an analytics event labelled with that extra's value. onCreate ends by scheduling a one-shot
 * RTC_WAKEUP broadcast to AlarmReciever at MyApplication.notifTime. The alarm is skipped when the
 * preference for the current alarmid already holds "OK" or when MyApplication.maxTime has passed.
 */
package com.solnozo.whatsart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists the messages and opens the chosen one in MessageActivity; on start it sets the seasonal
 * alarm that MyApplication worked out.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * This must name the same preference file that AlarmReciever writes its "alarma" flags to, or
     * setAlarm would never see them.
     */
    public static String preference_file_key = "com.solnozo.whatsart.PREFERENCES";
    SharedPreferences sharedPref;
    public String PACKAGE_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PACKAGE_NAME = getApplicationContext().getPackageName();
        // setAlarm reads this field, so it has to be assigned before the setAlarm call at the end
        // of onCreate.
        sharedPref = getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);

        // The notifications open this activity with the ".laucher" extra.
        String launcher = getIntent().getStringExtra(PACKAGE_NAME+".laucher");
        // A start from the launcher icon carries no such extra, so only starts from a notification
        // are tracked.
        if (launcher != null) {
            Tracker mTracker = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Notification")
                    .setAction("Open")
                    .setLabel(launcher)
                    .build());
        }

        // All three arrays are indexed by the same list position, so they must keep the same
        // length and order.
        final String[] nombres = getResources().getStringArray(R.array.nombres);
        final String[] textos = getResources().getStringArray(R.array.textos);
        final TypedArray imagenes = getResources().obtainTypedArray(R.array.imagenes);

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nombres));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                Intent intent = new Intent(MainActivity.this, MessageActivity.class);
                // For example, tapping the second row gives position 1, so id is 1 and the extras
                // carry nombres[1], textos[1] and the resource id of imagenes entry 1.
                intent.putExtra(PACKAGE_NAME+".id", position);
                intent.putExtra(PACKAGE_NAME+".text", textos[position]);
                intent.putExtra(PACKAGE_NAME+".nombre", nombres[position]);
                // If the imagenes entry is not a resource reference, getResourceId returns the
                // default 0.
                intent.putExtra(PACKAGE_NAME+".imagen", imagenes.getResourceId(position, 0));
                startActivity(intent);
            }
        });

        // This runs on every onCreate. Because request code 0 and FLAG_UPDATE_CURRENT reuse one
        // PendingIntent, each later set replaces the pending alarm instead of adding another one.
        setAlarm();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void setAlarm(){
        // AlarmReciever writes "alarma"+alarmid = "OK" once this season's alarm has run.
        if ("OK".equals(sharedPref.getString("alarma"+String.valueOf(MyApplication.alarmid), ""))) {
            return;
        }
        try {
            // The pattern must match the notifTime and maxTime strings, for example "25.12.2999,
            // 00:01". It parses them in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
            // maxTime closes the window, while notifTime only opens it. An app opened at noon on
            // 25.12, with notifTime at 00:01 that day and maxTime at 23:59 on 26.12, gets an alarm
            // in the past, which AlarmManager fires at once.
            if (format.parse(MyApplication.maxTime).before(new Date())) {
                return;
            }
            Intent mIntent = new Intent(this, AlarmReciever.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, format.parse(MyApplication.notifTime).getTime(), pendingIntent);
            Log.d("State", "Alarm set: "+MyApplication.notifTime);
        } catch (ParseException e) {
            // If either string fails to parse, no alarm is set, and the failure is only logged.
            Log.d("State", "Alarm not set: "+e.getMessage());
        }
    }
}
