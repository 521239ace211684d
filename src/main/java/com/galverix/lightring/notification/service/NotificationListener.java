/*
 * Watches posted notifications and, while power saver is off, a display is on and either effect is
 * switched on, draws up to two overlay windows: a glow along the screen edge and a ring around a
 * stored cutout rectangle. Each notification passes the global gate in checkIfCanShowEdge and the
 * per-app gate in checkIfAppNeedEdge. showLightingEdge and showLightingCutout then read settings,
 * load them into the reused builders, build a view and attach it through the WindowManager. The
 * inner receiver registered in onCreate replays that check on screen-on, tears the overlays down
 * when power saver starts or the orientation changes, and pushes live setting changes into the
 * ring. All callbacks share the halted flag, the last-accepted notification, the two current
 * views, the two builders and the stored orientation.
 */
package com.galverix.lightring.notification.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.activity.BlinkCutoutView;
import com.galverix.lightring.notification.activity.BlinkEdgeView;
import com.galverix.lightring.notification.activity.CutoutParams;
import com.galverix.lightring.notification.activity.CutoutView;
import com.galverix.lightring.notification.activity.EdgeView;
import com.galverix.lightring.notification.activity.FlashCutoutView;
import com.galverix.lightring.notification.activity.LightingEdgeParams;
import com.galverix.lightring.notification.activity.LightingEdgeView;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;
import com.galverix.lightring.notification.utils.CommonUtils;
import com.galverix.lightring.notification.utils.Constants;
import com.galverix.lightring.notification.utils.LogUtils;

/**
 * As a NotificationListenerService, this is bound by the system only once the user grants
 * notification access; nothing here runs before that.
 */
@SuppressLint("NewApi")
public class NotificationListener extends NotificationListenerService {
    /**
     * Matched in the receiver only to notice orientation changes; other configuration changes fall
     * through without effect.
     */
    private static final String BCAST_CONFIGCHANGED = android.content.Intent.ACTION_CONFIGURATION_CHANGED;

    /**
     * True while power saver is on; read in onCreate and on each power-save broadcast, and it
     * blocks both the notification path and the receiver's replay.
     */
    private boolean isHalted;
    private WindowManager windowManager;
    /**
     * Package and post time of the last notification that passed both gates; a repeat of the same
     * pair does not redraw. Both are reset when power saver turns on, so the same notification can
     * draw again later.
     */
    private String lastestApp;
    private long lastestPostedTime;

    /**
     * An inner-class instance, so its callbacks read and replace this service's fields directly.
     */
    private LightingEdgeReceiver edgeReceiver = new LightingEdgeReceiver();
    /**
     * The currently attached overlays, or null when none; each show method replaces them with a
     * freshly built view.
     */
    private EdgeView edgeView;
    private CutoutView cutoutView;
    /**
     * Builders reused across notifications; the receiver changes cutoutBuilder in place and
     * onNotificationRemoved reads its persist flag from there, not from the view.
     */
    private LightingEdgeParams edgeBuilder;
    private CutoutParams cutoutBuilder;

    private NotificationManager nm;
    private PowerManager pm;
    private DisplayManager dm;
    /**
     * Orientation at the last check; passed to the ring builder and compared on configuration
     * changes.
     */
    private int currentOrientation;

    @Override
    public void onCreate() {
        // Setup runs in one try, so a failure part way leaves the later fields unset and is only
        // logged.
        try {
            super.onCreate();
            LogUtils.d("start notify listener");
            // Read at start so overlays are held back from the very first notification if power
            // saver is already on.
            isHalted = CommonUtils.inPowerSaverMode(this);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            edgeBuilder = new LightingEdgeParams(NotificationListener.this);
            cutoutBuilder = new CutoutParams(NotificationListener.this);

            // equalsIgnoreCase(null) is false, so the first accepted notification always draws.
            lastestApp = null;
            lastestPostedTime = 0;

            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            currentOrientation = CommonUtils.getScreenOrientation(getApplicationContext());
            // Registered last, once every field the receiver touches has been set.
            initBroadcast();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            // Settings are fetched per notification so changes take effect on the next one.
            SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(this);
            // The global gate passes if either effect is on, so each show method rechecks its own
            // switch before building anything.
            if (checkIfCanShowEdge(sharedPref) && checkIfAppNeedEdge(sbn, sharedPref)) {
                String pkgName = sbn.getPackageName();
                long postedTime = sbn.getPostTime();
                // Redraws unless both package and post time match the last accepted one; package
                // "a" at time 1000 then again at 1000 is skipped, while at 1001 it draws. The
                // package compare ignores case.
                if (!pkgName.equalsIgnoreCase(lastestApp)
                        || lastestPostedTime != postedTime
                ) {
                    // TRANSPARENT is 0, and a notification with no accent color also carries 0;
                    // both show methods turn 0 into the stored primary color.
                    int color = Color.TRANSPARENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        color = sbn.getNotification().color;
                    }

                    // Each method returns at once while its own overlay is still visible, so a
                    // running effect is not restarted.
                    showLightingEdge(pkgName, color);
                    showLightingCutout(pkgName, color);
                }

                // Recorded even when the redraw was skipped, so only a new package or time draws
                // again.
                lastestApp = pkgName;
                lastestPostedTime = postedTime;
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Only a ring in persistent mode is hidden here, and only while visible; removal of any
        // notification hides it, and the edge overlay is left alone.
        if (cutoutView != null && cutoutBuilder.getIsPersist()) {
            if (cutoutView.getVisibility() == View.VISIBLE) {
                cutoutView.hideView();
            }
        }
        super.onNotificationRemoved(sbn);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops broadcasts from rebuilding or touching views while they are
        // torn down.
        stopListener();
        if (edgeView != null) {
            edgeView.hideView();
        }

        try {
            // The view may be null or never attached, so the removal error is ignored; the same
            // holds for the ring below.
            windowManager.removeViewImmediate(edgeView);
        } catch (Exception e) {
        }

        edgeView = null;

        if (cutoutView != null) {
            cutoutView.hideView();
        }
        try {
            windowManager.removeViewImmediate(cutoutView);
        } catch (Exception e) {
        }

        cutoutView = null;
        super.onDestroy();
    }

    /**
     * Logs the failure when the receiver was never registered, for example when onCreate failed
     * early.
     */
    private void stopListener() {
        try {
            unregisterReceiver(edgeReceiver);
        } catch (Exception e) {
            LogUtils.e("stopListener: " + e.getMessage());
        }
    }

    private void initBroadcast() {
        try {
            // Unregistering first keeps a repeated call from registering the receiver twice; the
            // error when it was not registered is ignored.
            unregisterReceiver(edgeReceiver);
        } catch (Exception e) { }

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.CUSTOM_ACTION_NAME);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Constants.GLANCE_INTENT_VIEW_GONE);
        filter.addAction(Constants.GLANCE_INTENT_VIEW_SHOW_UP);
        filter.addAction(BCAST_CONFIGCHANGED);

        // This action exists only from Lollipop on, which is why the receiver checks the same
        // version before matching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        }

        registerReceiver(edgeReceiver, filter);
    }

    /**
     * Above KitKat, true as soon as any display is in a state other than STATE_OFF, so a dozing
     * display counts as on; with no displays it returns false. Older releases ask PowerManager.
     */
    private boolean isScreenOn() {
        boolean result = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    return true;
                }
            }
            result = false;
        } else {
            result = pm.isScreenOn();
        }

        return result;
    }

    /**
     * Short-circuits in order: halted, screen state, then either effect's switch, both defaulting
     * to off.
     */
    private boolean checkIfCanShowEdge(SharedPrefWrapper sharedPref) {
        return !isHalted && isScreenOn() && (sharedPref.getBoolean(Constants.KEY_EDGE_ENABLE, false) || sharedPref.getBoolean(Constants.KEY_LRING_ENABLE, false));
    }

    /**
     * The per-app switch defaults to true, so an app never configured is allowed; only the
     * version-specific rules below can reject it.
     */
    private boolean checkIfAppNeedEdge(StatusBarNotification sbn, SharedPrefWrapper sharedPref) {
        boolean result = true;
        if (!sharedPref.getBoolean(sbn.getPackageName() + Constants.KEY_APP_ENABLE, true)) {
            result = false;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The posting app's channel comes from the ranking the system keeps for this listener.
            // A null channel always means no overlay, whatever the notification's other flags.
            Ranking ranking = new Ranking();
            // getRanking returns false when the key is not in the current ranking, which yields a
            // null channel and a rejection.
            NotificationChannel nc = getCurrentRanking().getRanking(sbn.getKey(), ranking) ? ranking.getChannel() : null;
            if (nc != null) {
                // On O and later, the notification must be clearable, its channel importance must
                // be at least DEFAULT, and it must not come from com.galverix.glance.
                if (sbn.isClearable()
                    && nc.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT
                    && !"com.galverix.glance".equalsIgnoreCase(sbn.getPackageName())) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (sbn.isClearable()
                    && sbn.getNotification().priority >= Notification.PRIORITY_DEFAULT
                    && !"com.galverix.glance".equalsIgnoreCase(sbn.getPackageName())) {
                result = true;
            } else {
                result = false;
            }
        } else {
            // Before Lollipop, every app is allowed except com.galverix.glance.
            if ("com.galverix.glance".equalsIgnoreCase(sbn.getPackageName())) {
                result = false;
            }
        }

        return result;
    }

    /**
     * From O on the overlay needs TYPE_APPLICATION_OVERLAY. The flags keep the window from taking
     * touch or focus, so input reaches the apps below, and let it extend past the screen
     * decorations. START|TOP gravity makes x and y offsets from the top-left corner.
     */
    private WindowManager.LayoutParams getLayoutParams(int width, int height) {
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        mLayoutParams.width = width;
        mLayoutParams.height = height;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;

        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        return mLayoutParams;
    }

    /**
     * Flash and any unknown style both yield LightingEdgeView; only the blink key selects
     * BlinkEdgeView.
     */
    private Class getEdgeStyleClass(String style) {
        Class result = LightingEdgeView.class;
        if (Constants.KEY_EDGE_STYLE_FLASH.equals(style)) {
            result = LightingEdgeView.class;
        } else if (Constants.KEY_EDGE_STYLE_BLINK.equals(style)) {
            result = BlinkEdgeView.class;
        }
        return result;
    }

    /**
     * Same rule for the ring: anything but the blink key gives FlashCutoutView.
     */
    private Class getCutoutStyleClass(String style) {
        Class result = FlashCutoutView.class;
        if (Constants.KEY_LRING_STYLE_FLASH.equals(style)) {
            result = FlashCutoutView.class;
        } else if (Constants.KEY_LRING_STYLE_BLINK.equals(style)) {
            result = BlinkCutoutView.class;
        }
        return result;
    }

    /**
     * A new view is built only when there is none or the current one is not visible; the old one
     * is detached first, and every early return leaves edgeView null.
     */
    private void showLightingEdge(String packageName, int color) {
        if (edgeView == null || edgeView.getVisibility() != View.VISIBLE) {
            try {
                // Throws for a null or detached view; the error is ignored on purpose here.
                windowManager.removeViewImmediate(edgeView);
            } catch (Exception e) {
            }

            edgeView = null;
            int primaryColor;
            int mixedColor;
            boolean mixedEnable;

            SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(this);
            // The global edge switch defaults to off, the per-app switch to on.
            if (!sharedPref.getBoolean(Constants.KEY_EDGE_ENABLE, false) || !sharedPref.getBoolean(packageName + Constants.KEY_APP_ENABLE, true)) {
                return;
            }

            // True means the global settings apply. False means the app's custom keys apply, each
            // falling back to the global value and then to the literal default.
            boolean defaultSetting = sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_DEFAULT, true);
            // With the app's own settings in use, its own switch can turn this overlay off.
            if (!defaultSetting && !sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_EDGE_ENABLE, true)) {
                return;
            }

            if (defaultSetting) {
                // Using the default color means taking the notification's own color.
                if (sharedPref.getBoolean(Constants.KEY_DEFAULT_COLOR, true)) {
                    primaryColor = color;
                } else {
                    primaryColor = sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED);
                }
            } else {
                //if using custom default color or not
                if (sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_DEFAULT_COLOR, true)) {
                    primaryColor = color;
                } else {
                    primaryColor = sharedPref.getInt(packageName + Constants.KEY_CUSTOM_PRIMARY_COLOR,
                            sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED));
                }
            }

            if (defaultSetting) {
                mixedColor = sharedPref.getInt(Constants.KEY_MIXED_COLOR, Color.MAGENTA);
            } else {
                mixedColor = sharedPref.getInt(packageName + Constants.KEY_CUSTOM_MIXED_COLOR,
                        sharedPref.getInt(Constants.KEY_MIXED_COLOR, Color.MAGENTA));
            }

            if (defaultSetting) {
                mixedEnable = sharedPref.getBoolean(Constants.KEY_ENABLE_MIXED, false);
            } else {
                mixedEnable = sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_ENABLE_MIXED,
                        sharedPref.getBoolean(Constants.KEY_ENABLE_MIXED, false));
            }

            // Example: a notification color of 0 with the default color in use gives the stored
            // primary color, or RED if none is stored.
            if (primaryColor == 0) {
                primaryColor = sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED);
            }

            // The mixed color is read in every case but passed on only when mixing is enabled.
            if (mixedEnable) {
                edgeBuilder.colors(primaryColor, mixedColor);
            } else {
                edgeBuilder.colors(primaryColor);
            }

            // The corner flag always comes from the global settings, even when the app uses its
            // own settings.
            edgeBuilder.showCorner(sharedPref.getBoolean(Constants.KEY_ROUNDED_CORNER_STARTED, true));
            String edgeStyle;
            if (defaultSetting) {
                edgeStyle = sharedPref.getString(Constants.KEY_EDGE_STYLE, Constants.KEY_EDGE_DEFAULT_STYLE);
            } else {
                edgeStyle = sharedPref.getString(packageName + Constants.KEY_CUSTOM_EDGE_ANIM_TYPE,
                        sharedPref.getString(Constants.KEY_EDGE_STYLE, Constants.KEY_EDGE_DEFAULT_STYLE));
            }

            Class style = getEdgeStyleClass(edgeStyle);
            // Stored as an int thickness, default 5, and widened to float for the builder.
            float size = defaultSetting ? sharedPref.getInt(Constants.KEY_EDGE_SIZE, 5) :
                    sharedPref.getInt(packageName + Constants.KEY_CUSTOM_EDGE_THICKNESS,
                            sharedPref.getInt(Constants.KEY_EDGE_SIZE, 5));

            // Durations are stored in seconds and scaled to milliseconds: the default 7 becomes
            // 7000. The corner radius is global only.
            edgeView = edgeBuilder.edgeWidth(size)
                    .cornerRadius(sharedPref.getInt(Constants.KEY_RADIUS, Constants.DEFAULT_RADIUS))
                    .animDuration((defaultSetting ? sharedPref.getInt(Constants.KEY_ANIM_DURATION, 7) : sharedPref.getInt(packageName + Constants.KEY_CUSTOM_ANIM_DURATION,
                            sharedPref.getInt(Constants.KEY_ANIM_DURATION, 7))) * 1000)
                    .build(style);

            // IMMERSIVE_STICKY exists only from KitKat, so older releases get the
            // layout-fullscreen and low-profile flags instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                edgeView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                edgeView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

            int height;
            int width;
            Display d = windowManager.getDefaultDisplay();
            // When CommonUtils.hasSoftKeys reports true, real metrics include the navigation bar
            // area, so the window spans the whole panel; otherwise the app-visible size is used.
            if (CommonUtils.hasSoftKeys(getApplicationContext())) {
                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                d.getRealMetrics(realDisplayMetrics);
                height = realDisplayMetrics.heightPixels;
                width = realDisplayMetrics.widthPixels;
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                d.getMetrics(displayMetrics);
                height = displayMetrics.heightPixels;
                width = displayMetrics.widthPixels;
            }

            WindowManager.LayoutParams mLayoutParams = getLayoutParams(width, height);
            // Any error from attaching reaches the caller's catch, where it is only logged.
            windowManager.addView(edgeView, mLayoutParams);
        }
    }

    private void showLightingCutout(String packageName, int color) {
        if (cutoutView == null || cutoutView.getVisibility() != View.VISIBLE) {
            try {
                windowManager.removeViewImmediate(cutoutView);
            } catch (Exception e) {
            }

            cutoutView = null;
            int primaryColor;
            int mixedColor;
            boolean mixedEnable;

            SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(this);
            // The ring is skipped when its switch is off, when no cutout bottom coordinate is
            // stored (0), or when the app is switched off.
            if (!sharedPref.getBoolean(Constants.KEY_LRING_ENABLE, false)
                    || (sharedPref.getFloat(Constants.KEY_LRING_BOTTOMY, 0.0f) == 0.0f)
                    || !sharedPref.getBoolean(packageName + Constants.KEY_APP_ENABLE, true)) {
                return;
            }
            boolean defaultSetting = sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_DEFAULT, true);
            // With the app's own settings in use, its own switch can turn this overlay off.
            if (!defaultSetting && !sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_LRING_ENABLE, true)) {
                return;
            }

            if (defaultSetting) {
                if (sharedPref.getBoolean(Constants.KEY_DEFAULT_COLOR, true)) {
                    primaryColor = color;
                } else {
                    primaryColor = sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED);
                }
            } else {
                //if using custom default color or not
                if (sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_DEFAULT_COLOR, true)) {
                    primaryColor = color;
                } else {
                    primaryColor = sharedPref.getInt(packageName + Constants.KEY_CUSTOM_PRIMARY_COLOR,
                            sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED));
                }
            }

            if (defaultSetting) {
                mixedColor = sharedPref.getInt(Constants.KEY_MIXED_COLOR, Color.MAGENTA);
            } else {
                mixedColor = sharedPref.getInt(packageName + Constants.KEY_CUSTOM_MIXED_COLOR,
                        sharedPref.getInt(Constants.KEY_MIXED_COLOR, Color.MAGENTA));
            }

            if (defaultSetting) {
                mixedEnable = sharedPref.getBoolean(Constants.KEY_ENABLE_MIXED, false);
            } else {
                mixedEnable = sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_ENABLE_MIXED,
                        sharedPref.getBoolean(Constants.KEY_ENABLE_MIXED, false));
            }

            if (primaryColor == 0) {
                primaryColor = sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED);
            }

            if (mixedEnable) {
                cutoutBuilder.colors(primaryColor, mixedColor);
            } else {
                cutoutBuilder.colors(primaryColor);
            }

            // Reads the ring's own animation-type keys, not the edge style keys.
            String edgeStyle;
            if (defaultSetting) {
                edgeStyle = sharedPref.getString(Constants.KEY_LRING_ANIM_TYPE, Constants.KEY_LRING_DEFAULT_STYLE);
            } else {
                edgeStyle = sharedPref.getString(packageName + Constants.KEY_CUSTOM_LRING_ANIM_TYPE,
                        sharedPref.getString(Constants.KEY_LRING_ANIM_TYPE, Constants.KEY_LRING_DEFAULT_STYLE));
            }

            Class style = getCutoutStyleClass(edgeStyle);
            float size = defaultSetting ? sharedPref.getInt(Constants.KEY_LRING_THICKNESS, 5) :
                    sharedPref.getInt(packageName + Constants.KEY_CUSTOM_LRING_THICKNESS,
                            sharedPref.getInt(Constants.KEY_LRING_THICKNESS, 5));

            // Shape, cutout coordinates, persist flag and phone size come only from the global
            // settings; per-app settings affect only color, style, thickness and duration. Phone
            // width and height default to 0.
            cutoutView = cutoutBuilder.ringWidth(size)
                    .animDuration((defaultSetting ? sharedPref.getInt(Constants.KEY_ANIM_DURATION, 7) :
                            sharedPref.getInt(packageName + Constants.KEY_CUSTOM_ANIM_DURATION,
                                    sharedPref.getInt(Constants.KEY_ANIM_DURATION, 7))) * 1000)
                    .shape(sharedPref.getString(Constants.KEY_LRING_SHAPE, Constants.KEY_LRING_SHAPE_DEFAULT))
                    .topX(sharedPref.getFloat(Constants.KEY_LRING_TOPX, 0.0f))
                    .topY(sharedPref.getFloat(Constants.KEY_LRING_TOPY, 0.0f))
                    .bottomX(sharedPref.getFloat(Constants.KEY_LRING_BOTTOMX, 0.0f))
                    .bottomY(sharedPref.getFloat(Constants.KEY_LRING_BOTTOMY, 0.0f))
                    .isPersist(sharedPref.getBoolean(Constants.KEY_LRING_PERSISTENT, false))
                    .phoneWidth(sharedPref.getInt(Constants.PHONE_WIDTH, 0))
                    .phoneHeight(sharedPref.getInt(Constants.PHONE_HEIGHT, 0))
                    .orientation(currentOrientation)
                    .build(style);

            // The bound from buildBound sizes and places the window, so it is read before the
            // layout params are made.
            RectF bound = cutoutView.buildBound();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                cutoutView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                cutoutView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

            // Each side gets 2 px more than the bound; left 100 and right 160 give a width of 62.
            // The casts truncate, so 100.7 becomes 100.
            WindowManager.LayoutParams mLayoutParams = getLayoutParams(
                    (int) (bound.right - bound.left + 2),
                    (int) (bound.bottom - bound.top + 2));
            // Offsets from the top-left, per the gravity set in getLayoutParams.
            mLayoutParams.x = (int) bound.left;
            mLayoutParams.y = (int) bound.top;
            windowManager.addView(cutoutView, mLayoutParams);
        }
    }

    /**
     * Runs on the main thread like the service callbacks, so its field changes do not race with
     * notification handling.
     */
    class LightingEdgeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final String action = intent.getAction();
                // Screen-on and the glance-gone action both replay active notifications, but only
                // while power saver is off.
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    if (!isHalted) {
                        checkEdgeNotification();
                    }
                } else if (Constants.GLANCE_INTENT_VIEW_GONE.equalsIgnoreCase(action)) {
                    if (!isHalted) {
                        checkEdgeNotification();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
                    // Re-reads the state on every change; turning power saver off redraws nothing
                    // until the next notification or screen-on.
                    isHalted = CommonUtils.inPowerSaverMode(context);
                    if (isHalted) {
                        lastestApp = "";
                        lastestPostedTime = 0;
                        if (edgeView != null) {
                            try {
                                windowManager.removeViewImmediate(edgeView);
                            } catch (Exception e) {
                            }
                            edgeView = null;
                        }
                        if (cutoutView != null) {
                            try {
                                windowManager.removeViewImmediate(cutoutView);
                            } catch (Exception e) {
                            }
                            cutoutView = null;
                        }
                    }
                } else if (Constants.CUSTOM_ACTION_NAME.equalsIgnoreCase(action)) {
                    // A missing key gives "", which matches no branch; if the intent has no
                    // extras, the call throws and the error is logged below.
                    String extAction = intent.getExtras().get(Constants.CUSTOM_ACTION_KEY) == null ? "" : intent.getExtras().get(Constants.CUSTOM_ACTION_KEY).toString();
                    if (Constants.CLEAR_CACHE.equalsIgnoreCase(extAction)) {
                        // Empties the static cache that every SharedPrefWrapper shares.
                        SharedPrefWrapper.cachedSettings.clear();
                    } else if (Constants.CHANGE_CUTOUT_DURATION.equalsIgnoreCase(extAction)) {
                        if (cutoutView != null) {
                            // The value is in seconds, as stored, so it is scaled to ms like the
                            // build path. A non-numeric value throws and is only logged by the
                            // outer catch.
                            int newValue = Integer.parseInt(intent.getExtras().get(Constants.CUSTOM_ACTION_NEW_VALUE).toString());
                            // Changes only the builder's stored duration, then asks the current
                            // view to update its repeat count.
                            cutoutBuilder.animDuration(newValue * 1000);
                            cutoutView.updateAnimatorRepeateCount(false);
                        }
                    } else if (Constants.CHANGE_CUTOUT_PERSIST_STATE.equalsIgnoreCase(extAction)) {
                        if (cutoutView != null) {
                            // Only the exact text "true" gives true; "TRUE" or "1" give false.
                            boolean newValue = intent.getExtras().get(Constants.CUSTOM_ACTION_NEW_VALUE).toString().equals("true") ? true : false;
                            cutoutBuilder.isPersist(newValue);
                            cutoutView.updateAnimatorRepeateCount(true);
                        }
                    }
                } else if (BCAST_CONFIGCHANGED.equals(action)) {
                    // On a real rotation both overlays are dropped without being redrawn, and the
                    // new orientation is stored for the next ring build; the same orientation
                    // changes nothing.
                    int newOrientation = CommonUtils.getScreenOrientation(context);
                    if (newOrientation != currentOrientation) {
                        if (edgeView != null) {
                            try {
                                edgeView.hideView();
                                windowManager.removeViewImmediate(edgeView);
                            } catch (Exception e) {
                            }
                            edgeView = null;
                        }
                        if (cutoutView != null) {
                            try {
                                cutoutView.hideView();
                                windowManager.removeViewImmediate(cutoutView);
                            } catch (Exception e) {
                            }
                            cutoutView = null;
                        }
                        currentOrientation = newOrientation;
                    }
                }
            } catch (Exception ex) {
                // Every failure in the handler, including bad extras, ends here and is only
                // logged.
                LogUtils.e("RoundedCornerReceiver onReceive exception: " + ex.getMessage());
            }
        }

        /**
         * Scans active notifications in array order, draws for the first one that passes the
         * per-app gate, then stops. It does not update the last-accepted notification, and it
         * swallows errors silently. A null array, returned when the listener is not connected,
         * ends the scan.
         */
        @SuppressLint("NewApi")
        public void checkEdgeNotification() {
            try {
                SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(getApplicationContext());
                if (checkIfCanShowEdge(sharedPref)) {
                    StatusBarNotification[] notifs = getActiveNotifications();
                    if (notifs == null) return;

                    for (StatusBarNotification notif : notifs) {
                        if (checkIfAppNeedEdge(notif, sharedPref)) {
                            int color = Color.TRANSPARENT;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                color = notif.getNotification().color;
                            }

                            showLightingEdge(notif.getPackageName(), color);
                            showLightingCutout(notif.getPackageName(), color);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
