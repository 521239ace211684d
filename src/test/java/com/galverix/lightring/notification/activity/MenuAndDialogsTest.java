/*
 * Tests the main settings screen's menu items, preference entries and dialogs: feedback mail,
 * about, donations, ad removal, the rate reminder and the interstitial request. TestBilling, which
 * the per-app settings tests also use, records every SKU a buy is started for and adds its owned
 * SKUs to the purchase list. Tests install it through the static BaseActivity.mService. The
 * helpers open a dialog from the toolbar menu or from a preference click and take the latest
 * dialog shown; ok() presses the positive button and idles the looper.
 */
package com.galverix.lightring.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.custom.rate.RatingDialog;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;
import com.galverix.lightring.notification.utils.Constants;
import com.galverix.lightring.notification.utils.LogUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuAndDialogsTest {

    /** Test-only billing: the stand-in's answers plus the owned SKUs; records purchases started. */
    static class TestBilling extends IInAppBillingService.Stub {
        /**
         * Both calls are answered first by the service that Stub.asInterface(null) returns, and
         * the answer is then adjusted.
         */
        final IInAppBillingService standIn = IInAppBillingService.Stub.asInterface(null);
        final List<String> owned;
        /**
         * Every SKU for which getBuyIntent was called, in call order and with repeats kept.
         */
        final List<String> bought = new ArrayList<>();

        TestBilling(String... owned) {
            this.owned = Arrays.asList(owned);
        }

        @Override
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) throws RemoteException {
            // Records the SKU before delegating, so the buy is counted even if the delegated call
            // throws.
            bought.add(sku);
            return standIn.getBuyIntent(v, pkg, sku, type, payload);
        }

        @Override
        public Bundle getPurchases(int v, String pkg, String type, String token) throws RemoteException {
            Bundle answer = standIn.getPurchases(v, pkg, type, token);
            // Appends the owned SKUs to the list the delegated answer already holds, so that
            // answer must carry a non-null INAPP_PURCHASE_ITEM_LIST.
            answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").addAll(owned);
            return answer;
        }
    }

    @After
    public void reset() {
        // static state that outlives a Robolectric test
        BaseActivity.mService = null;
        LogUtils.isLogging = false;
        LogUtils.logDebug = "";
        SharedPrefWrapper.cachedSettings.clear();
    }

    private static LightRingNotificationActivity start() {
        return Robolectric.buildActivity(LightRingNotificationActivity.class).setup().get();
    }

    private static MenuItem menuItem(LightRingNotificationActivity activity, int id) {
        // Menu items are read from the toolbar that serves as the action bar.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(id);
    }

    private static AlertDialog select(LightRingNotificationActivity activity, int id) {
        // Calls the handler directly, as a tapped item would.
        activity.onOptionsItemSelected(menuItem(activity, id));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog clickEntry(LightRingNotificationActivity activity, String key) {
        Preference pref = ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.pref_main)).findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted; the dialog must be closed afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** Checks that the activity last started the feedback mail chooser; returns the mail's text. */
    private static String sentMailText(LightRingNotificationActivity activity) {
        // The mail goes out through a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipients come from the feedback_mail string, split on semicolons.
        assertEquals(Arrays.asList(activity.getString(R.string.feedback_mail).split(";")),
                Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        return mail.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void contactUsAndFeedbackEntryMailTheTypedTextWithTheLogsWhenAttached() {
        // With logging on, the attach-log checkbox is shown and LogUtils.d collects text.
        LogUtils.isLogging = true;
        LightRingNotificationActivity activity = start();
        LightRingNotificationApp.getSharedPrefWrapper(activity).putString(Constants.KEY_LOG, "service log");

        AlertDialog dialog = select(activity, R.id.contactus);
        ((EditText) dialog.findViewById(R.id.feedback_content)).setText("ring too dim");
        CheckBox attach = (CheckBox) dialog.findViewById(R.id.attach_log);
        assertEquals(View.VISIBLE, attach.getVisibility());
        // Checking the box adds the stored service log and the in-memory debug log after the typed
        // text.
        attach.performClick();
        // Logged after the dialog opened, which shows that log text written up to the OK press is
        // included.
        LogUtils.d("ring %d", 3);
        ok(dialog);
        String text = sentMailText(activity);
        // initPurchaseService begin comes from the screen's own start, and ring 3 comes from the
        // formatted call above.
        assertTrue(text, text.startsWith("ring too dim") && text.contains("service log")
                && text.contains("initPurchaseService begin") && text.contains("ring 3"));

        // With logging off, the checkbox is hidden and the mail carries only the typed text.
        LogUtils.isLogging = false;
        dialog = clickEntry(activity, "feedback");
        assertEquals(View.GONE, dialog.findViewById(R.id.attach_log).getVisibility());
        ((EditText) dialog.findViewById(R.id.feedback_content)).setText("thanks");
        ok(dialog);
        assertEquals("thanks", sentMailText(activity));
    }

    @Test
    public void aboutShowsTheManifestVersion() {
        AlertDialog dialog = select(start(), R.id.about);
        // The label is the manifest's version name with a Version: prefix.
        assertEquals("Version: 1.0", ((TextView) dialog.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void donateMenuAndEntryStartThePurchaseOfTheCheckedSkuAndGrantNothing() {
        LightRingNotificationActivity activity = start();
        TestBilling billing = new TestBilling();
        BaseActivity.mService = billing;

        AlertDialog dialog = select(activity, R.id.menu_donate);
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radioDonate);
        List<String> skus = new ArrayList<>();
        // Each radio button's resource entry name must equal its SKU constant, in this order.
        for (int i = 0; i < group.getChildCount(); i++) {
            skus.add(activity.getResources().getResourceEntryName(group.getChildAt(i).getId()));
        }
        assertEquals(Arrays.asList(Constants.SKU_2_USD, Constants.SKU_5_USD, Constants.SKU_10_USD,
                Constants.SKU_20_USD, Constants.SKU_50_USD), skus);
        // The third button, SKU_10_USD.
        group.getChildAt(2).performClick();
        ok(dialog);

        // OK on the entry's dialog with no choice made starts SKU_2_USD.
        ok(clickEntry(activity, "donate"));
        assertEquals(Arrays.asList(Constants.SKU_10_USD, Constants.SKU_2_USD), billing.bought);
        // Starting a buy grants nothing, because the owned list is still empty.
        assertFalse(activity.isPurchased(Constants.SKU_10_USD));
        assertFalse(activity.isPurchased(Constants.SKU_NO_ADS));
    }

    @Test
    public void disableAdsIsShownWhileNoAdsIsNotPurchasedAndStartsThatPurchase() {
        TestBilling billing = new TestBilling();
        // Installed before start, so the menu is built while no SKU is owned.
        BaseActivity.mService = billing;
        LightRingNotificationActivity activity = start();
        assertTrue(menuItem(activity, R.id.disableads).isVisible());
        select(activity, R.id.disableads);
        assertEquals(Arrays.asList(Constants.SKU_NO_ADS), billing.bought);
        assertFalse(activity.isPurchased(Constants.SKU_NO_ADS));

        // Owning SKU_NO_ADS and then rebuilding the menu hides the item.
        BaseActivity.mService = new TestBilling(Constants.SKU_NO_ADS);
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menuItem(activity, R.id.disableads).isVisible());
    }

    private static RatingDialog shownRatingDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RatingDialog) {
                return (RatingDialog) dialog;
            }
        }
        // Null when none of the shown dialogs is a RatingDialog.
        return null;
    }

    /** Starts the screen five times; the rating dialog must open on the fifth start only. */
    private static LightRingNotificationActivity startFiveTimes() {
        // Starts one to four must show no rating dialog.
        for (int i = 1; i < 5; i++) {
            start();
            assertNull("start " + i, shownRatingDialog());
        }
        LightRingNotificationActivity activity = start();
        assertTrue(shownRatingDialog().isShowing());
        return activity;
    }

    @Test
    public void rateReminderOnFifthStartSendsFourStarsToTheStorePage() {
        LightRingNotificationActivity activity = startFiveTimes();
        RatingDialog dialog = shownRatingDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_dialog_rating)).setRating(4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateReminderLowRatingShowsFeedbackBoxWhoseSubmitMailsTheText() {
        LightRingNotificationActivity activity = startFiveTimes();
        RatingDialog dialog = shownRatingDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_dialog_rating)).setRating(3);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rating_dialog_feedback).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.rating_dialog_feedback_text)).setText("needs more shapes");
        dialog.findViewById(R.id.rating_dialog_submit).performClick();
        assertEquals("needs more shapes", sentMailText(activity));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void interstitialIsRequestedWhileNoAdsIsNotPurchasedAndNothingIsShown() {
        LogUtils.isLogging = true;
        LightRingNotificationActivity activity = start();
        // The request is logged during start.
        assertTrue(LogUtils.logDebug.contains("start requestNewInterstitial"));
        // Eight seconds of main-looper time let the delayed show run; it logs a null ad and shows
        // no dialog or activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(LogUtils.logDebug.contains("begin show ads null"));
        assertFalse(LogUtils.logDebug.contains("exception"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With SKU_NO_ADS owned, start makes no request.
        BaseActivity.mService = new TestBilling(Constants.SKU_NO_ADS);
        LogUtils.logDebug = "";
        start();
        assertFalse(LogUtils.logDebug.contains("requestNewInterstitial"));
    }

    @Test
    public void isPurchasedFollowsTheOwnedSkus() {
        LightRingNotificationActivity activity = start();
        // No service is set yet, so the answer is false.
        assertFalse(activity.isPurchased(Constants.SKU_NO_ADS));
        BaseActivity.mService = IInAppBillingService.Stub.asInterface(null);
        // A service that owns nothing also answers false, for the ad SKU and for the edge SKU.
        assertFalse(activity.isPurchased(Constants.SKU_NO_ADS));
        assertFalse(activity.isPurchased(Constants.SKU_LIGHTING_EDGE));

        // any SKU_FULL item unlocks every SKU
        BaseActivity.mService = new TestBilling(Constants.SKU_5_USD);
        assertTrue(activity.isPurchased(Constants.SKU_LIGHTING_EDGE));
        // an SKU_FREE_ADS item outside SKU_FULL only removes ads; the stored grant is taken back
        BaseActivity.mService = new TestBilling(Constants.SKU_2_USD);
        assertTrue(activity.isPurchased(Constants.SKU_NO_ADS));
        assertFalse(activity.isPurchased(Constants.SKU_LIGHTING_EDGE));
        // an owned SKU is its own grant, and the last answer stands while the service is gone
        BaseActivity.mService = new TestBilling(Constants.SKU_IMG_CORNER);
        assertTrue(activity.isPurchased(Constants.SKU_IMG_CORNER));
        BaseActivity.mService = null;
        assertTrue(activity.isPurchased(Constants.SKU_IMG_CORNER));
    }
}
