/*
 * Drives the per-app settings screen for one package through Robolectric, finding each preference
 * row by its position in the fragment's list and tapping or editing it as a user would. Results
 * are read back through ProviderUtils under keys made of the package name followed by the
 * preference key. The action-bar switch writes the package name followed by _ENABLE. Before each
 * test the static settings cache is cleared and the fake app is registered with its icon; each
 * test sets billing through the static BaseActivity.mService, which is cleared afterwards.
 */
package com.galverix.lightring.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.android.vending.billing.IInAppBillingService;
import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.provider.ProviderUtils;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomAppSettingTest {
    private static final String PKG = "com.example.chat";
    private static final String SKU = "com.galverix.lightring.notification.custom.setting";
    /**
     * These preferences follow the default-setting toggle: they are disabled while it is checked
     * and enabled once it is turned off with the purchase. edge_custom_primary_color and
     * edge_custom_enable_mixed are not in this list.
     */
    private static final List<String> CONTROLS = List.of("lring_custom_enable", "lring_custom_thickness", "lring_custom_anime_type",
            "edge_custom_enable", "edge_custom_size", "edge_custom_style", "edge_custom_default_color", "edge_custom_mixed_color",
            "edge_custom_anim_duration");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as a field so the logo check can compare by identity against the exact drawable
     * registered for the package.
     */
    private final ColorDrawable icon = new ColorDrawable(Color.BLUE);
    private CustomAppSettingActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        // The settings cache is static and would carry values over from an earlier test.
        SharedPrefWrapper.cachedSettings.clear();
        // Registers the package under the label Chat, which is also the title extra that open()
        // passes.
        AppListTest.install(PKG, "Chat", false);
        shadowOf(app.getPackageManager()).setApplicationIcon(PKG, icon);
    }

    @After
    public void tearDown() {
        // mService is static, so a billing object set by one test would otherwise answer the next
        // one.
        BaseActivity.mService = null;
    }

    private void open(Intent intent) {
        // setup() creates, starts and resumes the activity, so the fragment is in place before it
        // is looked up in the pref_specific_time container.
        activity = Robolectric.buildActivity(CustomAppSettingActivity.class, intent).setup().get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.pref_specific_time);
    }

    private void open() {
        // The key extra names the package whose settings are edited.
        open(new Intent(app, CustomAppSettingActivity.class).putExtra("title", "Chat").putExtra("key", PKG));
    }

    private ListView list() {
        return fragment.getView().findViewById(android.R.id.list);
    }

    private int position(String key) {
        int i = 0;
        // Scans the rows until the adapter item is the same Preference object. The key must be
        // shown in the list, because the loop has no other exit.
        while (list().getItemAtPosition(i) != fragment.findPreference(key)) {
            i++;
        }
        return i;
    }

    /** Taps the preference's row, as the user does. */
    private void click(String key) {
        // Passes no view and id 0; only the position is used to pick the row.
        list().performItemClick(null, position(key), 0);
    }

    private View row(String key) {
        // Inflates a fresh row view for the preference, so widgets inside it, such as the seek bar
        // or the mixed-colour checkbox, can be driven directly.
        return list().getAdapter().getView(position(key), null, list());
    }

    private boolean checked(String key) {
        return ((TwoStatePreference) fragment.findPreference(key)).isChecked();
    }

    private String stored(String key) {
        // The empty default means the key was never written or has been deleted.
        return ProviderUtils.getPreference(app, key, "");
    }

    private void assertControlsEnabled(boolean enabled) {
        // Each assertion uses the key as its message, so a failure names the control.
        CONTROLS.forEach(key -> assertEquals(key, enabled, fragment.findPreference(key).isEnabled()));
    }

    @Test
    public void opensWithAppLabelAndIconAndTheSwitchShowsAndWritesEnable() {
        // Stores the app as switched off, so the switch must start unchecked and one click must
        // turn the value to true.
        ProviderUtils.setPreference(app, PKG + "_ENABLE", "false");
        open();
        assertEquals("Chat", AppListTest.actionBar(activity).getTitle().toString());
        assertSame(icon, AppListTest.actionBar(activity).getLogo());

        Switch onOff = activity.findViewById(R.id.switchForActionBar);
        assertFalse(onOff.isChecked());
        onOff.performClick();
        assertEquals("true", stored(PKG + "_ENABLE"));

        // The system takes the up step to the manifest's parent, the app list.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(ListAppsActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void withoutThePurchaseTheDefaultsStayOnAndThePurchaseIsAskedFor() {
        // Owns no SKU, so tapping the toggle starts a buy of SKU instead of changing the toggle.
        MenuAndDialogsTest.TestBilling unpaid = new MenuAndDialogsTest.TestBilling();
        BaseActivity.mService = unpaid;
        open();
        click("custom_default_setting");
        assertEquals(Arrays.asList(SKU), unpaid.bought);
        assertTrue(checked("custom_default_setting"));
        // Nothing is written: the default stays in force rather than a stored false.
        assertEquals("", stored(PKG + "custom_default_setting"));
        assertControlsEnabled(false);

        // The billing stand-in, as the app gets it once bound: unpaid, and it gives no buy intent.
        BaseActivity.mService = IInAppBillingService.Stub.asInterface(null);
        // A second tap with a service that also owns nothing still leaves the toggle checked.
        click("custom_default_setting");
        assertTrue(checked("custom_default_setting"));
    }

    @Test
    public void withThePurchaseEachControlWritesItsPerAppKeyAndAsksForARedraw() {
        // Owns SKU, so the toggle may be turned off.
        BaseActivity.mService = new MenuAndDialogsTest.TestBilling(SKU);
        open();
        click("custom_default_setting");
        assertFalse(checked("custom_default_setting"));
        assertControlsEnabled(true);

        // Each of these three starts checked, so one tap stores false.
        click("lring_custom_enable");
        click("edge_custom_enable");
        click("edge_custom_default_color");
        String[] bars = {"lring_custom_thickness", "edge_custom_size", "edge_custom_anim_duration"};
        // Progress values 9, 10 and 11 go to the three bars in order, so each stored number shows
        // which bar wrote it.
        for (int i = 0; i < 3; i++) {
            ((SeekBar) row(bars[i]).findViewById(R.id.seekbar_preference_bar)).setProgress(9 + i);
        }
        for (String key : List.of("lring_custom_anime_type", "edge_custom_style")) {
            ListPreference style = (ListPreference) fragment.findPreference(key);
            // Calls the change listener with the second entry value, as a chosen list item would;
            // this gives blink_ring and blink_edge.
            style.getOnPreferenceChangeListener().onPreferenceChange(style, style.getEntryValues()[1].toString());
        }
        // The colour rows open the picker; its OK stores the colour shown (the default here).
        for (String key : List.of("edge_custom_primary_color", "edge_custom_mixed_color")) {
            click(key);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work queued on the main looper by the button click before the next picker
            // is opened.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unchecks the mixed-colour enable box inside the row, which gives false for
        // edge_custom_enable_mixed.
        row("edge_custom_mixed_color").findViewById(R.id.color_preference2_enable).performClick();

        // Key and expected stored value in pairs. The colours are whatever each picker showed: red
        // for the primary and magenta for the mixed.
        String[] expected = {"custom_default_setting", "false", "lring_custom_enable", "false", "edge_custom_enable", "false",
                "edge_custom_default_color", "false", "lring_custom_thickness", "9", "edge_custom_size", "10",
                "edge_custom_anim_duration", "11", "lring_custom_anime_type", "blink_ring", "edge_custom_style", "blink_edge",
                "edge_custom_primary_color", "" + Color.RED, "edge_custom_mixed_color", "" + Color.MAGENTA, "edge_custom_enable_mixed", "false"};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], stored(PKG + expected[i]));
        }
        // One redraw for each change that goes through the change listener.
        assertEquals(9, shadowOf(app).getBroadcastIntents().stream().filter(sent -> "rounded_corner_redraw".equals(sent.getStringExtra("action"))).count());
    }

    @Test
    public void resetSettingDeletesThePerAppKeysAndReopensWithTheDefaultsOn() {
        // Every per-app key that the reset must remove, each seeded with 1 so that deletion shows
        // up as the empty default.
        List<String> keys = new ArrayList<>(CONTROLS);
        keys.addAll(List.of("edge_custom_primary_color", "edge_custom_enable_mixed"));
        for (String key : keys) {
            ProviderUtils.setPreference(app, PKG + key, "1");
        }
        // With the defaults stored as off, the controls start enabled, so the effect of the reset
        // is visible.
        ProviderUtils.setPreference(app, PKG + "custom_default_setting", "false");
        open();
        assertControlsEnabled(true);

        AppListTest.menu(activity, R.id.reset_setting);

        assertEquals("true", stored(PKG + "custom_default_setting"));
        for (String key : keys) {
            assertEquals(key, "", stored(PKG + key));
        }
        // Reset finishes the screen and starts it again; the intent it started is reopened to
        // check the fresh state.
        assertTrue(activity.isFinishing());
        open(shadowOf(activity).getNextStartedActivity());
        assertTrue(checked("custom_default_setting"));
        assertTrue(checked("lring_custom_enable"));
        assertControlsEnabled(false);
    }

    @Test
    public void aScreenForAnAppNoLongerInstalledStillSwitchesAndResets() {
        // Nothing is installed and no icon is registered for this package.
        String gone = "com.example.gone";
        open(new Intent(app, CustomAppSettingActivity.class).putExtra("title", "Gone").putExtra("key", gone));
        ((Switch) activity.findViewById(R.id.switchForActionBar)).performClick();
        assertEquals("false", stored(gone + "_ENABLE"));
        AppListTest.menu(activity, R.id.reset_setting);
        assertEquals("true", stored(gone + "custom_default_setting"));
    }
}
