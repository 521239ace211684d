/*
 * Runs the notification listener under Robolectric and checks the overlays it attaches to the
 * window manager for each posted notification. RankedListener returns a ranking map built from the
 * static RANKINGS list, and each notification made by sbn adds a ranking whose channel importance
 * is DEFAULT for "chat" and LOW otherwise. setUp resets that list and the settings cache, then
 * stores a base setup: edge and ring on, edge width 8, ring width 6, and a ring box from (100, 20)
 * to (160, 80). Private view state is read by reflection, and the main looper is idled before each
 * look at the views.
 */
package com.galverix.lightring.notification.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.os.Process;
import android.service.notification.NotificationListenerService.Ranking;
import android.service.notification.NotificationListenerService.RankingMap;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.activity.BlinkCutoutView;
import com.galverix.lightring.notification.activity.BlinkEdgeView;
import com.galverix.lightring.notification.activity.CutoutParams;
import com.galverix.lightring.notification.activity.CutoutView;
import com.galverix.lightring.notification.activity.EdgeView;
import com.galverix.lightring.notification.activity.FlashCutoutView;
import com.galverix.lightring.notification.activity.LightingEdgeParams;
import com.galverix.lightring.notification.activity.LightingEdgeView;
import com.galverix.lightring.notification.activity.LightRingNotificationActivity;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {
    private static final String PKG = "com.example.chat";

    private Context app;
    private SharedPrefWrapper prefs;
    private ServiceController<? extends NotificationListener> controller;
    /**
     * Used both as the notification id and as the post time, and increased after each notification
     * so that every one gets its own key.
     */
    private long postTime = 1000;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RANKINGS.clear();
        SharedPrefWrapper.cachedSettings.clear();
        // These puts write the provider the listener reads, through the same wrapper the app uses.
        prefs = LightRingNotificationApp.getSharedPrefWrapper(app);
        prefs.putBoolean("edge_enable", true);
        prefs.putBoolean("lring_enable", true);
        prefs.putInt("edge_size", 8);
        prefs.putInt("lring_thickness", 6);
        prefs.putFloat("ring_topx", 100);
        prefs.putFloat("ring_topy", 20);
        prefs.putFloat("ring_bottomx", 160);
        prefs.putFloat("ring_bottomy", 80);
    }

    /** The listener as the host binds it: the ranking it reads holds each posted notification's channel. */
    public static class RankedListener extends NotificationListener {
        @Override
        public RankingMap getCurrentRanking() {
            // RankingMap has no public constructor taking rankings, so it is built by reflection
            // from the current RANKINGS contents each time the listener asks for it.
            return ReflectionHelpers.callConstructor(RankingMap.class, ClassParameter.from(Ranking[].class, RANKINGS.toArray(new Ranking[0])));
        }
    }

    private static final List<Ranking> RANKINGS = new ArrayList<>();

    private NotificationListener start() {
        // Only create is called; tests call onNotificationPosted directly instead of binding the
        // service.
        controller = Robolectric.buildService(RankedListener.class).create();
        return controller.get();
    }

    private StatusBarNotification sbn(String pkg, String channel) {
        Notification n = new Notification.Builder(app, channel)
                .setSmallIcon(android.R.drawable.ic_dialog_info).setColor(Color.GREEN).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, (int) postTime, null, 0, 0, n, Process.myUserHandle(), null, postTime++);
        // A ranking is matched to its notification by key, so mKey is copied from the
        // notification, and the channel's importance decides whether the notification may be
        // drawn.
        Ranking ranking = new Ranking();
        ReflectionHelpers.setField(ranking, "mKey", sbn.getKey());
        ReflectionHelpers.setField(ranking, "mChannel", new NotificationChannel(channel, channel,
                "chat".equals(channel) ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
        RANKINGS.add(ranking);
        return sbn;
    }

    private void post(StatusBarNotification sbn) {
        controller.get().onNotificationPosted(sbn);
    }

    private List<View> views() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets posted additions and removals reach the window manager before its
        // views are listed.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        return wm.getViews();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a private field declared on the given class, so subclasses such as BlinkCutoutView can
     * be read through their base's field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static LightingEdgeParams edge(View v) throws Exception {
        return (LightingEdgeParams) field(v, EdgeView.class, "builder");
    }

    private static CutoutParams ring(View v) throws Exception {
        return (CutoutParams) field(v, CutoutView.class, "builder");
    }

    private static ValueAnimator ringAnimator(View v) throws Exception {
        return (ValueAnimator) field(v, CutoutView.class, "animator");
    }

    private static WindowManager.LayoutParams lp(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void postedNotificationDrawsEdgeAndRingAsTheSettingsSay() throws Exception {
        prefs.putBoolean("edge_enable_mixed", true);
        prefs.putInt("edge_mixed_color", Color.YELLOW);
        start();
        post(sbn(PKG, "chat"));
        List<View> views = views();
        // The edge overlay is added first and the ring second; later tests rely on index 1 being
        // the ring.
        assertEquals(2, views.size());
        View edge = views.get(0);
        View ring = views.get(1);
        assertEquals(LightingEdgeView.class, edge.getClass());
        assertEquals(FlashCutoutView.class, ring.getClass());
        DisplayMetrics metrics = new DisplayMetrics();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getMetrics(metrics);
        assertEquals(metrics.widthPixels, lp(edge).width);
        assertEquals(metrics.heightPixels, lp(edge).height);
        assertEquals(8f, edge(edge).getEdgeWidth(), 0);
        // The ring's window is the stored box grown by the ring width (6) on each side, plus 2.
        assertArrayEquals(new int[]{94, 14, 74, 74}, new int[]{lp(ring).x, lp(ring).y, lp(ring).width, lp(ring).height});
        // With mixing on, the colours are the notification's colour, then the mixed colour, then
        // the notification's colour again.
        int[] notificationAndMixed = {Color.GREEN, Color.YELLOW, Color.GREEN};
        assertArrayEquals(notificationAndMixed, edge(edge).getColors());
        assertArrayEquals(notificationAndMixed, ring(ring).getColors());
        controller.destroy();

        // Own primary colour, no mix, blink styles; then the ring alone when the edge is off.
        prefs.putBoolean("edge_default_color", false);
        prefs.putInt("edge_primary_color", Color.BLUE);
        prefs.putBoolean("edge_enable_mixed", false);
        prefs.putString("edge_style", "blink_edge");
        prefs.putString("lring_anime_type", "blink_ring");
        start();
        post(sbn(PKG, "chat"));
        views = views();
        assertEquals(BlinkEdgeView.class, views.get(0).getClass());
        assertEquals(BlinkCutoutView.class, views.get(1).getClass());
        // Without mixing, the middle entry is transparent, and the primary colour stands in for
        // the notification's colour because the default colour is off.
        int[] primary = {Color.BLUE, Color.TRANSPARENT, Color.BLUE};
        assertArrayEquals(primary, edge(views.get(0)).getColors());
        assertArrayEquals(primary, ring(views.get(1)).getColors());
        controller.destroy();

        // With the edge off, only the ring overlay is attached.
        prefs.putBoolean("edge_enable", false);
        start();
        post(sbn(PKG, "chat"));
        views = views();
        assertEquals(1, views.size());
        assertEquals(BlinkCutoutView.class, views.get(0).getClass());
    }

    @Test
    public void appOwnSettingsApplyWhenItsCustomDefaultIsOff() throws Exception {
        // Keys as CustomAppSettingActivity writes them.
        prefs.putBoolean(PKG + "custom_default_setting", false);
        prefs.putString(PKG + "edge_custom_style", "blink_edge");
        prefs.putString(PKG + "lring_custom_anime_type", "blink_ring");
        prefs.putBoolean(PKG + "edge_custom_default_color", false);
        prefs.putInt(PKG + "edge_custom_primary_color", Color.CYAN);
        prefs.putInt(PKG + "edge_custom_size", 12);
        prefs.putInt(PKG + "lring_custom_thickness", 4);
        start();
        post(sbn(PKG, "chat"));
        List<View> views = views();
        assertEquals(BlinkEdgeView.class, views.get(0).getClass());
        assertEquals(BlinkCutoutView.class, views.get(1).getClass());
        int[] own = {Color.CYAN, Color.TRANSPARENT, Color.CYAN};
        assertArrayEquals(own, edge(views.get(0)).getColors());
        assertArrayEquals(own, ring(views.get(1)).getColors());
        assertEquals(12f, edge(views.get(0)).getEdgeWidth(), 0);
        // The app's ring width of 4 moves the window to x = 100 - 4 = 96 and makes it 60 + 2 * 4 +
        // 2 = 70 wide.
        assertEquals(96, lp(views.get(1)).x);
        assertEquals(70, lp(views.get(1)).width);
        controller.destroy();

        // The app's own switches: ring off leaves the edge; edge off too leaves nothing.
        prefs.putBoolean(PKG + "lring_custom_enable", false);
        start();
        post(sbn(PKG, "chat"));
        views = views();
        assertEquals(1, views.size());
        assertEquals(BlinkEdgeView.class, views.get(0).getClass());
        controller.destroy();

        prefs.putBoolean(PKG + "edge_custom_enable", false);
        start();
        post(sbn(PKG, "chat"));
        assertEquals(0, views().size());
        // The per-app switches affect only that package; another app's notification still gets
        // both overlays.
        post(sbn("com.example.other", "chat"));
        assertEquals(2, views().size());
    }

    @Test
    public void nothingIsDrawnForADisabledAppAFilteredNotificationOrAnIdleScreen() {
        // Each of these is filtered out: an app disabled through its package + "_ENABLE" key, an
        // ongoing notification, and a notification on a low-importance channel.
        prefs.putBoolean("com.example.muted_ENABLE", false);
        start();
        post(sbn("com.example.muted", "chat"));
        StatusBarNotification ongoing = sbn(PKG, "chat");
        ongoing.getNotification().flags |= Notification.FLAG_ONGOING_EVENT;
        post(ongoing);
        post(sbn(PKG, "quiet"));
        assertEquals(0, views().size());

        // With the display off, a notification that passes every other check is still not drawn.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        post(sbn(PKG, "chat"));
        assertEquals(0, views().size());
        controller.destroy();

        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_ON);
        // Power save mode is on before the service starts, so nothing is drawn from the first
        // post.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        start();
        post(sbn(PKG, "chat"));
        assertEquals(0, views().size());
    }

    @Test
    public void theSameNotificationIsNotDrawnTwice() {
        prefs.putBoolean("lring_persistent", true);
        start();
        StatusBarNotification first = sbn(PKG, "chat");
        post(first);
        View ring = views().get(1);
        // Removal hides the persistent ring; posting the same notification again leaves the same
        // view hidden, while a new notification attaches a new, visible ring.
        controller.get().onNotificationRemoved(first);
        post(first);
        assertSame(ring, views().get(1));
        assertEquals(View.GONE, ring.getVisibility());
        post(sbn(PKG, "chat"));
        View next = views().get(1);
        assertTrue(next != ring && next.getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsWritesClearTheListenersCache() {
        start();
        SharedPrefWrapper.cachedSettings.put("edge_size", 20);
        // The wrapper put broadcasts clear_cached, and once the looper is idled the running
        // listener has emptied the whole cache.
        prefs.putInt("radius_corner", 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPrefWrapper.cachedSettings.isEmpty());
    }

    @Test
    public void durationAndPersistChangesOnTheSettingsScreenUpdateTheRingAnimator() throws Exception {
        start();
        post(sbn(PKG, "chat"));
        View ring = views().get(1);
        LightRingNotificationActivity activity = Robolectric.buildActivity(LightRingNotificationActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.pref_main);
        Preference duration = fragment.findPreference("edge_anim_duration");
        // The duration is given in seconds, and the ring's animator takes it in milliseconds: 3
        // becomes 3000.
        duration.getOnPreferenceChangeListener().onPreferenceChange(duration, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, ringAnimator(ring).getDuration());
        assertEquals(View.VISIBLE, ring.getVisibility());
        Preference persist = fragment.findPreference("lring_persistent");
        // Turning persistence on makes the animator repeat without end and hides the ring; turning
        // it off sets the repeat count back to 0.
        persist.getOnPreferenceChangeListener().onPreferenceChange(persist, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ValueAnimator.INFINITE, shadowOf(ringAnimator(ring)).getActualRepeatCount());
        assertEquals(View.GONE, ring.getVisibility());
        persist.getOnPreferenceChangeListener().onPreferenceChange(persist, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(ringAnimator(ring)).getActualRepeatCount());
    }

    @Test
    public void screenOnAndGlanceGoneRedrawFromTheActiveNotifications() {
        // Each action redraws from the active notifications without a new post; the quiet one is
        // filtered, so the chat one gives the edge and ring.
        for (String action : new String[]{Intent.ACTION_SCREEN_ON, "com.galverix.glance.VIEW_GONE"}) {
            ShadowNotificationListenerService shadow = Shadow.extract(start());
            shadow.addActiveNotification(sbn(PKG, "quiet"));
            shadow.addActiveNotification(sbn(PKG, "chat"));
            assertEquals(0, views().size());
            send(new Intent(action));
            assertEquals(action, 2, views().size());
            controller.destroy();
        }
    }

    @Test
    public void powerSaverOnDropsBothOverlaysAndHaltsDrawing() {
        start();
        post(sbn(PKG, "chat"));
        assertEquals(2, views().size());
        ShadowPowerManager pm = shadowOf(app.getSystemService(PowerManager.class));
        pm.setIsPowerSaveMode(true);
        // Power save state is read again when its change broadcast arrives: turning it on removes
        // both overlays and stops drawing, and turning it off lets the next post draw again.
        send(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        assertEquals(0, views().size());
        post(sbn(PKG, "chat"));
        assertEquals(0, views().size());
        pm.setIsPowerSaveMode(false);
        send(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        post(sbn(PKG, "chat"));
        assertEquals(2, views().size());
    }

    @Test
    public void rotationDropsBothOverlays() {
        start();
        post(sbn(PKG, "chat"));
        // A configuration change with no rotation keeps the overlays; only after the display
        // rotates does the same broadcast remove them.
        send(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertEquals(2, views().size());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        send(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertEquals(0, views().size());
    }

    @Test
    public void aPersistentRingFlashesPastItsFirstRunAndCanBeStartedAgainAfterADetach() throws Exception {
        prefs.putBoolean("lring_persistent", true);
        start();
        post(sbn(PKG, "chat"));
        CutoutView ring = (CutoutView) views().get(1);
        ValueAnimator animator = ringAnimator(ring);
        // Halfway through the second run, the ring shows in full again.
        animator.setCurrentPlayTime(animator.getDuration() * 3 / 2);
        assertEquals(1f, ring.getAlpha(), 0);

        // After the ring is detached, startAnimation starts the animator again.
        app.getSystemService(WindowManager.class).removeViewImmediate(ring);
        ring.startAnimation();
        assertTrue(ringAnimator(ring).isStarted());
    }

    @Test
    public void removedNotificationHidesOnlyAPersistentRing() {
        start();
        StatusBarNotification sbn = sbn(PKG, "chat");
        post(sbn);
        View ring = views().get(1);
        controller.get().onNotificationRemoved(sbn);
        // Without persistence, a removed notification leaves the ring visible.
        assertEquals(View.VISIBLE, ring.getVisibility());
        controller.destroy();

        prefs.putBoolean("lring_persistent", true);
        start();
        post(sbn(PKG, "chat"));
        ring = views().get(1);
        assertEquals(View.VISIBLE, ring.getVisibility());
        // This removes the notification from the first run, not the one just posted, and the
        // persistent ring still hides.
        controller.get().onNotificationRemoved(sbn);
        assertEquals(View.GONE, ring.getVisibility());
    }
}
