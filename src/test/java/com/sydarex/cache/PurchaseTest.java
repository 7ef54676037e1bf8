/*
 * Checks the billing path through GameActivity. Handler codes start purchases, which succeed only
 * if approveNextPurchase was called first. purchaseFinishedListener is also called directly with
 * made-up results. Each test checks what was granted, the toast shown, that the spinner is hidden
 * and that the store is closed afterwards. setUp forgets purchases and resets toasts; tearDown
 * releases the host.
 */
package com.sydarex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sydarex.bendthelight.GameSaveData;
import com.sydarex.bendthelight.R;
import com.sydarex.billing.Purchase;
import com.sydarex.billing.PurchaseResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PurchaseTest {
    private GameHost host;
    private GameActivity activity;
    private GameSaveData save;

    @Before
    public void setUp() {
        GameHost.forgetPurchases();
        host = new GameHost();
        activity = host.activity;
        save = host.view.saveData;
        // The tests call billingHelper directly, so it must exist once start-up has finished.
        assertNotNull(activity.billingHelper);
        host.idle();
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        host.release();
    }

    private String text(int id) {
        return activity.getResources().getString(id);
    }

    /** Sends a handler code with the store open and the wait spinner shown, as the store does. */
    private void send(int code, boolean paid) {
        if (paid) {
            // Without approval the purchase fails with the "Billing is not available" error that
            // the first test expects.
            activity.billingHelper.approveNextPurchase();
        }
        // Opening the store and showing the spinner first lets the tests see the purchase path
        // close the store and hide the spinner.
        host.view.state.storeOpen = true;
        activity.setLoading(true);
        GameActivity.handler.sendEmptyMessage(code);
        host.idle();
    }

    private void finish(PurchaseResult result, Purchase purchase) {
        // The spinner is shown again before each call, so assertFalse(loading()) proves the
        // listener hid it.
        activity.setLoading(true);
        activity.purchaseFinishedListener.onPurchaseFinished(result, purchase);
        host.idle();
    }

    private boolean loading() {
        return activity.waitView.getVisibility() == View.VISIBLE;
    }

    @Test
    public void failedCancelledOwnedAndForgedPurchasesGrantNothing() {
        send(108, false);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: Billing is not available"));
        assertFalse(loading());
        assertFalse(save.hasAdFree());

        // A result with code 7 and no purchase gives the already-have-it toast.
        finish(new PurchaseResult(7, "Item already owned"), null);
        assertEquals(text(R.string.youalreadyhaveit), ShadowToast.getTextOfLatestToast());
        assertFalse(loading());

        int toasts = ShadowToast.shownToastCount();
        finish(new PurchaseResult(-1005, "User cancelled"), null);
        // A cancelled purchase shows no toast at all.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(loading());

        // The payload "forged" differs from activity.payload, so a result reported as OK still
        // fails verification.
        finish(new PurchaseResult(PurchaseResult.OK, "Success"), new Purchase("premium", "forged"));
        assertEquals("Error purchasing. Authenticity verification failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        assertFalse(GameActivity.hasAdFree());
        assertFalse(save.hasAdFree());
    }

    @Test
    public void hintsAreGrantedOnlyAfterConsumption() {
        int before = save.getHints();
        send(102, true);
        // Code 102 adds 40 hints, and the toast shows the new total.
        assertEquals(before + 40, save.getHints());
        assertEquals(text(R.string.dialog_thanks_text1) + " " + text(R.string.dialog_confhint_text4) + " " + (before + 40) + " "
                + text(R.string.dialog_confhint_text5), ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        assertFalse(host.view.state.storeOpen);

        // a purchase the store does not hold fails to consume and grants nothing
        finish(new PurchaseResult(PurchaseResult.OK, "Success"), new Purchase("hints100", activity.payload));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error while consuming: "));
        assertEquals(before + 40, save.getHints());
        assertFalse(loading());
    }

    @Test
    public void paidPremiumPartTwoAndStageAreRecordedAndOpened() {
        // The ad view is shown first so that code 108 can be seen hiding it.
        GameActivity.handler.sendEmptyMessage(5);
        host.idle();
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        send(108, true);
        assertTrue(GameActivity.hasAdFree());
        assertTrue(save.hasAdFree());
        assertEquals(View.GONE, activity.adView.getVisibility());
        assertEquals(text(R.string.dialog_thanks_text1), ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        assertFalse(host.view.state.storeOpen);

        // Stage 12 starts in state 1. Code 107 sets stages 10 to 14 to 0 and leaves stage 9 at 1.
        assertEquals(1, save.getStageState(12));
        send(107, true);
        assertTrue(GameActivity.hasPart2());
        assertEquals(23, save.getInt("purchase.part2", 0));
        for (int stage = 10; stage <= 14; stage++) {
            assertEquals(0, save.getStageState(stage));
        }
        assertEquals(1, save.getStageState(9));
        assertFalse(loading());

        // Code 205 opens stage 5 alone; stage 6 keeps state 1 and stays unowned.
        send(205, true);
        assertTrue(GameActivity.ownsStage(5));
        assertEquals(422, save.getInt("purchase.stage5", 0));
        assertEquals(0, save.getStageState(5));
        assertEquals(1, save.getStageState(6));
        assertFalse(GameActivity.ownsStage(6));
        assertFalse(loading());
        assertFalse(host.view.state.storeOpen);
    }
}
