/*
 * Exercises the cutout picker, which puts a CropView in a window-manager overlay as wide as the
 * screen and 200 dp tall. The user places a box there by dragging or with four seek bars. open()
 * launches the picker, idles the looper, records the screen width and overlay height, and finds
 * the overlay view; assertBox then checks that the box, the bars and their labels agree. Saved
 * boxes live under the four ring_* float keys, but the picker starts from them only when
 * custom_selected is true.
 */
package com.galverix.lightring.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.cropper.CropView;
import com.galverix.lightring.notification.provider.ProviderUtils;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CutoutSelectorTest {

    /**
     * Kept so a test can destroy the most recently opened picker and check that its overlay is
     * removed.
     */
    private ActivityController<CutoutSelectorActivity> pickerController;
    private CutoutSelectorActivity picker;
    /**
     * Set by each open() call; the expected box coordinates in the tests are written relative to
     * these.
     */
    private int screenW;
    private int overlayH;

    @Before
    public void clearCache() {
        SharedPrefWrapper.cachedSettings.clear();
    }

    @Test
    public void customShapeOpensPickerWhoseCropPlacesTheNextRing() {
        LightRingNotificationActivity settings = Robolectric.buildActivity(LightRingNotificationActivity.class).setup().get();
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.pref_main);
        // Choosing the custom shape through the change listener starts the picker, which is read
        // back as the next started activity.
        change(prefs, "lring_shape", "custom");
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CutoutSelectorActivity.class.getName(), next.getComponent().getClassName());

        CropView crop = open(next);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) crop.getLayoutParams();
        assertEquals(overlayH, lp.height);
        assertEquals(Gravity.TOP | Gravity.START, lp.gravity);
        // No box saved yet: the default 80 px box, 20 px from the top and from the right edge.
        assertBox(crop, screenW - 100, 20, screenW - 20, 100);

        // A press at the box centre moves the whole box. Moving 50 px left and 10 px down turns
        // left screenW-100 into screenW-150 and top 20 into 30, and the size stays 80 by 80.
        drag(crop, screenW - 60, 60, screenW - 110, 70);
        assertBox(crop, screenW - 150, 30, screenW - 70, 110);
        // A press on the bottom edge (y 110) that moves 20 px down shifts only the bottom, to 130.
        // Left, top and right stay where they were.
        drag(crop, screenW - 110, 110, screenW - 110, 130);
        assertBox(crop, screenW - 150, 30, screenW - 70, 130);

        picker.findViewById(R.id.Button_crop).performClick();
        assertTrue(picker.isFinishing());
        Context app = RuntimeEnvironment.getApplication();
        // Cropping a valid box stores the custom shape and marks a box as chosen.
        assertEquals("custom", ProviderUtils.getPreference(app, "lring_shape", ""));
        assertEquals("true", ProviderUtils.getPreference(app, "custom_selected", ""));

        change(prefs, "lring_anime_type", "flash_ring");
        CutoutView ring = null;
        // After the animation type change, a CutoutView is looked for among the window views; if
        // there are several, the last one found is used.
        for (View v : windowViews()) {
            if (v instanceof CutoutView) ring = (CutoutView) v;
        }
        // The ring is drawn around the box, grown by its thickness (5 by default) on every side.
        assertEquals(new RectF(screenW - 155, 25, screenW - 65, 135), ring.buildBound());
    }

    @Test
    public void pickerStartsAtTheSavedBoxOnlyWhenOneWasChosenAndBarsSpanTheOverlay() {
        SharedPrefWrapper prefs = LightRingNotificationApp.getSharedPrefWrapper(RuntimeEnvironment.getApplication());
        // A 100 by 60 box that is saved without custom_selected is ignored, so the picker still
        // opens at the default box.
        saveBox(prefs, 30, 40, 130, 100);
        CropView crop = open(null);
        assertBox(crop, screenW - 100, 20, screenW - 20, 100);

        prefs.putBoolean("custom_selected", true);
        crop = open(null);
        assertBox(crop, 30, 40, 130, 100);
        // For this saved box, the x and y bars stop 100 short of the overlay's width and height,
        // and the w and h bars stop 40 short.
        assertEquals(screenW - 100, bar(R.id.sk_pos_x).getMax());
        assertEquals(overlayH - 100, bar(R.id.sk_pos_y).getMax());
        assertEquals(screenW - 40, bar(R.id.sk_pos_w).getMax());
        assertEquals(overlayH - 40, bar(R.id.sk_pos_h).getMax());
    }

    @Test
    public void xAndYBarsMoveTheBoxWhileWAndHBarsResizeIt() {
        // Opens at the default box: left screenW-100, top 20, 80 by 80.
        CropView crop = open(null);
        // One left key lowers x and one right key raises y. The box keeps its 80 px size and moves
        // to the new origin.
        int x = press(R.id.sk_pos_x, KeyEvent.KEYCODE_DPAD_LEFT);
        int y = press(R.id.sk_pos_y, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(x < screenW - 100 && y > 20);
        assertBox(crop, x, y, x + 80, y + 80);

        // The w and h bars change only the size and leave the origin from the previous step in
        // place.
        int w = press(R.id.sk_pos_w, KeyEvent.KEYCODE_DPAD_RIGHT);
        int h = press(R.id.sk_pos_h, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(w > 80 && h < 80);
        assertBox(crop, x, y, x + w, y + h);
    }

    @Test
    public void circleModeMakesTheBoxSquareAndKeepsItSo() {
        SharedPrefWrapper prefs = LightRingNotificationApp.getSharedPrefWrapper(RuntimeEnvironment.getApplication());
        saveBox(prefs, 30, 40, 130, 100);
        prefs.putBoolean("custom_selected", true);
        CropView crop = open(null);

        // Circle mode squares the box to its smaller side: 100 by 60 becomes 60 by 60, ending at
        // 90, 100.
        picker.findViewById(R.id.crop_circle).performClick();
        assertBox(crop, 30, 40, 90, 100);
        // In circle mode the w and h bars share one maximum.
        assertEquals(bar(R.id.sk_pos_h).getMax(), bar(R.id.sk_pos_w).getMax());

        // While the box is square, either bar sets both sides.
        int w = press(R.id.sk_pos_w, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertBox(crop, 30, 40, 30 + w, 40 + w);
        int h = press(R.id.sk_pos_h, KeyEvent.KEYCODE_DPAD_LEFT);
        assertBox(crop, 30, 40, 30 + h, 40 + h);
        // Dragging the right side alone moves the bottom with it.
        drag(crop, 30 + h, 40 + h / 2f, 30 + h + 25, 40 + h / 2f);
        assertBox(crop, 30, 40, 30 + h + 25, 40 + h + 25);

        // Turning circle mode off gives the w bar its own maximum back. Width then changes without
        // height, and height stays at h + 25.
        picker.findViewById(R.id.crop_circle).performClick();
        assertEquals(screenW - 40, bar(R.id.sk_pos_w).getMax());
        w = press(R.id.sk_pos_w, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertBox(crop, 30, 40, 30 + w, 40 + h + 25);
    }

    @Test
    public void cropSavesOnlyABoxWithAPositiveBottomAndClosesEitherWay() {
        CropView crop = open(null);
        // A zero-height box at the top: its bottom of 0 is not positive, so cropping writes none
        // of the three keys but still finishes the picker.
        crop.initCutoutBound(new RectF(10, 0, 50, 0));
        picker.findViewById(R.id.Button_crop).performClick();
        assertTrue(picker.isFinishing());
        Context app = RuntimeEnvironment.getApplication();
        // none is only the lookup default, so getting it back shows that the key was never
        // written.
        assertEquals("none", ProviderUtils.getPreference(app, "ring_bottomy", "none"));
        assertEquals("none", ProviderUtils.getPreference(app, "custom_selected", "none"));
        assertEquals("none", ProviderUtils.getPreference(app, "lring_shape", "none"));
        // The system then destroys the picker, and its overlay window goes with it.
        pickerController.destroy();
        assertFalse(windowViews().contains(crop));
    }

    /** Starts the picker, lets its overlay lay out and returns that overlay's CropView. */
    private CropView open(Intent intent) {
        // setup() brings the picker to resumed; idling then lets the overlay be added and laid out
        // before its size is read.
        pickerController = Robolectric.buildActivity(CutoutSelectorActivity.class, intent).setup();
        picker = pickerController.get();
        shadowOf(Looper.getMainLooper()).idle();
        Point size = new Point();
        picker.getWindowManager().getDefaultDisplay().getSize(size);
        screenW = size.x;
        // Expected overlay height: 200 dp converted to pixels with the display density.
        overlayH = (int) (200 * picker.getResources().getDisplayMetrics().density);
        CropView crop = null;
        for (View v : windowViews()) {
            // Matched by context as well, because CropViews from earlier pickers in the same test
            // may still be listed.
            if (v instanceof CropView && v.getContext() == picker) crop = (CropView) v;
        }
        assertEquals(screenW, crop.getWidth());
        assertEquals(overlayH, crop.getHeight());
        return crop;
    }

    private java.util.List<View> windowViews() {
        // Every view added through the application's window manager, as recorded by Robolectric's
        // window manager shadow.
        return ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The box, and the four bars and texts that must follow it. */
    private void assertBox(CropView crop, float left, float top, float right, float bottom) {
        assertEquals(new RectF(left, top, right, bottom), crop.getCutoutBound());
        // Each row holds the bar id, the label id and the expected value. Width and height are
        // right minus left and bottom minus top, cast to int to match the bar progress.
        int[][] bars = {{R.id.sk_pos_x, R.id.pos_x, (int) left}, {R.id.sk_pos_y, R.id.pos_y, (int) top},
                {R.id.sk_pos_w, R.id.pos_w, (int) (right - left)}, {R.id.sk_pos_h, R.id.pos_h, (int) (bottom - top)}};
        for (int[] b : bars) {
            assertEquals(b[2], bar(b[0]).getProgress());
            assertEquals(String.valueOf(b[2]), ((TextView) picker.findViewById(b[1])).getText().toString());
        }
    }

    private SeekBar bar(int id) {
        return picker.findViewById(id);
    }

    /** One arrow key on the bar, as a user would move it; returns its new progress. */
    private int press(int id, int keyCode) {
        // Sends only the key-down. The bar's own key step decides how far progress moves, so
        // callers read the result back instead of assuming it.
        bar(id).onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return bar(id).getProgress();
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // Down, move and up at 0, 10 and 20 ms. The move jumps straight to the end point, so each
        // drag is a single step.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void change(PreferenceFragment fragment, String key, Object value) {
        Preference pref = fragment.findPreference(key);
        // Calls the listener directly with the new value, as a selection in the list would.
        pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
    }

    private static void saveBox(SharedPrefWrapper prefs, float left, float top, float right, float bottom) {
        // Stores the top-left corner under ring_top* and the bottom-right corner under
        // ring_bottom*.
        prefs.putFloat("ring_topx", left);
        prefs.putFloat("ring_topy", top);
        prefs.putFloat("ring_bottomx", right);
        prefs.putFloat("ring_bottomy", bottom);
    }
}
