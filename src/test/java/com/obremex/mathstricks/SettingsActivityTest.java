/*
 * Drives SettingsActivity's preference fragment by calling each preference's click listener
 * directly. It then checks the started intents, shared-preference flags, logged analytics,
 * scheduled alarm and dialogs that result. The remove-ads cases seed StandInStore's static lists
 * before opening the screen, and the @After hook clears them so products or purchases from one
 * test never reach the next.
 */
package com.obremex.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.obremex.mathstricks.settings.AboutUs;
import com.obremex.mathstricks.settings.TranslationRequestForm;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set by open() on each call; tap, paymentFlag and the lifecycle checks read it, so open must
     * run first.
     */
    private SettingsActivity settings;

    @After
    public void emptyStore() {
        StandInStore.clear();
    }

    private PreferenceFragment open() {
        settings = Robolectric.setupActivity(SettingsActivity.class);
        // The cast throws if the fragment in R.id.container is not a PreferenceFragment.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    private Intent tap(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // The listener is called directly rather than through a click, so a preference with no
        // click listener throws NullPointerException here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // 300 ms of looper time lets posted work run before the started intent is read; null means
        // nothing was started, which the notification case expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(settings).getNextStartedActivity();
    }

    private boolean paymentFlag(String key) {
        // A missing key reads false, so a flag never written counts as not purchased.
        return settings.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private String dialogMessage() {
        // Throws if no dialog has been shown or it has no android.R.id.message text view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eachPreferenceDoesWhatItsListenerSays() {
        PreferenceFragment fragment = open();

        tap(fragment, "sound_enabled");
        tap(fragment, "vibration_enabled");
        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(logged.contains("type=Sound true") && logged.contains("type=Vibration true"));

        Intent rate = tap(fragment, "rateapp");
        assertEquals("market://details?id=com.obremex.mathstricks", rate.getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("rate_clicked", false));
        assertTrue(tap(fragment, "feedback").getDataString().startsWith("mailto:"));
        assertEquals(Intent.ACTION_CHOOSER, tap(fragment, "refer_friend").getAction());
        assertEquals(TranslationRequestForm.class.getName(), tap(fragment, "translate").getComponent().getClassName());
        assertEquals(AboutUs.class.getName(), tap(fragment, "about_mtw").getComponent().getClassName());

        // The notification toggle starts no activity, but it must record the change in its own
        // preferences file and leave an alarm scheduled.
        assertNull(tap(fragment, "notification_enabled"));
        assertTrue(settings.getSharedPreferences("notification_modified", Context.MODE_PRIVATE)
                .getBoolean("notification_modified", false));
        assertNotNull(shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void backOpensMainAndUpOnlyFinishes() {
        open();
        // Back is expected to both start MainActivity and finish; the home button further down
        // only finishes.
        settings.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        open();
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void removeAdsUnpaidGrantsNothing() {
        tap(open(), "ads_inapp");
        // With no products in the store the loading view stays up and no purchase flow is
        // launched.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.loading).getVisibility());
        assertTrue(StandInStore.launched.isEmpty());
        assertFalse(paymentFlag("isAdFree"));
    }

    @Test
    public void removeAdsPurchaseIsAcknowledgedAndUnlocks() throws Exception {
        StandInStore.products.add(new ProductDetails("adfree", "$1.99"));
        tap(open(), "ads_inapp");
        // launched records the product ids whose purchase flow was started, here exactly one.
        assertEquals("[adfree]", StandInStore.launched.toString());

        Purchase purchase = new Purchase("{\"productId\":\"adfree\",\"purchaseToken\":\"t1\"}", "");
        // Delivering the purchase must acknowledge it, set isAdFree and show the success dialog.
        StandInStore.completePurchase(purchase);
        assertTrue(purchase.isAcknowledged());
        assertTrue(paymentFlag("isAdFree"));
        assertEquals(settings.getString(R.string.purchase_successful_ad_free), dialogMessage());

        // Opening settings again with isAdFree set must leave the remove-ads preference out.
        assertNull(open().findPreference("ads_inapp"));
    }

    @Test
    public void removeAdsAlreadyOwnedRestoresIt() throws Exception {
        // An owned purchase is restored: the flag is set and the owned dialog shown without
        // launching a new flow.
        StandInStore.purchases.add(new Purchase("{\"productId\":\"adfree\",\"purchaseToken\":\"t2\"}", ""));
        tap(open(), "ads_inapp");
        assertTrue(StandInStore.launched.isEmpty());
        assertTrue(paymentFlag("isAdFree"));
        assertEquals(settings.getString(R.string.already_owned_ad_free), dialogMessage());
    }
}
