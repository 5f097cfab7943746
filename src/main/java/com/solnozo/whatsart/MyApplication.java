/*
 * Application class that sets up multidex, hands out cached analytics trackers, and computes which
 * seasonal notification comes next. onCreate stores the application context and then runs
 * date_state, which needs that context to read the device country. date_state writes the message
 * strings, the notification window (notifTime to maxTime) and an alarm id into static fields,
 * which AlarmReciever reads when its broadcast arrives. getTracker lazily creates one tracker per
 * TrackerName and reuses it for MessageActivity's events.
 */
package com.solnozo.whatsart;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MyApplication extends Application {

    private static final String PROPERTY_ID = "UA-0000000-0";
    private static final String TAG = "MyApp";
    private static Context context;
    /**
     * Fixed at class load; nextyear is overwritten with year+1 on each date_state run.
     */
    public static int year = Calendar.getInstance().get(Calendar.YEAR);
    public static int nextyear = 2017;
    public static int date_state = 0;
    public static int alarmid = 0;
    /**
     * notifTime and maxTime are text in the form "dd.MM.yyyy, HH:mm", for example "14.02." plus
     * the year plus ", 00:01"; they are only built here, not parsed.
     */
    public static String notifTime;
    public static String maxTime;
    public static String locale;
    public static int texto1 = R.string.anonuevo1;
    public static int texto2 = R.string.anonuevo2;
    public static int GENERAL_TRACKER;

    //ANALYTICS////////////////////////////////////////////////////////////////////////////////
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
    }

    /**
     * Filled by getTracker and guarded by that method's lock.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    public void onCreate() {
        super.onCreate();
        // This must run before date_state, which reads the locale through getContext().
        context = getApplicationContext();
        date_state();
    }

    public static Context getContext(){
        return context;
    }

    /**
     * synchronized so that two threads asking for the same key at once do not both create a
     * tracker. The first call per key creates the tracker and later calls return the cached one.
     * APP_TRACKER uses R.xml.app_tracker, GLOBAL_TRACKER uses PROPERTY_ID, and any other key falls
     * to the ecommerce configuration.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t =null;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            }else if(trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            }else{
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before other app code loads classes from
        // secondary dex files.
        MultiDex.install(this);
    }

    /**
     * Tests cutoff dates of the current year from latest to earliest and takes the first one
     * already passed. Each branch names the next occasion, sets its two strings, the notifTime to
     * maxTime window, date_state and alarmid = date_state × year, and returns date_state. For
     * example, on 10 February the cutoffs from 29/12 down to 15/02 are still ahead but 08/01 has
     * passed, so it picks the sanvalentin strings, a window from 14.02 00:01 to 15.02 23:59, and
     * state 10.
     */
    public static int date_state(){
        texto1 = R.string.anonuevo1;
        texto2 = R.string.anonuevo2;
        // This is the country code of the device's configured locale; only the 25 December branch
        // depends on it.
        locale = getContext().getResources().getConfiguration().locale.getCountry();
        try {
            nextyear = year+1;
            Date currentDate = new Date();
            Date dateToCheck;
            //(29 Diciembre) Año Nuevo
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("29/12/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.anonuevo1;
                texto2 = R.string.anonuevo2;
                // The window uses nextyear because from this cutoff on, the next occasion is New
                // Year's Day of the following year.
                notifTime = "01.01."+nextyear+", 01:01";
                maxTime = "02.01."+nextyear+", 23:59";
                date_state = 1;
                alarmid = date_state*year;
                return date_state;
            }
            //(25 Diciembre) Dia de los Santos Inocentes
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("25/12/"+year);
            // Outside country "ES" this branch is skipped, and since 01/11 has then also passed,
            // the Navidad branch below is taken.
            if (dateToCheck.before(currentDate)&&locale.equals("ES")){
                texto1 = R.string.inocentes1;
                texto2 = R.string.inocentes2;
                notifTime = "28.12."+year+", 00:01";
                maxTime = "28.12."+year+", 23:59";
                date_state = 4;
                alarmid = date_state*year;
                return date_state;
            }

            //(01 Noviembre) Navidad
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("01/11/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.navidad1;
                texto2 = R.string.navidad2;
                notifTime = "25.12."+year+", 00:01";
                maxTime = "26.12."+year+", 23:59";
                date_state = 6;
                alarmid = date_state*year;
                return date_state;
            }
            //(01 Octubre) Halloween
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("01/10/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.halloweennotif1;
                texto2 = R.string.halloweennotif2;
                notifTime = "31.10."+year+", 00:01";
                maxTime = "01.11."+year+", 23:59";
                date_state = 2;
                alarmid = date_state*year;
                return date_state;
            }
            //(30 Julio) Navidad
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("30/07/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.navidad1;
                texto2 = R.string.navidad2;
                notifTime = "25.12."+year+", 00:01";
                maxTime = "26.12."+year+", 23:59";
                // State 0 here gives alarmid 0, the same id as the fallback at the end of the
                // method.
                date_state = 0;
                alarmid = date_state*year;
                return date_state;
            }
            //(02 Mayo) Dia del amor y la amistad
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("02/05/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.amistad1;
                texto2 = R.string.amistad2;
                notifTime = "30.07."+year+", 00:01";
                maxTime = "30.07."+year+", 23:59";
                date_state = 8;
                alarmid = date_state*year;
                return date_state;
            }
            //(01 Abril) Dia del amor
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("01/04/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.diaamor1;
                texto2 = R.string.diaamor2;
                notifTime = "01.05."+year+", 00:01";
                maxTime = "02.05."+year+", 23:59";
                date_state = 9;
                alarmid = date_state*year;
                return date_state;
            }
            //(21 Marzo) April Fools
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("21/03/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.aprilfools1;
                texto2 = R.string.aprilfools2;
                notifTime = "01.04."+year+", 00:01";
                maxTime = "01.04."+year+", 23:59";
                date_state = 5;
                alarmid = date_state*year;
                return date_state;
            }
            //(15 Febrero) Dia de la felicidad
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("15/02/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.hapinessday1;
                texto2 = R.string.hapinessday2;
                notifTime = "20.03."+year+", 00:01";
                maxTime = "21.03."+year+", 23:59";
                date_state = 3;
                alarmid = date_state*year;
                return date_state;
            }
            //(08 Enero) Dia de los enamorados
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("08/01/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.sanvalentin1;
                texto2 = R.string.sanvalentin2;
                notifTime = "14.02."+year+", 00:01";
                maxTime = "15.02."+year+", 23:59";
                date_state = 10;
                alarmid = date_state*year;
                return date_state;
            }
            //(02 Enero) Dia de Reyes Magos
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("02/01/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.reyes1;
                texto2 = R.string.reyes2;
                notifTime = "05.01."+year+", 00:01";
                maxTime = "06.01."+year+", 23:59";
                date_state = 7;
                alarmid = date_state*year;
                return date_state;
            }

            //Normal
            texto1 = R.string.anonuevo1;
            texto2 = R.string.anonuevo2;
            notifTime = "25.12."+year+", 00:01";
            maxTime = "26.12."+year+", 23:59";
            date_state = 0;
        } catch (ParseException e) {
            // A parse failure falls back to the 25 December window and state 0, keeping the
            // strings reset at the top of the method.
            notifTime = "25.12."+year+", 00:01";
            maxTime = "26.12."+year+", 23:59";
            date_state = 0;
        }

        // Only the fall-through and catch paths reach here, since every branch above returned with
        // its own alarmid.
        alarmid = date_state*year;
        return date_state;
    }
}
