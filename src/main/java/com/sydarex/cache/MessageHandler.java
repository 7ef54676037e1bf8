/*
 * Dispatches UI commands, sent as Message codes, to the activity: finishing the game, opening
 * store, social and share screens, showing or hiding the ad view, switching locale, and starting
 * purchases of hints, upgrades and stages. Each case reads only m.what, and codes without a case
 * are ignored. The no-argument Handler constructor binds it to the Looper of the thread that
 * creates it, so the work runs there.
 */
package com.sydarex.cache;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sydarex.bendthelight.R;

class MessageHandler extends Handler {
    final GameActivity activity;

    MessageHandler(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message m) {
        super.handleMessage(m);
        switch (m.what) {
            // Code 0 ends the game; break leaves the switch with the same effect as the return
            // used elsewhere.
            case 0:
                activity.finishGame();
                break;
            case 3:
                // The package to open is kept in lastMessage: packageName by default, or
                // appPackage when the game view sets useAltPackage.
                activity.lastMessage = activity.packageName;
                if (activity.gameView.useAltPackage) {
                    activity.lastMessage = activity.appPackage;
                }
                try {
                    // The market: URI needs an installed store app; when none can handle it,
                    // ActivityNotFoundException falls back to the same listing on the web.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + activity.lastMessage)));
                    return;
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + activity.lastMessage)));
                    return;
                }
            case 4:
                // Codes 4 and 5 hide and show the ad view; with no ad view they do nothing.
                if (!(this.activity.adView == null)) {
                    this.activity.adView.setVisibility(View.GONE);
                    return;
                }
                return;
            case 5:
                if (!(this.activity.adView == null)) {
                    this.activity.adView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 6:
                activity.startActivity(GameActivity.createFacebookIntent(activity.getPackageManager(), "https://www.facebook.com/examplestudio"));
                return;
            case 7:
                // The share body is the localized share text, a space and the store URL, offered
                // through a chooser titled with the share header.
                String shareText = activity.getResources().getString(R.string.share_text) + " " + activity.storeUrl;
                String shareTitle = activity.getResources().getString(R.string.share_header);
                Intent chooseIntent = Intent.createChooser(GameActivity.createShareIntent(shareText), shareTitle);
                activity.startActivity(chooseIntent);
                return;
            case 8:
                try {
                    // Same store-app-then-web fallback as code 3, but opening the developer page
                    // for developerName.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://developer?id=" + activity.developerName)));
                    return;
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/developer?id=" + activity.developerName)));
                    return;
                }
            // Codes 20 to 34 each select one fixed language code, from en through tr.
            case 20:
                this.activity.setLocale("en");
                return;
            case 21:
                this.activity.setLocale("ru");
                return;
            case 22:
                this.activity.setLocale("es");
                return;
            case 23:
                this.activity.setLocale("de");
                return;
            case 24:
                this.activity.setLocale("fr");
                return;
            case 25:
                this.activity.setLocale("pt");
                return;
            case 26:
                this.activity.setLocale("it");
                return;
            case 27:
                this.activity.setLocale("nl");
                return;
            case 28:
                this.activity.setLocale("ko");
                return;
            case 29:
                this.activity.setLocale("ja");
                return;
            case 30:
                this.activity.setLocale("zh");
                return;
            case 31:
                this.activity.setLocale("hi");
                return;
            case 32:
                this.activity.setLocale("ar");
                return;
            case 33:
                this.activity.setLocale("in");
                return;
            case 34:
                this.activity.setLocale("tr");
                return;
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
                // buyHints receives the raw code, one of 102 to 106, rather than an SKU.
                activity.buyHints(m.what);
                return;
            case 107:
                activity.buyUnlock2();
                return;
            case 108:
                activity.buyPremium();
                return;
            // Codes 202 to 214 map to SKUs stage2 to stage14, the stage number being the code
            // minus 200, e.g. 207 buys stage7.
            case 202:
                activity.buyStage("stage2");
                return;
            case 203:
                activity.buyStage("stage3");
                return;
            case 204:
                activity.buyStage("stage4");
                return;
            case 205:
                activity.buyStage("stage5");
                return;
            case 206:
                activity.buyStage("stage6");
                return;
            case 207:
                activity.buyStage("stage7");
                return;
            case 208:
                activity.buyStage("stage8");
                return;
            case 209:
                activity.buyStage("stage9");
                return;
            case 210:
                activity.buyStage("stage10");
                return;
            case 211:
                activity.buyStage("stage11");
                return;
            case 212:
                activity.buyStage("stage12");
                return;
            case 213:
                activity.buyStage("stage13");
                return;
            case 214:
                activity.buyStage("stage14");
                return;
            // Unknown codes are dropped silently.
            default:
                return;
        }
    }
}
