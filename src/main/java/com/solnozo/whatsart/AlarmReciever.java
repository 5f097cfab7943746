/*
 * Posts the seasonal notification when its broadcast arrives and records that it was shown.
 * onReceive copies the title, text and alarm id that MyApplication.date_state computed into this
 * receiver. It then builds a notification whose tap opens MainActivity on a back stack, posts it,
 * and writes "OK" into the shared preferences file under a key built from the alarm id. The local
 * date_state method repeats the date-window choice on instance fields, but onReceive reads
 * MyApplication's static values instead, so what is shown follows the last computation there.
 */
package com.solnozo.whatsart;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmReciever extends BroadcastReceiver {

    /**
     * Same file name as in MessageActivity and ReminderReciever, so all three read and write one
     * preferences file.
     */
    public static String preference_file_key = "com.solnozo.whatsart.PREFERENCES";
    Context context;
    SharedPreferences sharedPref;
    /**
     * Fixed when the class is first loaded, so a process that stays alive across New Year keeps
     * the old year.
     */
    public static int year = Calendar.getInstance().get(Calendar.YEAR);
    public int date_state = 0;
    public int alarmid = 0;
    public int nextyear = 2017;
    public int texto1 = R.string.anonuevo1;
    public int texto2 = R.string.anonuevo2;

    @Override
    public void onReceive(Context pContext, Intent intent) {

        // These values come from MyApplication's static fields, set by its date_state during
        // application onCreate, and they override the field defaults above.
        texto1 = MyApplication.texto1;
        texto2 = MyApplication.texto2;
        alarmid = MyApplication.alarmid;

        Log.d("State", "Alarm run");

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(pContext.getResources(),
                R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(pContext)
                .setSmallIcon(R.drawable.notif_icon)
                .setLargeIcon(icon)
                .setContentTitle(pContext.getString(texto1))
                .setContentText(pContext.getString(texto2))
                .setAutoCancel(true)
                .setVibrate(new long[] { 0, 200, 0 })
                .setLights(Color.RED, 3000, 3000)
                .setSound(sound);

        Intent mIntent = new Intent(pContext, MainActivity.class);
        // The extra carries the notification title so MainActivity can tell what opened it; its
        // key is the package name followed by ".laucher".
        mIntent.putExtra(pContext.getPackageName()+".laucher", pContext.getString(texto1));
        int requestCode = 0;
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(pContext);
        // addParentStack puts MainActivity's declared parents under it, so Back from the
        // notification-launched screen follows that chain.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(mIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent already held by
        // the system is reused, with its extras replaced by the new title.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is also used by ReminderReciever, so either notification replaces the other instead
        // of stacking.
        mNotificationManager.notify(1, mBuilder.build());

        sharedPref = pContext.getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key is "alarma" plus alarmid; for example, date_state 6 in year Y gives "alarma"
        // followed by 6×Y, while date_state 0 always gives "alarma0". commit writes synchronously
        // before onReceive returns.
        editor.putString("alarma"+String.valueOf(alarmid), "OK");
        editor.commit();

    }

    /**
     * Picks the current seasonal message by testing cutoff dates of the current year from latest
     * to earliest; the first cutoff already passed wins and sets texto1, texto2, date_state and
     * alarmid = date_state × year. For example, on 10 November the 29/12 and 25/12 cutoffs are
     * still ahead but 01/11 has passed, so the Navidad strings and state 6 are chosen. Only
     * instance fields change.
     */
    public void date_state(){
        texto1 = R.string.anonuevo1;
        texto2 = R.string.anonuevo2;
        try {
            nextyear = year+1;
            Date currentDate = new Date();
            Date dateToCheck;
            //Año Nuevo
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("29/12/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.anonuevo1;
                texto2 = R.string.anonuevo2;
                date_state = 1;
                // Each branch returns early, skipping the final alarmid assignment after the try
                // block.
                alarmid = date_state*year;
                return;
            }
            //Dia de los Santos Inocentes
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("25/12/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.inocentes1;
                texto2 = R.string.inocentes2;
                date_state = 4;
                alarmid = date_state*year;
                return;
            }

            //Navidad
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("01/11/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.navidad1;
                texto2 = R.string.navidad2;
                date_state = 6;
                alarmid = date_state*year;
                return;
            }
            //Halloween
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("1/10/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.halloweennotif1;
                texto2 = R.string.halloweennotif2;
                date_state = 2;
                alarmid = date_state*year;
                return;
            }
            //Año Nuevo
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("01/07/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.anonuevo1;
                texto2 = R.string.anonuevo2;
                date_state = 0;
                alarmid = date_state*year;
                return;
            }
            //Dia del amor y la amistad
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("02/04/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.amistad1;
                texto2 = R.string.amistad2;
                date_state = 8;
                alarmid = date_state*year;
                return;
            }
            //April Fools
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("15/02/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.aprilfools1;
                texto2 = R.string.aprilfools2;
                date_state = 5;
                alarmid = date_state*year;
                return;
            }
            //Dia de los enamorados
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("08/01/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.sanvalentin1;
                texto2 = R.string.sanvalentin2;
                // This uses state 5, like the branch above, so both produce the same alarmid and
                // preference key.
                date_state = 5;
                alarmid = date_state*year;
                return;
            }
            //Dia de Reyes Magos
            dateToCheck = new SimpleDateFormat("dd/MM/yyyy").parse("02/01/"+year);
            if (dateToCheck.before(currentDate)){
                texto1 = R.string.reyes1;
                texto2 = R.string.reyes2;
                date_state = 7;
                alarmid = date_state*year;
                return;
            }

            //Normal
            texto1 = R.string.anonuevo1;
            texto2 = R.string.anonuevo2;
            date_state = 0;

        } catch (ParseException e) {
            // A parse failure falls back to state 0, keeping the strings reset at the top of the
            // method.
            date_state = 0;
        }

        alarmid = date_state*year;
    }
}
