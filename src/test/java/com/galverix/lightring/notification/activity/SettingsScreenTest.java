/*
 * Drives the settings activity under Robolectric as a user would, clicking or changing each
 * preference, then checking three things: the value in the provider, the broadcast sent, and the
 * preview overlay attached to the window manager. Each test calls launch first, which sets the
 * overlay and notification-listener grants before the activity is created, so the screen is built
 * for that permission state. The helpers share the controller, activity and fragment fields that
 * launch fills in. stored clears the static wrapper cache around each read, so every check sees
 * the provider text rather than a typed value cached by an earlier call.
 */
package com.galverix.lightring.notification.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flask.colorpicker.ColorPickerView;
import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;
import com.galverix.lightring.notification.service.NotificationListener;
import com.galverix.lightring.notification.utils.CommonUtils;
import com.galverix.lightring.notification.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The settings screen as a user meets it: each setting is stored in the provider and, where
 * the code says so, rebuilds the preview overlays.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LightRingNotificationActivity> controller;
    private LightRingNotificationActivity activity;
    private PreferenceFragment fragment;

    /**
     * Grants are applied through the shadows: the overlay flag directly, and the listener by
     * writing this app's flattened listener component into the secure setting, or an empty string
     * when it is not granted.
     */
    private void grant(boolean overlay, boolean listener) {
        ShadowSettings.setCanDrawOverlays(overlay);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                listener ? new ComponentName(app, NotificationListener.class).flattenToString() : "");
    }

    /**
     * grant must run before setup, because the screen decides which permission switches and
     * enabled states to show while it is being created.
     */
    private void launch(boolean overlay, boolean listener) {
        grant(overlay, listener);
        controller = Robolectric.buildActivity(LightRingNotificationActivity.class).setup();
        activity = controller.get();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.pref_main);
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    /**
     * Idling the main looper runs work the click posted, such as overlay rebuilds and broadcasts,
     * before the caller asserts on it.
     */
    private void click(String key) {
        pref(key).performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the preference's change listener directly instead of setting the value, and asserts it
     * returned true, meaning the listener accepted the value.
     */
    private void change(String key, Object value) {
        Preference p = pref(key);
        assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value a new wrapper reads from the provider (the typed cache is left empty). */
    private String stored(String key) {
        // The cache is cleared both before and after the read, so this read goes to the provider
        // and the next read in the test does too; "none" is what comes back for a key that was
        // never stored.
        SharedPrefWrapper.cachedSettings.clear();
        String value = new SharedPrefWrapper(app, Constants.SHARED_PREFERENCE_NAME).getString(key, "none");
        SharedPrefWrapper.cachedSettings.clear();
        return value;
    }

    /** The one preview overlay of this type in the WindowManager, or null. */
    private <T extends View> T overlay(Class<T> type) {
        T found = null;
        // Walks every view the shadow window manager holds; the assertNull fails the test if two
        // overlays of the same type are attached at once.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (type.isInstance(v)) {
                assertNull(found);
                found = type.cast(v);
            }
        }
        return found;
    }

    /** new_value of the last broadcast carrying this action. */
    private String sent(String action) {
        String value = null;
        // The loop overwrites value on each match, so the latest matching broadcast wins; the
        // result is null if none matched.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getStringExtra("action"))) value = i.getStringExtra("new_value");
        }
        return value;
    }

    /** Opens key's colour dialog, touches swatch index (stored at once), presses button. */
    private int pickColour(String key, int index, int button) {
        click(key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = (ColorPickerView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // The picker's width is split into four equal cells, and the touch lands in the middle of
        // cell index on the first row: with width 400, cell is 100 and index 1 touches x 150, y
        // 50.
        float cell = picker.getWidth() / 4f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (index + .5f) * cell, cell / 2, 0));
        // The touched colour is already in the provider before either dialog button is pressed.
        assertEquals(String.valueOf(picker.getSelectedColor()), stored(key));
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picker.getSelectedColor();
    }

    @Test
    public void edgeSettingsAreStoredAndRebuildTheEdge() {
        launch(true, true);
        // The click turns edge_enable on; the assertion shows it starts off, and the edge overlay
        // is only checked after it is on.
        click("edge_enable");
        assertEquals("true", stored("edge_enable"));
        change("edge_size", 9);
        assertEquals("9", stored("edge_size"));
        assertEquals(9f, overlay(EdgeView.class).builder.getEdgeWidth(), 0);
        change("edge_style", "blink_edge");
        assertEquals("blink_edge", stored("edge_style"));
        // Changing the style replaces the overlay with a view of another class rather than
        // restyling the existing one.
        assertEquals(BlinkEdgeView.class, overlay(EdgeView.class).getClass());
        change("radius_corner", 44);
        assertEquals("44", stored("radius_corner"));
        assertEquals(44f, overlay(EdgeView.class).builder.getCornerRadius(), 0);
        change("edge_anim_duration", 12);
        assertEquals("12", stored("edge_anim_duration"));
        // The duration is sent as a cutout_duration broadcast as well as being stored.
        assertEquals("12", sent("cutout_duration"));
    }

    @Test
    public void ringSettingsAreStoredAndRebuildTheRing() {
        launch(true, true);
        change("lring_thickness", 8);
        assertEquals("8", stored("lring_thickness"));
        assertEquals(8f, overlay(CutoutView.class).builder.getRingWidth(), 0);
        change("lring_anime_type", "blink_ring");
        assertEquals("blink_ring", stored("lring_anime_type"));
        assertEquals(BlinkCutoutView.class, overlay(CutoutView.class).getClass());
        click("lring_persistent");
        assertEquals("true", stored("lring_persistent"));
        assertEquals("true", sent("cutout_persist"));

        change("lring_shape", "s10p");
        // The expected box is rebuilt from the phone_width and phone_height the screen stored, and
        // is then compared with the four stored ring_* corner values.
        Rect box = CommonUtils.getCutoutRectf("s10p",
                new Point(Integer.parseInt(stored("phone_width")), Integer.parseInt(stored("phone_height"))));
        assertEquals("s10p", stored("lring_shape"));
        CutoutParams shown = overlay(CutoutView.class).builder;
        assertEquals("s10p", shown.getShape());
        assertEquals(new RectF(box), new RectF(Float.parseFloat(stored("ring_topx")), Float.parseFloat(stored("ring_topy")),
                Float.parseFloat(stored("ring_bottomx")), Float.parseFloat(stored("ring_bottomy"))));

        // Choosing custom opens the cutout selector screen instead of storing the value, so the
        // stored shape remains s10p.
        change("lring_shape", "custom");
        assertEquals(CutoutSelectorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("s10p", stored("lring_shape"));

        // This click turns the ring off; a later ring setting change then attaches no cutout
        // overlay.
        click("lring_enable");
        assertEquals("false", stored("lring_enable"));
        change("lring_thickness", 6);
        assertNull(overlay(CutoutView.class));
    }

    @Test
    public void defaultColourSwitchGatesThePrimaryColour() {
        launch(true, true);
        click("edge_enable");
        change("edge_size", 5);
        // While edge_default_color is on, the primary colour preference is disabled and the edge
        // uses the app's primary_color resource.
        assertTrue(!pref("edge_primary_color").isEnabled());
        assertEquals(app.getResources().getColor(R.color.primary_color), overlay(EdgeView.class).builder.getInitColors()[0]);
        click("edge_default_color");
        assertEquals("false", stored("edge_default_color"));
        assertTrue(pref("edge_primary_color").isEnabled());
        // With the default turned off, the edge takes the stored primary colour, which here is
        // still its initial value, red.
        assertEquals(Color.RED, overlay(EdgeView.class).builder.getInitColors()[0]);
    }

    @Test
    public void colourDialogStoresTouchedColourUntilCancelAndOkRebuilds() {
        launch(true, true);
        click("edge_enable");
        click("edge_default_color");
        // Cancelling puts back the colour held before the dialog, even though the touch had
        // already stored a new one.
        pickColour("edge_primary_color", 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(String.valueOf(Color.RED), stored("edge_primary_color"));
        int primary = pickColour("edge_primary_color", 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(String.valueOf(primary), stored("edge_primary_color"));
        assertArrayEquals(new int[]{primary}, overlay(EdgeView.class).builder.getInitColors());

        int mixed = pickColour("edge_mixed_color", 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals(String.valueOf(mixed), stored("edge_mixed_color"));
        // The mixed colour row carries its own enable toggle; the row view is built here so that
        // the toggle can be clicked.
        View row = pref("edge_mixed_color").getView(null, (ViewGroup) activity.findViewById(android.R.id.list));
        row.findViewById(R.id.color_preference2_enable).performClick();
        assertEquals("true", stored("edge_enable_mixed"));
        // Once mixing is on, both overlays get the primary and mixed colours, in that order.
        assertArrayEquals(new int[]{primary, mixed}, overlay(EdgeView.class).builder.getInitColors());
        assertArrayEquals(new int[]{primary, mixed}, overlay(CutoutView.class).builder.getInitColors());
    }

    @Test
    public void permissionSwitchesOpenSystemScreensUntilBothAreGranted() {
        launch(false, false);
        // With both permissions missing, each switch starts its system screen for a result:
        // overlay permission for this package, and the notification listener settings.
        click("per_overlay");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        click("per_notification");
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        assertNull(overlay(CutoutView.class));
        ShadowSettings.setCanDrawOverlays(true);
        // A RESULT_OK for the overlay request, once overlays may be drawn, attaches the cutout
        // preview without restarting the screen.
        shadowOf(activity).receiveResult(request.intent, LightRingNotificationActivity.RESULT_OK, null);
        assertNotNull(overlay(CutoutView.class));

        grant(true, true);
        // After both grants, a pause and resume removes the permissions category and enables the
        // features.
        controller.pause().resume();
        assertNull(pref("cate_permissions"));
        assertTrue(pref("edge_enable").isEnabled());
    }

    @Test
    public void eachMissingPermissionKeepsItsSwitchAndDisablesTheFeatures() {
        // All four grant combinations, as overlay/listener pairs; state is used in the assertion
        // messages.
        boolean[][] grants = {{false, false}, {true, false}, {false, true}, {true, true}};
        for (boolean[] g : grants) {
            launch(g[0], g[1]);
            String state = g[0] + "/" + g[1];
            // A switch is removed exactly when its permission is granted, and the category only
            // when both are granted.
            assertEquals(state, g[0], pref("per_overlay") == null);
            assertEquals(state, g[1], pref("per_notification") == null);
            assertEquals(state, g[0] && g[1], pref("cate_permissions") == null);
            // One entry per feature category: a category itself always reports disabled.
            for (String feature : new String[]{"edge_enable", "lring_enable", "custom_app"}) {
                assertEquals(state + " " + feature, g[0] && g[1], pref(feature).isEnabled());
            }
        }
    }

    @Test
    public void styleNamesPickTheirViewClassUnknownFallsBackToFlash() {
        launch(true, true);
        click("edge_enable");
        // Each row holds the preference key, the value given, and the overlay class expected;
        // "unknown" checks the fallback to the flash views.
        Object[][] cases = {{"edge_style", "blink_edge", BlinkEdgeView.class},
                {"edge_style", "flash_edge", LightingEdgeView.class}, {"edge_style", "unknown", LightingEdgeView.class},
                {"lring_anime_type", "blink_ring", BlinkCutoutView.class},
                {"lring_anime_type", "flash_ring", FlashCutoutView.class}, {"lring_anime_type", "unknown", FlashCutoutView.class}};
        for (Object[] c : cases) {
            change((String) c[0], c[1]);
            // Edge styles are looked up under EdgeView and ring styles under CutoutView, so each
            // case finds the single overlay of its kind.
            Class<? extends View> kind = "edge_style".equals(c[0]) ? EdgeView.class : CutoutView.class;
            assertEquals(c[0] + "=" + c[1], c[2], overlay(kind).getClass());
        }
    }

    @Test
    public void shapeBoxScalesFromItsReferenceScreen() {
        // Fixed expected boxes for each named shape at the given screen size; custom has no box
        // and yields null.
        assertEquals(new Rect(465, 12, 510, 58), CommonUtils.getCutoutRectf("s10e", new Point(540, 1140)));
        assertEquals(new Rect(1237, 33, 1352, 149), CommonUtils.getCutoutRectf("s10", new Point(1440, 3040)));
        assertEquals(new Rect(557, 16, 689, 71), CommonUtils.getCutoutRectf("s10p", new Point(720, 1520)));
        assertNull(CommonUtils.getCutoutRectf("custom", new Point(720, 1520)));
    }

    @Test
    public void guideShowsTheVendorsTextsOrIsRemoved() {
        // Each row is a manufacturer, the expected guide title, and the expected miui_1 summary; 0
        // means that preference is expected to be removed, so Google gets neither and Meizu keeps
        // only the guide.
        Object[][] vendors = {{"Xiaomi", R.string.miui, R.string.miui_sum_1}, {"HUAWEI", R.string.emui, R.string.emui_sum_1},
                {"Meizu", R.string.flyme, 0}, {"OPPO", R.string.coloros, R.string.coloros_sum_1},
                {"samsung", R.string.samsung, R.string.samsung_sum}, {"Google", 0, 0}};
        for (Object[] v : vendors) {
            ShadowBuild.setManufacturer((String) v[0]);
            launch(true, true);
            Preference guide = pref("guide");
            Preference texts = pref("miui_1");
            // The removed-or-shown outcome is compared as text, with null standing for a
            // preference that is not on the screen.
            assertEquals((String) v[0], v[1].equals(0) ? null : app.getString((Integer) v[1]), guide == null ? null : guide.getTitle().toString());
            assertEquals((String) v[0], v[2].equals(0) ? null : app.getString((Integer) v[2]), texts == null ? null : texts.getSummary().toString());
        }
    }

    @Test
    public void customAppAndPlaystoreOpenTheirScreens() {
        launch(true, true);
        // custom_app opens the app list screen, and playstore opens a market search view intent.
        click("custom_app");
        assertEquals(ListAppsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click("playstore");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:ExampleDeveloper", store.getDataString());
    }
}
