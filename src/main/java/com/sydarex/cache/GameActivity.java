/*
 * Hosts the game on Android: onCreate stacks the game view, a bottom ad slot and a centred
 * progress spinner in one RelativeLayout, then starts a background load task. setupBilling creates
 * the billing helper and listeners; launchPurchase and the inventory listener check for a missing
 * helper. Owned unlocks are kept in static flags that hasAdFree, hasPart2 and ownsStage read, and
 * after inventory results the view is told to reload its progress. onDestroy releases the view and
 * tears down the receiver and helper.
 */
package com.sydarex.cache;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sydarex.bendthelight.BendTheLightView;
import com.sydarex.billing.BillingHelper;
import com.sydarex.billing.BillingReceiver;
import com.sydarex.billing.Inventory;
import com.sydarex.billing.Purchase;
import com.sydarex.billing.PurchaseResult;

import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * The launcher: builds the game view and its layout, loads the game off the UI thread and runs
 * the store's billing and the handler messages that the view sends.
 */
public class GameActivity extends Activity implements BillingReceiver.Listener {
    /** Store rows in order: five hint packs, part 2, remove ads; then the stages for sale. */
    public static final String[] ALL_SKUS = {"hints40", "hints100", "hints200", "hints500", "hints1500", "unlock2", "premium",
            "stage2", "stage3", "stage4", "stage5", "stage6", "stage7", "stage8", "stage9", "stage10", "stage11", "stage12",
            "stage13", "stage14"};
    /** Price text of each store row, in ALL_SKUS order; an owned row shows a tick. */
    public static final String[] PRICES = {"$0.99", "$1.99", "$2.99", "$4.99", "$9.99", "$1.99", "$1.99"};
    /**
     * Request code handed to launchPurchaseFlow with every purchase.
     */
    static final int PURCHASE_REQUEST = 10001;

    public static Handler handler;
    /**
     * Statics, so they are shared by every activity instance; they start false on each process
     * start and are set here from inventory results.
     */
    static boolean isPremium = false;
    static boolean isPart2Unlocked = false;
    /**
     * Indexed by stage number; markStageOpened requires a stage from 0 to 14, while ownsStage
     * returns false outside that range.
     */
    static final boolean[] openedStages = new boolean[15];

    BendTheLightView gameView;
    View layout;
    View adView;
    ProgressBar waitView;
    BillingHelper billingHelper;
    BillingReceiver billingReceiver;
    String packageName;
    String appPackage;
    String storeUrl;
    String developerName = "examplestudio";
    String lastMessage;
    // Sent with each purchase and checked on its return by consumePurchase.
    final String payload = UUID.randomUUID().toString();

    ConsumeListener consumeFinishedListener;
    PurchaseListener purchaseFinishedListener;
    BillingHelper.QueryInventoryFinishedListener mGotInventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(PurchaseResult result, Inventory inventory) {
            Log.d("mGotInventoryListener", "Query inventory finished: " + result);
            // onDestroy nulls the helper, so a result that arrives after the activity is gone is
            // ignored.
            if (billingHelper == null) {
                return;
            }
            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }
            // i is the row index as in ALL_SKUS: 0 to 4 hint packs, 5 part 2, 6 premium, 7 on
            // stages.
            for (int i = 0; i < ALL_SKUS.length; i++) {
                Purchase purchase = inventory.getPurchase(ALL_SKUS[i]);
                if (purchase == null || !consumePurchase(purchase)) {
                    continue;
                }
                if (i < 5) {
                    // Hint packs are consumables: an owned one was never granted, so it is now.
                    billingHelper.consumeAsync(purchase, consumeFinishedListener);
                    continue;
                }
                // Only rows 5 and 6 reach this; stage rows 7 and up fall outside PRICES and keep
                // no price text.
                if (i < PRICES.length) {
                    PRICES[i] = "\u2713";
                }
                if (purchase.getSku().equals("premium")) {
                    isPremium = true;
                    adView.setVisibility(View.GONE);
                } else if (purchase.getSku().equals("unlock2")) {
                    isPart2Unlocked = true;
                } else {
                    // Example: sku stage7 loses its five-letter prefix, leaving 7, which sets
                    // openedStages[7].
                    markStageOpened(Integer.parseInt(purchase.getSku().substring("stage".length())));
                }
            }
            // Runs even when nothing was owned, so the view reloads after every successful query.
            gameView.refreshProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is static, so the one from the most recently created activity is the one
        // other code reaches.
        handler = new MessageHandler(this);
        packageName = getPackageName();
        appPackage = getApplicationInfo().packageName;
        storeUrl = "https://play.google.com/store/apps/details?id=" + packageName;

        gameView = new BendTheLightView(this, 0);
        RelativeLayout game = new RelativeLayout(this);
        game.addView(gameView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The ad slot: a plain placeholder at the bottom, shown on level screens (message 5).
        adView = new View(this);
        adView.setBackgroundColor(Color.DKGRAY);
        adView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (50 * getResources().getDisplayMetrics().density));
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        game.addView(adView, adParams);
        waitView = new ProgressBar(this);
        waitView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams waitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        waitParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        game.addView(waitView, waitParams);
        layout = game;

        // execute is given an empty array, so the task receives no URLs.
        new GameLoadTask(this).execute((Object[]) new URL[0]);
    }

    @Override
    protected void onDestroy() {
        // The view is released first, then the receiver is unregistered and the helper disposed;
        // both are nulled so later callbacks see them gone.
        gameView.release();
        if (billingReceiver != null) {
            unregisterReceiver(billingReceiver);
            billingReceiver = null;
        }
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        super.onDestroy();
    }

    /** Hands the display's size and density to the game view. */
    void reportScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The metrics reflect the current configuration, so the view gets the size for the present
        // orientation.
        gameView.setupScreen(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
    }

    void setupBilling() {
        // Both listeners exist before setup starts, so any purchase or consume launched after
        // setup has them.
        consumeFinishedListener = new ConsumeListener(this);
        purchaseFinishedListener = new PurchaseListener(this);
        billingHelper = new BillingHelper();
        billingHelper.startSetup(new BillingSetupListener(this));
    }

    @Override
    public void receivedBroadcast() {
        Log.d("GameActivity", "Received broadcast notification. Querying inventory.");
        // Asks for details of every SKU; the answer arrives in mGotInventoryListener.
        billingHelper.queryInventoryAsync(true, Arrays.asList(ALL_SKUS), mGotInventoryListener);
    }

    private void launchPurchase(String sku) {
        if (billingHelper == null) {
            showError("In-app billing is not set up.");
            return;
        }
        // The spinner stays visible until setLoading(false) hides it.
        setLoading(true);
        billingHelper.launchPurchaseFlow(this, sku, PURCHASE_REQUEST, purchaseFinishedListener, payload);
    }

    /** Codes 102 to 106 buy the hint packs of 40, 100, 200, 500 and 1500. */
    void buyHints(int code) {
        // Example: code 104 gives index 2, hints200.
        launchPurchase(ALL_SKUS[code - 102]);
    }

    void buyUnlock2() {
        launchPurchase("unlock2");
    }

    void buyPremium() {
        launchPurchase("premium");
    }

    void buyStage(String sku) {
        launchPurchase(sku);
    }

    /** The authenticity check: the purchase must carry the payload this app sent. */
    boolean consumePurchase(Purchase purchase) {
        // The comparison is called on this app's payload, so a null payload from the purchase
        // gives false rather than throwing.
        return payload.equals(purchase.getDeveloperPayload());
    }

    void markStageOpened(int stage) {
        openedStages[stage] = true;
    }

    /** A consumed purchase was granted: the view reads its progress again. */
    void engineReady() {
        gameView.refreshProgress();
    }

    /** A purchase flow has ended: the store closes and shows the game again. */
    void onPurchaseComplete() {
        // Only the store flag is cleared; the spinner is not hidden here.
        gameView.state.storeOpen = false;
    }

    void setLoading(boolean loading) {
        waitView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    void setLocale(String language) {
        Locale locale = new Locale(language);
        // Setting the default locale and updating the resources' configuration makes later string
        // lookups use the new language; needsStrings tells the view to fetch its texts again.
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        gameView.needsStrings = true;
    }

    void finishGame() {
        finish();
    }

    void showMessage(String message) {
        // Toasts are shown on the UI thread, so the runnable is posted there and this may be
        // called from any thread.
        runOnUiThread(new LongToastRunnable(this, message));
    }

    void showError(String message) {
        Log.e("GameActivity", message);
        runOnUiThread(new ShortToastRunnable(this, message));
    }

    public static boolean hasAdFree() {
        return isPremium;
    }

    public static boolean hasPart2() {
        return isPart2Unlocked;
    }

    public static boolean ownsStage(int stage) {
        // Out-of-range stages, such as 15 or -1, return false instead of throwing.
        return stage >= 0 && stage < openedStages.length && openedStages[stage];
    }

    static Intent createShareIntent(String text) {
        // A plain-text send intent; the caller decides how to start it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /** Opens the page in the Facebook app when it is installed, else in the browser. */
    static Intent createFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            // getPackageInfo throws NameNotFoundException when the app is absent, which leaves the
            // web address in place.
            pm.getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("GameActivity", "No Facebook app, opening " + url);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
