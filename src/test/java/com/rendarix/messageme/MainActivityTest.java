/*
 * Robolectric tests that drive MainActivity only through its views: each check builds a fresh
 * activity, types into the two EditText fields, clicks a button, and then reads toasts, started
 * intents, visibilities and focus. Installed apps are faked through ShadowPackageManager, so a
 * button can find a package missing, present with no activity for https VIEW intents, or present
 * with one. The banner test writes PNG file URLs into the in-process database and reads back the
 * width of the bitmap the ImageView ends up with, to tell which file was loaded.
 */
package com.rendarix.messageme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity open() {
        // setup() runs the activity through create, start and resume. Each call gives a new
        // instance, so state only carries over through things like shared preferences.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private static void install(String pkg, boolean withSendActivity) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        packages().installPackage(info);
        if (withSendActivity) {
            // Implicit activity intents only resolve to activities whose filter has
            // CATEGORY_DEFAULT. Without it, the package would look installed but no chat screen
            // could be opened.
            ComponentName send = new ComponentName(pkg, pkg + ".Send");
            packages().addActivityIfNotPresent(send);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("https");
            packages().addIntentFilterForActivity(send, filter);
        }
    }

    private static MainActivity enter(String code, String number) {
        MainActivity activity = open();
        ((EditText) activity.findViewById(R.id.editText5)).setText(code);
        ((EditText) activity.findViewById(R.id.editText6)).setText(number);
        return activity;
    }

    @Test
    public void screenOpensAndRestoresSavedCountryCode() {
        MainActivity activity = open();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.findViewById(R.id.editText5).isFocused());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView5).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView6).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());

        // Stored before the second open(), so that activity should fill the code field with "44"
        // and move focus to the number field.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putString("Keyname", "44").commit();
        activity = open();
        assertEquals("44", ((EditText) activity.findViewById(R.id.editText5)).getText().toString());
        assertTrue(activity.findViewById(R.id.editText6).isFocused());
    }

    /**
     * Writes a PNG as wide as the given number of pixels, once, so that a load under way never
     * reads a half-written file, and returns its address.
     */
    private static String png(int width) throws Exception {
        // The width goes into the file name, so each width gets its own URL. The tests compare
        // these URLs as text and use the width to identify which file was shown.
        File file = new File(System.getProperty("java.io.tmpdir"), "banner" + width + ".png");
        file.deleteOnExit();
        if (!file.exists()) {
            ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        return file.toURI().toString();
    }

    private static int shownWidth(ImageView image) throws Exception {
        // Loading runs off the main thread. Each round sleeps 20 ms of real time and then advances
        // the main looper by 100 ms so that posted callbacks run, for at most about 2 s. If no
        // drawable appears, getBitmap on null throws and the test fails.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void bannerFollowsDatabase() throws Exception {
        // In this database, getReferenceFromUrl returns the same object for the same URL, so
        // children written here share one listener list.
        DatabaseReference banner =
                FirebaseDatabase.getInstance().getReferenceFromUrl("https://app-data.example/datab");
        // Child a exists before the screen opens, so a listener added later only receives it
        // through the replay of existing children. Children b and c arrive as live added events.
        banner.child("a").setValue(png(3));
        MainActivity activity = open();
        banner.child("b").setValue(png(4));
        banner.child("c").setValue(png(5));
        // textView6 follows the first key, a, and textView5 follows the last key, c.
        assertEquals(png(3), ((TextView) activity.findViewById(R.id.textView6)).getText().toString());
        assertEquals(png(5), ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
        ImageView image = activity.findViewById(R.id.imageView);
        assertEquals(5, shownWidth(image));

        // Clearing the image makes shownWidth wait for a new load instead of returning the old
        // bitmap at once.
        image.setImageDrawable(null);
        banner.child("b").setValue(png(6));
        // Changing the middle child b to 6 still reloads the banner from the last child, so the
        // width is 5, not 6.
        assertEquals(5, shownWidth(image));
        image.setImageDrawable(null);
        banner.child("c").setValue(png(7));
        assertEquals(png(7), ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
        assertEquals(7, shownWidth(image));
        banner.child("a").setValue(png(8));
        assertEquals(png(8), ((TextView) activity.findViewById(R.id.textView6)).getText().toString());
        image.setImageDrawable(null);
        banner.child("a").removeValue();
        // Removing a leaves the banner on c's file, width 7.
        assertEquals(7, shownWidth(image));

        // Leaves the location empty for the other tests.
        banner.child("b").removeValue();
        banner.child("c").removeValue();
    }

    private static void sendsChat(int button, String pkg) {
        install(pkg, true);
        MainActivity activity = enter("91", "9876543210");
        activity.findViewById(button).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(pkg, started.getPackage());
        // The code and number are joined with no plus sign: "91" and "9876543210" give
        // phone=919876543210.
        assertEquals("https://api.whatsapp.com/send?phone=919876543210", started.getDataString());
        // A fresh screen shows "91", so the click must have saved the country code.
        assertEquals("91", ((EditText) open().findViewById(R.id.editText5)).getText().toString());
    }

    @Test
    public void whatsAppButtonOpensChat() {
        sendsChat(R.id.button, "com.whatsapp");
    }

    @Test
    public void whatsAppBusinessButtonOpensChat() {
        sendsChat(R.id.button2, "com.whatsapp.w4b");
    }

    private static void promptsBeforeSending(int button, String pkg, String notInstalled) {
        // Nothing has been installed yet in this call, so only the not-installed toast can appear.
        enter("91", "9876543210").findViewById(button).performClick();
        assertEquals(notInstalled, ShadowToast.getTextOfLatestToast());

        // The package is installed without a send activity, so clicks that pass every check have
        // no chat screen to open.
        install(pkg, false);
        enter("", "9876543210").findViewById(button).performClick();
        assertEquals("Enter Country code", ShadowToast.getTextOfLatestToast());

        // Five digits are refused, while the six digits used below pass.
        enter("91", "98765").findViewById(button).performClick();
        assertEquals(" Enter Mobile Number", ShadowToast.getTextOfLatestToast());

        // Clears the recorded toasts so the assertNull below only reflects this click.
        ShadowToast.reset();
        MainActivity activity = enter("91", "987654");
        activity.findViewById(button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void buttonsPromptBeforeSending() {
        // Both calls run in one test, so com.whatsapp is already installed when button2 is tried.
        // Its own not-installed toast still shows, so button2 looks only for the Business package.
        promptsBeforeSending(R.id.button, "com.whatsapp", "WhatsApp Not Installed");
        promptsBeforeSending(R.id.button2, "com.whatsapp.w4b", "WhatsApp Business Not Installed");
    }
}
