/*
 * Launches the app through its launch intent and checks that the main settings screen opens with
 * its four top categories. On start, the screen must store the phone's width and height, and a
 * default ring box equal to CommonUtils.getCutoutRectf for the s10 shape at that size.
 */
package com.galverix.lightring.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceFragment;

import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.provider.ProviderUtils;
import com.galverix.lightring.notification.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightRingNotificationActivityTest {

    @Test
    public void launcherOpensSettingsAndStoresScreenSizeAndDefaultRing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LightRingNotificationActivity.class.getName(), launch.getComponent().getClassName());

        // The launch intent is passed in, so the activity starts as it would from the launcher.
        LightRingNotificationActivity activity = Robolectric.buildActivity(LightRingNotificationActivity.class, launch).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.pref_main);
        for (String category : new String[]{"cate_permissions", "pref_notification", "cate_lring", "settings"}) {
            assertNotNull(category, fragment.findPreference(category));
        }

        // -1 marks a missing size, which the last assertion rejects.
        int width = Integer.parseInt(ProviderUtils.getPreference(app, "phone_width", "-1"));
        int height = Integer.parseInt(ProviderUtils.getPreference(app, "phone_height", "-1"));
        Rect ring = CommonUtils.getCutoutRectf("s10", new Point(width, height));
        // A delta of 0 means the stored floats must equal the int Rect edges exactly.
        assertEquals(ring.left, Float.parseFloat(ProviderUtils.getPreference(app, "ring_topx", "0")), 0);
        assertEquals(ring.top, Float.parseFloat(ProviderUtils.getPreference(app, "ring_topy", "0")), 0);
        assertEquals(ring.right, Float.parseFloat(ProviderUtils.getPreference(app, "ring_bottomx", "0")), 0);
        assertEquals(ring.bottom, Float.parseFloat(ProviderUtils.getPreference(app, "ring_bottomy", "0")), 0);
        assertEquals(true, width > 0 && height > 0);
    }
}
