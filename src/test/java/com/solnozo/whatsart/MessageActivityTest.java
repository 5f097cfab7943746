/*
 * Drives MessageActivity in Robolectric with the extras MainActivity sends for the first message.
 * The tests check the title, the image, the share buttons and the analytics hits they record, and
 * the "numshares" counter. They also cover when the rate prompt appears, how its three answers are
 * stored in "remind", and that the close item and the back key finish the activity. Installed apps
 * are simulated by adding package records to the shadow package manager.
 */
package com.solnozo.whatsart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * MessageActivity keeps its "numshares" share counter and its "remind" rate-prompt answer in
     * this file, and the tests both preset and read them here.
     */
    private final SharedPreferences preferences =
            app.getSharedPreferences(MessageActivity.preference_file_key, Context.MODE_PRIVATE);

    /**
     * This builds the same keys and values MainActivity puts on the intent for list position 0.
     */
    private MessageActivity open() {
        String key = app.getPackageName();
        Intent intent = new Intent(app, MessageActivity.class)
                .putExtra(key + ".id", 0)
                .putExtra(key + ".text", "¡Feliz Navidad!")
                .putExtra(key + ".nombre", "Navidad")
                .putExtra(key + ".imagen", R.drawable.mensaje_navidad);
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A bare PackageInfo with only a name is enough for MessageActivity to treat that target
        // app as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private List<Map<String, String>> hits() {
        return app.getTracker(MyApplication.TrackerName.APP_TRACKER).getHits();
    }

    /**
     * The helper presets the share counter, makes the tshare target present and shares once. It
     * then advances the main looper 1.5 seconds so a delayed rate prompt can appear, and returns
     * the latest dialog, or null if none was shown.
     */
    private AlertDialog shareAfter(int shares) {
        preferences.edit().putInt("numshares", shares).commit();
        install("org.telegram.messenger");
        open().findViewById(R.id.tshare).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsTheMessageAndSharesItToAnInstalledApp() {
        install("com.whatsapp");
        MessageActivity activity = open();
        assertEquals("Navidad", activity.getTitle());
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap());
        // Opening the activity records a "Preview" hit first, so the share hits that follow start
        // at index 1.
        assertEquals("Preview", hits().get(0).get("action"));

        activity.findViewById(R.id.wshare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which is aimed at the installed package and
        // carries the message text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("¡Feliz Navidad!", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("WhatsAppShare", hits().get(1).get("action"));
        assertEquals(1, preferences.getInt("numshares", 0));
    }

    @Test
    public void missingAppGivesAToastAndNoShare() {
        MessageActivity activity = open();
        activity.findViewById(R.id.tshare).performClick();
        // When the target package is absent, the share shows a toast instead of starting anything,
        // and the counter stays at 0.
        assertEquals("Telegram no está instalado", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("TelegramFail", hits().get(1).get("action"));
        assertEquals(0, preferences.getInt("numshares", 0));
    }

    @Test
    public void ratePromptComesOnTheThirdShareAndEveryTwelfth() {
        // A prompt appears after presets 2 and 12, but not after presets 0 or 13.
        assertNull(shareAfter(0));
        assertNull(shareAfter(13));
        assertNotNull(shareAfter(2));
        // The latest-dialog record persists across shares, so it is cleared before checking that a
        // later share shows nothing.
        ShadowAlertDialog.reset();
        // With remind at 3, no prompt appears, and the counter is still 2 after the share.
        preferences.edit().putInt("remind", 3).commit();
        assertNull(shareAfter(2));
        assertEquals(2, preferences.getInt("numshares", 0));
    }

    private void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the button click posts, so the stored answer is visible in the
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateOpensTheStoreAndLaterOrNeverAreRemembered() {
        // The neutral answer stores 2, the positive answer stores 1 and opens the store page, and
        // the negative answer stores 3.
        answer(shareAfter(2), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(2, preferences.getInt("remind", 0));
        answer(shareAfter(12), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details?id=com.solnozo.whatsart"));
        assertEquals(1, preferences.getInt("remind", 0));

        // remind is cleared so that the preset 2 triggers a prompt again for the negative answer.
        preferences.edit().putInt("remind", 0).commit();
        answer(shareAfter(2), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, preferences.getInt("remind", 0));
    }

    @Test
    public void closeItemAndBackKeyFinish() {
        MessageActivity activity = open();
        // The close menu item and the back key each finish the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_close));
        assertTrue(activity.isFinishing());
        activity = open();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
