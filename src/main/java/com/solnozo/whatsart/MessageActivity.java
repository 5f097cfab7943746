/*
 * Shows one selected message with its background image and shares its text through one of two
 * messaging apps. onCreate reads the message's id, text, name and image resource from intent
 * extras and wires the two buttons to share. share checks that the target package is installed,
 * sends the text to it through a chooser and then calls rate. rate counts successful shares in the
 * shared preferences file and, on certain counts, schedules rateDialog. Its buttons store the
 * user's answer under "remind", which decides whether counting continues. Each step is reported as
 * an analytics event through the application's tracker.
 */
package com.solnozo.whatsart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MessageActivity extends AppCompatActivity {

    private static final String TAPPX_KEY = "YOUR_TAPPX_KEY";
    public AdView adView;
    public String PACKAGE_NAME;
    public  int id;
    public String text;
    public String nombre;
    public int imagen;

    public static String preference_file_key = "com.solnozo.whatsart.PREFERENCES";
    SharedPreferences sharedPref;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Extras are keyed by the package name followed by ".id", ".text", ".nombre" and
        // ".imagen", so whoever starts this activity must use the same prefix.
        PACKAGE_NAME = getApplicationContext().getPackageName();
        context = getApplicationContext();
        // Uses the application context, so sharedPref, the toast and the dialog strings do not
        // hold on to this activity.
        sharedPref = context.getSharedPreferences(preference_file_key,Context.MODE_PRIVATE);
        Button tsharebtn = (Button) findViewById(R.id.tshare);
        Button wsharebtn = (Button) findViewById(R.id.wshare);

        Bundle mBundle = getIntent().getExtras();
        id = mBundle.getInt(PACKAGE_NAME+".id");
        text = mBundle.getString(PACKAGE_NAME+".text");
        nombre = mBundle.getString(PACKAGE_NAME+".nombre");
        imagen = mBundle.getInt(PACKAGE_NAME+".imagen");
        setTitle(nombre);

        trackEvent("Button", "Preview", nombre);

        //Background image handling
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half width and half height, a quarter of the pixels, which
        // cuts the background bitmap's memory.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeResource( getResources(), imagen, options);
        ImageView img = (ImageView) findViewById(R.id.imageView);
        img.setImageBitmap(bitmap);

        wsharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is the target app's package name, used for both the install
                // check and the send intent; the second appears only in toast text and analytics
                // labels.
                share("com.whatsapp","WhatsApp");
            }
        });
        tsharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share("org.telegram.messenger","Telegram");
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void rate(){
        // "remind" values are 0 (never asked), 1 (chose to rate), 2 (chose later) and 3 (chose
        // never); only 0 and 2 keep counting shares.
        int remind = sharedPref.getInt("remind", 0);
        if(remind==0||remind==2) {
            int counterNumShares = sharedPref.getInt("numshares", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("numshares", counterNumShares+1);
            editor.commit();
            // The count is tested as it was before this share's increment. The dialog follows the
            // 3rd share (stored 2), then each share whose previous count is a multiple of 12 above
            // 9: 12, 24, 36, that is the 13th, 25th and 37th shares.
            if (counterNumShares==2||(counterNumShares>9&&(counterNumShares%12==0))) {
                // Handler binds to the calling thread's looper; rate runs from a button click, so
                // this is the main thread, and the dialog appears 1.5 s after the chooser is
                // started.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {rateDialog();}
                }, 1500);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void rateDialog() {

        // The builder uses the activity as its context, because an AlertDialog needs an activity
        // window; only the strings come from the application context.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(context.getString(R.string.ratedialogtitle));
        builder.setIcon(R.drawable.ic_action_important);
        builder.setMessage(context.getString(R.string.ratedialogtext));

        builder.setPositiveButton(context.getString(R.string.ratedialogok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the app's store listing through the market scheme, with referrer
                // parameters for campaign tracking.
                intent.setData(Uri.parse("market://details?id=com.solnozo.whatsart&referrer=utm_source%3Dwhatsart%26utm_medium%3DrateDialog%26"));
                startActivity(intent);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Storing 1 stops rate from counting or prompting again.
                editor.putInt("remind", 1);
                editor.commit();
                trackEvent("Remind Dialog","Ok","");
                dialog.cancel();
            }
        });

        builder.setNeutralButton(context.getString(R.string.ratedialoglater), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = sharedPref.edit();
                // Storing 2 keeps counting, so the dialog returns at the next qualifying count.
                editor.putInt("remind", 2);
                editor.commit();
                trackEvent("Remind Dialog","Later","");
                dialog.cancel();
            }
        });

        builder.setNegativeButton(context.getString(R.string.ratedialognever), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = sharedPref.edit();
                // Storing 3 stops counting, the same as 1.
                editor.putInt("remind", 3);
                editor.commit();
                trackEvent("Remind Dialog","Never","");
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void share(String packagename, String networkname){
        if(appInstalledOrNot(packagename)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // setPackage limits the send to that app; createChooser still wraps it, so the chooser
            // lists only that package's matching activities.
            sendIntent.setPackage(packagename);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.sharewith)));
            //Analytics
            trackEvent("Button",networkname+"Share",nombre);
            // rate is reached only after a send was started, so failed attempts for a missing app
            // never advance the share count.
            rate();
        }else{
            Toast.makeText(context, networkname+" "+getString(R.string.isnotinstalled), Toast.LENGTH_SHORT).show();
            trackEvent("Button",networkname+"Fail",nombre);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean appInstalledOrNot(String packagename) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try
        {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed ;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private void trackEvent(String category,String action,String label){
        // The cast requires the app's Application class to be MyApplication; the tracker is
        // created once there and reused.
        MyApplication application = (MyApplication) getApplication();
        Tracker mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
        // Build and send an Event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_close) {
            Log.d(":tappx", "Back2");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("State", "State: onResume; ");
    }

    protected void onStop() {
        Log.d("State", "State: onStop; ");
        // Paired with reportActivityStart in onStart, so analytics sees when this screen becomes
        // visible and when it stops.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        Log.d("State", "State: onStart; ");
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.d("State", "State: onPause; ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d("State", "State: onDestroy; ");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(":tappx", "Back");
            // Back finishes the activity and still passes the event to the superclass.
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }
}
