/*
 * Exercises SharedPrefWrapper and ProviderUtils, which keep settings in three places: a local
 * preferences file, a provider table keyed by MODULE and key, and a static typed cache. Putting a
 * value writes all three and sends a clear_cached broadcast; reads go through the cache unless a
 * key is listed in prefNotSync. The app syncs provider text back into the local file, with
 * purchase keys going to a separate file, when the settings screen opens, and pushes changed local
 * values to the provider when it pauses. setUp and tearDown reset the static cache, MODULE and the
 * key sets, because they outlive each test.
 */
package com.galverix.lightring.notification.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.activity.LightRingNotificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final LightRingNotificationApp app = (LightRingNotificationApp) RuntimeEnvironment.getApplication();
    private final SharedPrefWrapper pref = LightRingNotificationApp.getSharedPrefWrapper(app);
    /**
     * The local settings file that wrapper puts write to, and the purchase file that prefPurchase
     * keys are copied into.
     */
    private final SharedPreferences local = app.getSharedPreferences("com.galverix.lightring.notification.settings", 0);
    private final SharedPreferences purchase = app.getSharedPreferences("com.galverix.lightring.notification.purcharse", 0);

    @Before
    public void setUp() {
        // The cache and the key lists are static and would carry values over between tests.
        SharedPrefWrapper.cachedSettings.clear();
    }

    @After
    public void tearDown() {
        // MODULE is static and one test changes it, so it is put back here to keep later tests on
        // the LIGHTRING rows.
        ProviderUtils.MODULE = "LIGHTRING";
        LightRingNotificationApp.prefNotSync.clear();
        LightRingNotificationApp.prefPurchase.clear();
    }

    /**
     * Counts every clear_cached broadcast the app has sent so far, so tests assert on differences
     * in the count.
     */
    private long clearCachedBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> "com.galverix.lightring.notification".equals(sent.getAction())
                        && "clear_cached".equals(sent.getStringExtra("action")))
                .count();
    }

    @Test
    public void providerKeepsOneValuePerModuleAndKey() {
        // The provider keeps one row per module and key, so a second put overwrites it, and
        // another module sees only its own rows.
        assertTrue(ProviderUtils.getAllPreferences(app).isEmpty());
        ProviderUtils.setPreference(app, "edge_size", "5");
        ProviderUtils.setPreference(app, "edge_size", "9");
        ProviderUtils.setPreference(app, "edge_style", "blink_edge");
        ProviderUtils.MODULE = "OTHER";
        ProviderUtils.setPreference(app, "edge_size", "1");
        assertEquals(Collections.singletonMap("edge_size", "1"), ProviderUtils.getAllPreferences(app));
        ProviderUtils.MODULE = "LIGHTRING";

        assertEquals("9", ProviderUtils.getPreference(app, "edge_size", "0"));
        Map<String, String> all = new HashMap<>();
        all.put("edge_size", "9");
        all.put("edge_style", "blink_edge");
        assertEquals(all, ProviderUtils.getAllPreferences(app));

        // deleteKey removes only the current module's row; the OTHER module's edge_size survives.
        ProviderUtils.deleteKey(app, "edge_size");
        assertEquals("0", ProviderUtils.getPreference(app, "edge_size", "0"));
        assertEquals("blink_edge", ProviderUtils.getPreference(app, "edge_style", "flash_edge"));
        ProviderUtils.MODULE = "OTHER";
        assertEquals("1", ProviderUtils.getPreference(app, "edge_size", "0"));
    }

    @Test
    public void putWritesFileProviderAndCacheAndGetReadsProviderThroughTheCache() {
        // One put writes the local file and the provider, and sends one clear_cached broadcast.
        pref.putString("edge_style", "blink_edge");
        assertEquals("blink_edge", local.getString("edge_style", null));
        assertEquals("blink_edge", ProviderUtils.getPreference(app, "edge_style", null));
        assertEquals(1, clearCachedBroadcasts());

        // Another process writes the provider: the cached value stays until the cache is cleared.
        ProviderUtils.setPreference(app, "edge_style", "flash_edge");
        assertEquals("blink_edge", pref.getString("edge_style", ""));
        SharedPrefWrapper.cachedSettings.clear();
        assertEquals("flash_edge", pref.getString("edge_style", ""));

        // A key kept out of sync reads the provider on every call.
        LightRingNotificationApp.prefNotSync.add("edge_style");
        ProviderUtils.setPreference(app, "edge_style", "blink_edge");
        assertEquals("blink_edge", pref.getString("edge_style", ""));

        pref.putInt("edge_size", 12);
        pref.putBoolean("edge_enable", false);
        pref.putFloat("ring_topx", 1.5f);
        SharedPrefWrapper.cachedSettings.clear();
        assertEquals(12, pref.getInt("edge_size", 5));
        assertFalse(pref.getBoolean("edge_enable", true));
        assertEquals(1.5f, pref.getFloat("ring_topx", 0), 0);
        // Three more typed puts bring the total to four broadcasts, one for each put.
        assertEquals(4, clearCachedBroadcasts());

        // A deleted key reads its default; a set reads back as put; a key read as text reads as a
        // boolean too.
        pref.deleteKey("edge_size");
        assertEquals(5, pref.getInt("edge_size", 5));
        pref.putStringSet("apps", new HashSet<>(Arrays.asList("a", "b")));
        SharedPrefWrapper.cachedSettings.clear();
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), pref.getStringSet("apps", null));
        // Values are kept as text in the provider, so a boolean put reads back as "false" through
        // getString.
        assertEquals("false", pref.getString("edge_enable", ""));
        assertFalse(pref.getBoolean("edge_enable", true));
    }

    @Test
    public void localOnlyPutsLeaveProviderAndCacheAlone() {
        pref.putString("edge_style", "blink_edge");
        // The overloads with false write only the local file, so provider reads still give the
        // earlier value or the default, and no further broadcast is sent.
        pref.putString("edge_style", "flash_edge", false);
        pref.putInt("edge_size", 3, false);
        pref.putBoolean("edge_enable", false, false);

        assertEquals("flash_edge", local.getString("edge_style", null));
        assertEquals(3, local.getInt("edge_size", 0));
        assertFalse(local.getBoolean("edge_enable", true));
        assertEquals("blink_edge", pref.getString("edge_style", ""));
        assertEquals(5, pref.getInt("edge_size", 5));
        assertTrue(pref.getBoolean("edge_enable", true));
        assertEquals(1, clearCachedBroadcasts());
    }

    @Test
    public void gettersParseTheProviderText() {
        // The getters parse the provider text: "TRUE" reads as false here, a missing set reads as
        // a set holding one empty string rather than the default, and non-numeric text makes
        // getInt throw.
        ProviderUtils.setPreference(app, "edge_enable", "TRUE");
        ProviderUtils.setPreference(app, "edge_size", "abc");
        assertFalse(pref.getBoolean("edge_enable", true));
        assertEquals(new HashSet<>(Collections.singletonList("")), pref.getStringSet("apps", null));
        try {
            pref.getInt("edge_size", 5);
            throw new AssertionError("a value that is not a number must throw");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void openingTheSettingsScreenCopiesProviderValuesIntoTheLocalFile() {
        ProviderUtils.setPreference(app, "edge_enable", "false");
        ProviderUtils.setPreference(app, "edge_size", "12");
        ProviderUtils.setPreference(app, "edge_style", "blink_edge");
        // The stale cached 3 must not survive opening the screen; the later getInt sees the
        // provider's 12.
        SharedPrefWrapper.cachedSettings.put("edge_size", 3);

        Robolectric.buildActivity(LightRingNotificationActivity.class).setup();

        assertFalse(local.getBoolean("edge_enable", true));
        assertEquals(12, local.getInt("edge_size", 0));
        assertEquals("blink_edge", local.getString("edge_style", null));
        assertEquals(12, pref.getInt("edge_size", 5));
    }

    @Test
    public void syncProviderConvertsEachValueByItsText() {
        // Each provider text is converted as it is synced: a number too big for an int stays text,
        // "TRUE" stays text, "[a, b]" becomes a set, and "[]" leaves the existing local set alone.
        local.edit().putStringSet("empty", new HashSet<>(Arrays.asList("x"))).commit();
        local.edit().putString("same", "keep").commit();
        ProviderUtils.setPreference(app, "big", "3000000000");
        ProviderUtils.setPreference(app, "upper", "TRUE");
        ProviderUtils.setPreference(app, "set", "[a, b]");
        ProviderUtils.setPreference(app, "empty", "[]");
        ProviderUtils.setPreference(app, "same", "keep");
        ProviderUtils.setPreference(app, "noads", "true");
        // Purchase keys go to the purchase file as booleans; donate has no provider value, so
        // nothing is written for it.
        LightRingNotificationApp.prefPurchase.add("noads");
        LightRingNotificationApp.prefPurchase.add("donate");

        app.syncProvider();

        assertEquals("3000000000", local.getString("big", null));
        assertEquals("TRUE", local.getString("upper", null));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), local.getStringSet("set", null));
        assertEquals(new HashSet<>(Arrays.asList("x")), local.getStringSet("empty", null));
        assertEquals("keep", local.getString("same", null));
        assertTrue(purchase.getBoolean("noads", false));
        assertFalse(purchase.contains("donate"));
    }

    @Test
    public void pausingAScreenPushesChangedLocalValuesToTheProvider() {
        ActivityController<LightRingNotificationActivity> screen = Robolectric.buildActivity(LightRingNotificationActivity.class).setup();
        // Local values changed after the screen opened; edge_enable is in prefNotSync, so the
        // pause must leave its provider row empty.
        pref.getEditor().putInt("edge_size", 9).putBoolean("edge_enable", false).commit();
        purchase.edit().putBoolean("noads", true).commit();
        LightRingNotificationApp.prefNotSync.add("edge_enable");
        SharedPrefWrapper.cachedSettings.put("edge_size", 5);
        long before = clearCachedBroadcasts();

        // The pause pushes edge_size and the purchase file's noads to the provider, clears the
        // whole cache, and sends one clear_cached broadcast.
        screen.pause();

        assertEquals("9", ProviderUtils.getPreference(app, "edge_size", ""));
        assertEquals("", ProviderUtils.getPreference(app, "edge_enable", ""));
        assertEquals("true", ProviderUtils.getPreference(app, "noads", ""));
        assertTrue(SharedPrefWrapper.cachedSettings.isEmpty());
        assertEquals(before + 1, clearCachedBroadcasts());

        // Nothing changed since: nothing is pushed and the cache is kept.
        SharedPrefWrapper.cachedSettings.put("edge_size", 9);
        screen.stop();
        assertEquals(before + 1, clearCachedBroadcasts());
        assertEquals(9, SharedPrefWrapper.cachedSettings.get("edge_size"));
    }
}
