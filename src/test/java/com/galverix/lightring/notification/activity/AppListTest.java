/*
 * Drives the app list screen under Robolectric: apps are installed in the shadow package manager,
 * settings are written through the shared preference wrapper, and the screen's rows are read back
 * as label and status text. Each test installs its apps and writes its settings before open(),
 * since the list is loaded when the activity starts; open() then idles the main looper so the
 * load's result reaches the adapter. Menu picks idle the looper too, so any reload they trigger is
 * done before rows are read.
 */
package com.galverix.lightring.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.provider.ProviderUtils;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Values written here are the settings the list reads to choose each row's status.
     */
    private final SharedPrefWrapper pref = LightRingNotificationApp.getSharedPrefWrapper(app);
    /**
     * A distinct object, so assertSame can show that a row's icon came from the package manager
     * and not from a default.
     */
    private final Drawable icon = new ColorDrawable(0xff00ff00);
    private ListAppsActivity activity;

    static void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // A FLAG_SYSTEM package is one the list leaves out until the system app menu item is
        // ticked.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static Toolbar actionBar(Activity activity) {
        return activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
    }

    /** Picks an item of the options menu that AppCompat built in the action bar. */
    static void menu(Activity activity, int id) {
        actionBar(activity).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // The settings cache is static and would carry values over from an earlier test.
        SharedPrefWrapper.cachedSettings.clear();
        // The list loads in an AsyncTask: its work runs in line, its result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void open() {
        // Calling this again builds a new activity, which loads the list afresh from the packages
        // installed by then.
        activity = Robolectric.buildActivity(ListAppsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        ListView list = activity.findViewById(R.id.list_apps);
        // A null convert view makes the adapter inflate a new row on each call, so every read
        // reflects the current data.
        return list.getAdapter().getView(position, null, list);
    }

    private Drawable icon(int position) {
        return ((ImageView) row(position).findViewById(R.id.icon)).getDrawable();
    }

    /** Each row as "label|status". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) activity.findViewById(R.id.list_apps)).getCount(); i++) {
            View row = row(i);
            rows.add(((TextView) row.findViewById(R.id.item)).getText() + "|" + ((TextView) row.findViewById(R.id.item_status)).getText());
        }
        return rows;
    }

    @Test
    public void listsUserAppsByLabelWithIconAndStatus() {
        install("com.example.zeta", "zeta", false);
        install("com.example.beta", "Beta", false);
        install("com.example.alpha", "alpha", false);
        install("com.example.system", "Aaa system", true);
        // Setting keys are the package name followed directly by the setting name, with no
        // separator.
        pref.putBoolean("com.example.betacustom_default_setting", false);
        // Off wins over a custom setting.
        pref.putBoolean("com.example.alpha_ENABLE", false);
        pref.putBoolean("com.example.alphacustom_default_setting", false);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.beta", icon);
        // The app under test is itself an installed user app, so it appears among the rows with
        // the default status.
        open();

        // No system app; labels in order whatever their case.
        assertEquals(List.of("alpha|Disable", "Beta|Custom setting", "Light Ring Notification|Default setting", "zeta|Default setting"), rows());
        // Sorted, Beta is row 1, the only app given an icon.
        assertSame(icon, icon(1));
    }

    @Test
    public void systemAppMenuAddsSystemAppsAndUntickingHidesThem() {
        install("com.example.system", "Aaa system", true);
        open();
        assertFalse(rows().contains("Aaa system|Default setting"));
        menu(activity, R.id.show_system_app);
        // Aaa system sorts before every other label, so once shown it is row 0.
        assertEquals("Aaa system|Default setting", rows().get(0));
        // The same item toggles, so a second pick hides system apps again.
        menu(activity, R.id.show_system_app);
        assertFalse(rows().contains("Aaa system|Default setting"));
    }

    @Test
    public void iconsLoadUpTo180AppsAndAboveThatRowsShowTheDefaultIconWithAToast() {
        // Installs 179 apps, numbered 1001 to 1179; with the app under test that makes 180 rows.
        for (int i = 1001; i < 1180; i++) {
            install("com.example.app" + i, "app" + i, false);
        }
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.app1001", icon);
        open();
        assertEquals(180, rows().size());
        // app1001 sorts first, and at 180 apps its icon is still loaded and no toast is shown.
        assertSame(icon, icon(0));
        assertNull(ShadowToast.getLatestToast());

        // One more app makes 181 rows, above the limit, so row 0 falls back to the platform
        // default icon and a toast says icons could not be loaded.
        install("com.example.zz", "zz", false);
        open();
        assertEquals(android.R.drawable.sym_def_app_icon, shadowOf(icon(0)).getCreatedFromResId());
        assertEquals(app.getString(R.string.can_not_load_app_icon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetAllSettingPutsEveryAppBackToDefaultAndReloads() {
        install("com.example.beta", "Beta", false);
        install("com.example.system", "Aaa system", true);
        pref.putBoolean("com.example.betacustom_default_setting", false);
        // The system app is hidden from the list but given a custom setting, so the reset can be
        // checked for it as well.
        pref.putBoolean("com.example.systemcustom_default_setting", false);
        open();
        assertEquals("Beta|Custom setting", rows().get(0));

        menu(activity, R.id.reset_all_setting);

        assertEquals("Beta|Default setting", rows().get(0));
        // Read back through the provider, where values are stored as text, so the reset default
        // comes back as the string true.
        assertEquals("true", ProviderUtils.getPreference(app, "com.example.systemcustom_default_setting", ""));
        // The reset also sends a broadcast whose action extra is rounded_corner_relocate.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> "rounded_corner_relocate".equals(sent.getStringExtra("action"))));
    }

    @Test
    public void tappingAnAppOpensItsSettingsAndUpGoesBackToTheSettingsScreen() {
        install("com.example.beta", "Beta", false);
        open();
        ((ListView) activity.findViewById(R.id.list_apps)).performItemClick(row(0), 0, 0);

        // The tapped row's label and package name reach the per-app settings screen as the title
        // and key extras.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomAppSettingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Beta", opened.getStringExtra("title"));
        assertEquals("com.example.beta", opened.getStringExtra("key"));

        // The system takes the up step to the manifest's parent; here the list closes.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // The parent is read from the manifest, since the shadow does not navigate to it.
        assertEquals(LightRingNotificationActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
