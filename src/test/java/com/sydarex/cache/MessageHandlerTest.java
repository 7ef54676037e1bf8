/*
 * Sends codes to GameActivity's static handler and checks the effects: the intent started, ad view
 * visibility, the share chooser, finishing, the language and purchases. Each test starts with a
 * fresh host, purchases forgotten, the queue of started activities emptied and toast records
 * reset. send runs the looper after each message, so effects can be checked as soon as it returns.
 * tearDown releases the host and restores the default locale that the language test changes.
 */
package com.sydarex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.sydarex.bendthelight.GameSaveData;
import com.sydarex.bendthelight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MessageHandlerTest {
    private GameHost host;
    private GameActivity activity;
    private ShadowActivity shadow;
    /**
     * The default is captured when the test object is made, before any language code runs, so
     * tearDown can restore it.
     */
    private final Locale original = Locale.getDefault();

    @Before
    public void setUp() {
        // This runs before the host is built, so the new activity sees no purchases left by
        // earlier tests.
        GameHost.forgetPurchases();
        host = new GameHost();
        activity = host.activity;
        shadow = shadowOf(activity);
        host.idle();
        // Each call pops one intent, so looping until null leaves only intents that later codes
        // start.
        while (shadow.getNextStartedActivity() != null) {
            // drop anything the start-up opened
        }
        // The toast count starts from zero, and unknownCodesDoNothing relies on that.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        host.release();
        Locale.setDefault(original);
    }

    private void send(int code) {
        // The handler only queues the message; idle then runs it on the main looper.
        GameActivity.handler.sendEmptyMessage(code);
        host.idle();
    }

    private String viewed(int code) {
        send(code);
        // If the code started nothing, intent is null and the next line throws
        // NullPointerException.
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void storePagesOpenInTheStoreAppFirstThenOnTheWeb() {
        String store = "market://details?id=" + activity.getPackageName();
        // Code 3 opens the app's own store page and code 8 opens the developer page.
        assertEquals(store, viewed(3));
        assertEquals("market://developer?id=examplestudio", viewed(8));

        // no store app: the web pages open instead
        shadowOf(activity.getApplication()).checkActivities(true);
        for (String web : new String[]{"http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                "http://play.google.com/store/apps/developer?id=examplestudio"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new android.content.pm.ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            // Only intents for these exact web addresses become resolvable.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        }
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(), viewed(3));
        assertEquals("http://play.google.com/store/apps/developer?id=examplestudio", viewed(8));
    }

    @Test
    public void adSlotFacebookShareAndQuit() {
        // Code 5 shows the ad view and code 4 hides it.
        send(5);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        send(4);
        assertEquals(View.GONE, activity.adView.getVisibility());

        assertEquals("https://www.facebook.com/examplestudio", viewed(6));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once this package is installed, code 6 switches from the web link to the app's own link
        // form.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplestudio", viewed(6));

        send(7);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_header), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the share intent as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        assertFalse(activity.isFinishing());
        // Code 0 finishes the activity.
        send(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codes20To34SetTheLanguagesInTheLocaleButtonsOrder() {
        // The order matters because code 20 + i sets languages[i]. For example, code 33 sets "in".
        String[] languages = {"en", "ru", "es", "de", "fr", "pt", "it", "nl", "ko", "ja", "zh", "hi", "ar", "in", "tr"};
        for (int i = 0; i < languages.length; i++) {
            // Comparing against Locale's own normalised form keeps the check independent of how
            // the JDK spells a code.
            String expected = new Locale(languages[i]).getLanguage();
            // the update thread clears needsStrings under the holder lock once it has refitted the texts
            synchronized (host.view.surfaceHolder) {
                host.view.needsStrings = false;
                send(20 + i);
                assertTrue(host.view.needsStrings);
            }
            assertEquals(expected, Locale.getDefault().getLanguage());
            // Both the default locale and the activity's resource configuration must change.
            assertEquals(expected, activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        }
    }

    @Test
    public void purchaseCodesBuyTheirOwnSkus() {
        GameSaveData save = host.view.saveData;
        int hints = save.getHints();
        // A pack is found at index code - 102, so 102 gives 40 hints and 106 gives 1500.
        int[] packs = {40, 100, 200, 500, 1500};
        for (int code = 102; code <= 106; code++) {
            // Without approval the purchase fails, as PurchaseTest shows.
            activity.billingHelper.approveNextPurchase();
            send(code);
            hints += packs[code - 102];
            assertEquals("code " + code, hints, save.getHints());
        }
        activity.billingHelper.approveNextPurchase();
        send(107);
        // Code 107 grants part two but not ad-free.
        assertTrue(save.hasPart2());
        assertFalse(save.hasAdFree());
        activity.billingHelper.approveNextPurchase();
        send(108);
        assertTrue(save.hasAdFree());
        for (int code = 202; code <= 214; code++) {
            // Codes 202 to 214 map to stages 2 to 14 through code - 200. Each stage is checked as
            // unowned before it is bought.
            assertFalse(save.ownsStage(code - 200));
            activity.billingHelper.approveNextPurchase();
            send(code);
            assertTrue("code " + code, save.ownsStage(code - 200));
        }
        // Part two, ad-free and stage purchases leave the hint count unchanged.
        assertEquals(hints, save.getHints());
    }

    @Test
    public void unknownCodesDoNothing() {
        Locale before = Locale.getDefault();
        int visibility = activity.adView.getVisibility();
        int hints = host.view.saveData.getHints();
        // These codes sit just outside each range the handler uses: 19 and 35 around 20 to 34, 101
        // and 109 around 102 to 108, and 201 and 215 around 202 to 214.
        for (int code : new int[]{1, 2, 9, 19, 35, 101, 109, 201, 215, 999}) {
            // Approval is armed every time, so an unknown code that did start a purchase would
            // grant something and fail the test.
            activity.billingHelper.approveNextPurchase();
            send(code);
        }
        assertNull(shadow.getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(visibility, activity.adView.getVisibility());
        assertEquals(View.GONE, activity.waitView.getVisibility());
        assertEquals(before, Locale.getDefault());
        assertFalse(activity.isFinishing());
        assertEquals(hints, host.view.saveData.getHints());
    }
}
