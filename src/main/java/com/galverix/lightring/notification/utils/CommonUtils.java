/*
 * Static helpers that query the device and installed apps through system services, PackageManager,
 * Settings.Secure and the display, and that open store pages or broadcast app-wide commands. The
 * methods keep no state of their own. The two broadcast helpers build an intent with action
 * Constants.CUSTOM_ACTION_NAME and put the command string under Constants.CUSTOM_ACTION_KEY.
 * isPurchasedOffline reads purchase flags through the application's SharedPrefWrapper. Several
 * methods branch on the SDK level so that older devices use older APIs. Several others catch
 * failures and return a default or log the error through LogUtils.
 */
package com.galverix.lightring.notification.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;

public class CommonUtils {
	/**
	 * True on API level 18 and above.
	 */
	static public boolean isJBMR2OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
	static public boolean isServiceRunning(Context ctx, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for the full list. A service matches only when its component
		// class name equals the fully qualified name of serviceClass.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Decides whether navigation keys are drawn on screen rather than provided as hardware
	 * buttons.
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	public static boolean hasSoftKeys(Context ctx){

		boolean hasSoftwareKeys;
		// getRealMetrics exists only from API 17, so older devices fall back to probing for
		// hardware keys.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			Display d = windowManager.getDefaultDisplay();

			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			d.getRealMetrics(realDisplayMetrics);

			int realHeight = realDisplayMetrics.heightPixels;
			int realWidth = realDisplayMetrics.widthPixels;

			DisplayMetrics displayMetrics = new DisplayMetrics();
			d.getMetrics(displayMetrics);

			int displayHeight = displayMetrics.heightPixels;
			int displayWidth = displayMetrics.widthPixels;

			// The real metrics cover the whole panel, while getMetrics covers only the app area,
			// which leaves out bars such as the navigation bar. For example, a real height of 2280
			// against a display height of 2136 gives a gap of 144, so the result is true. A side
			// bar in landscape shows up as a width gap instead.
			hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
		}else{
			boolean hasMenuKey = ViewConfiguration.get(ctx).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			// On older devices, the absence of both a permanent menu key and a back key is taken
			// to mean the keys are on screen.
			hasSoftwareKeys =  !hasMenuKey && !hasBackKey;
		}
		return hasSoftwareKeys;
	}
	/**
	 * Opens the store listing for packageName through the market scheme. Any failure to start the
	 * activity, such as no app handling that scheme, is logged and swallowed.
	 */
	public static void redirectOtherApp(Context ctx, String packageName){
        try {
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName));
            ctx.startActivity(viewIntent);
        } catch(Exception e) {
            LogUtils.e(e.getMessage());
        }
	}
	/**
	 * Same as redirectOtherApp, but opens a store search restricted to the given publisher through
	 * the pub: query.
	 */
	public static void redirectProdList(Context ctx, String publisherName) {
        try {
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:" + publisherName));
            ctx.startActivity(viewIntent);
        } catch(Exception e) {
            LogUtils.e(e.getMessage());
        }
	}
    public static final Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        // From Lollipop on, ContextCompat is used. Below that, the single-argument
        // Resources.getDrawable is the only form available.
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }
	/**
	 * True when FLAG_SYSTEM is set in the app's flags bitmask.
	 */
	public static boolean isSystemApp(ApplicationInfo appInfo) {
		return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}
	public static boolean isAccesibilityOn(Context context, Class<?> clazz) {
        int accessibilityEnable = 0;
        // Builds the entry as "package/CanonicalClassName", for example "a.b/a.b.S", because
        // ENABLED_ACCESSIBILITY_SERVICES holds colon-separated entries of that form.
        final String service = context.getApplicationContext().getPackageName() + "/" + clazz.getCanonicalName();
        try {
            // If the setting is missing or cannot be read, accessibilityEnable stays 0 and the
            // method returns false.
            accessibilityEnable = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Exception ignored) {
        }
 
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
 
        if (accessibilityEnable == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();
                    // The comparison ignores case, so entries that differ only in letter case
                    // still count as enabled.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

	public static void clearCache(Context ctx){
		// This sends the same broadcast as sendIntentCustom(ctx, Constants.CLEAR_CACHE).
		final Intent intent = new Intent(Constants.CUSTOM_ACTION_NAME);
		intent.putExtra(Constants.CUSTOM_ACTION_KEY, Constants.CLEAR_CACHE);		
		ctx.sendBroadcast(intent);		
	}
	public static void sendIntentCustom(Context ctx, String action) {
		final Intent i = new Intent(Constants.CUSTOM_ACTION_NAME);
		i.putExtra(Constants.CUSTOM_ACTION_KEY, action);
		ctx.sendBroadcast(i);
	}
	public static String getApplicationName(Context ctx, String packageName) {
		final PackageManager pm = ctx.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		// A package that is not installed gives "(unknown)" instead of throwing.
		return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
	}
	public static boolean isPurchasedOffline(Context ctx, String sku) {
	    // ctx must be the LightRingNotificationApp application object itself, otherwise the cast
	    // throws.
	    SharedPrefWrapper sharedPref = ((LightRingNotificationApp) ctx).getSharedPrefWrapper();
	    // Any donation tier listed in Constants.SKU_FULL unlocks every sku. For example, if only
	    // SKU_10_USD is stored as true, a query for SKU_IMG_CORNER still returns true. Missing
	    // keys read as false.
	    for (int i = 0; i < Constants.SKU_FULL.length; i++) {
	        if(sharedPref.getBoolean(Constants.SKU_FULL[i], false)){
	            return true;
	        }
	    }
	    if(sharedPref.getBoolean(sku, false)){
	    	return true;
	    }
	    return false;
	}
	public static int getStatusBarHeight(Context ctx) { 
		int result = 0;
		try{
			// The height is looked up by name from the framework's own dimension resources. The
			// method returns 0 if the resource is absent or the lookup throws.
			int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = ctx.getResources().getDimensionPixelSize(resourceId);
			}
		}catch(Exception e){}
		return result;
	}
	public static boolean isInstalledApp(Context ctx, String packake){
		PackageManager packageManager=ctx.getPackageManager();
		boolean installed=false;
		try {                 
			// getPackageInfo throws when the package is unknown, which leaves installed false.
			// GET_ACTIVITIES only adds detail to the result and does not change the outcome.
			packageManager.getPackageInfo(packake,PackageManager.GET_ACTIVITIES);
			installed = true;
		}catch (Exception e) {
		}
		return installed;
	}
	public static boolean inPowerSaverMode(Context ctx){
		boolean inMode = false;
		PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		// isPowerSaveMode exists only from API 21, so older devices always report false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(powerManager.isPowerSaveMode()) {
				inMode = true;
			}
		}
		return inMode;
	}
	/**
	 * Scales a cutout rectangle, defined in pixels at a reference resolution, to phoneSize. The
	 * reference is 1080x2280 for s10e and 1440x3040 for s10 and s10p. Each edge is truncated by
	 * the int cast. Any other shape returns null. For example, s10 on a 1080x2280 screen gives
	 * factors of 0.75 in both directions, so left = 1237*0.75 = 927.75 → 927 and bottom = 149*0.75
	 * = 111.75 → 111.
	 */
	public static Rect getCutoutRectf(String shape, final Point phoneSize) {
		Rect cutoutRect = null;
		if(Constants.KEY_LRING_SHAPE_S10E.equals(shape)) {
    		final float x_factor = (float) phoneSize.x / 1080;
    		final float y_factor = (float) phoneSize.y / 2280;	   
    		cutoutRect = new Rect();
    		cutoutRect.left = (int) (931 *  x_factor);
    		cutoutRect.top = (int) (25 * y_factor);
    		cutoutRect.right = (int) (1021 * x_factor);
    		cutoutRect.bottom = (int) (116 * y_factor);
		} else if(Constants.KEY_LRING_SHAPE_S10.equals(shape)) {
    		final float x_factor = (float) phoneSize.x / 1440;
    		final float y_factor = (float) phoneSize.y / 3040;	   
    		cutoutRect = new Rect();
    		cutoutRect.left = (int) (1237 *  x_factor);
    		cutoutRect.top = (int) (33 * y_factor);
    		cutoutRect.right = (int) (1352 * x_factor);
    		cutoutRect.bottom = (int) (149 * y_factor);
		} else if(Constants.KEY_LRING_SHAPE_S10P.equals(shape)) {
    		final float x_factor = (float) phoneSize.x / 1440;
    		final float y_factor = (float) phoneSize.y / 3040;	   
    		cutoutRect = new Rect();
    		cutoutRect.left = (int) (1114 *  x_factor);
    		cutoutRect.top = (int) (32 * y_factor);
    		cutoutRect.right = (int) (1378 * x_factor);
    		cutoutRect.bottom = (int) (142 * y_factor);
		}
		return cutoutRect;
	}
    /**
     * Returns Display.getRotation, one of Surface.ROTATION_0, 90, 180 or 270 as values 0 to 3, not
     * a Configuration orientation.
     */
    static public int getScreenOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        return d.getRotation();
    }
}
