/*
 * Hosts the settings screen for two overlay lighting effects and previews them live on screen. The
 * nested preference fragment writes each change through SharedPrefWrapper and then calls back into
 * the activity's showLightingEdge and showLightingCutout. Those methods rebuild a full-screen edge
 * overlay and a small positioned ring overlay from the stored values and attach them to the
 * WindowManager. The fragment also enables the feature categories only once both overlay
 * permission and notification listener access are present, and it sends CUSTOM_ACTION_NAME
 * broadcasts so a receiver can clear its cache or apply persistence and duration changes. The
 * activity removes both overlays whenever it stops or is destroyed.
 */
package com.galverix.lightring.notification.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.color.ColorPreference;
import com.galverix.lightring.notification.color.ColorPreference2;
import com.galverix.lightring.notification.custom.SeekBarPreference;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;
import com.galverix.lightring.notification.service.NotificationListener;
import com.galverix.lightring.notification.utils.CommonUtils;
import com.galverix.lightring.notification.utils.Constants;
import com.galverix.lightring.notification.utils.LogUtils;
import com.galverix.lightring.notification.utils.RomUtils;

/**
 * This is the settings activity.
 */
public class LightRingNotificationActivity extends BaseActivity {
	/**
	 * Request code matched only by the activity's own onActivityResult, which does no more than
	 * log when overlay permission is present.
	 */
	public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 102;
	/**
	 * Request code the fragment passes when it opens the overlay permission screen; the fragment's
	 * onActivityResult matches it and rebuilds both overlays.
	 */
	public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE_LIGHTING = 103;

	/**
	 * Edge overlay currently attached to windowManager, or null when none is shown; each
	 * showLightingEdge call replaces it, and onStop and onDestroy clear it.
	 */
	private EdgeView edgeView;
	private CutoutView cutoutView;
	/**
	 * Builders are created once in initActivity and reused for every rebuild; each show method
	 * sets colors and sizes on them again before calling build, so values left over from the
	 * previous build are overwritten.
	 */
	private LightingEdgeParams edgeBuilder;
	private CutoutParams cutoutBuilder;
	private WindowManager windowManager;

	@SuppressLint("NewApi")
	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Any failure during setup is logged and swallowed, so the activity stays open;
		// windowManager or the builders may then be null, and later show calls fail inside their
		// own catch blocks.
		try {
			setContentView(R.layout.activity_lightring_notification);
			setTitle(R.string.app_name);
			// The divider styling of the preference list sits inside the Lollipop check, so older
			// devices keep the default divider as well as the default navigation bar color.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setNavigationBarColor(
						getResources().getColor(R.color.primary_color_dark));

				ListView list = (ListView) findViewById(android.R.id.list);
				list.setDivider(new ColorDrawable(Color.GRAY));
				list.setDividerHeight(1);
			}
			// Must be set before the fragment triggers any showLightingEdge or showLightingCutout
			// call, because both methods add their views through this window manager.
			windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			edgeBuilder = new LightingEdgeParams(this);
			cutoutBuilder = new CutoutParams(this);
			rateRemider();
			showInterstitial();
		} catch (Exception e) {
			LogUtils.e("initActivity: " + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		try {
			hideInterstitial();
			// Each overlay is hidden and removed in its own try, so a view that is already
			// detached cannot stop the other overlay from being removed or the field from being
			// cleared.
			if (edgeView != null) {
				try {
					edgeView.hideView();
					windowManager.removeViewImmediate(edgeView);
				} catch (Exception ex) {

				}
				// Clearing the field makes the next show call build a new view instead of reusing
				// one that was removed from the window.
				edgeView = null;
			}

			if (cutoutView != null) {
				try {
					cutoutView.hideView();
					windowManager.removeViewImmediate(cutoutView);
				} catch (Exception ex) {

				}
				cutoutView = null;
			}
			// super.onDestroy runs only after both overlays are detached; if it throws, the error
			// is logged and not rethrown.
			super.onDestroy();
		} catch (Exception ex) {
			LogUtils.e(ex.getMessage());
		}
	}

	@Override
	public void onStop() {
		// Performs the same teardown as onDestroy, so any overlay preview added after a settings
		// change disappears as soon as the screen leaves the foreground.
		try {
			hideInterstitial();
			if (edgeView != null) {
				try {
					edgeView.hideView();
					windowManager.removeViewImmediate(edgeView);
				} catch (Exception ex) {

				}
				edgeView = null;
			}

			if (cutoutView != null) {
				try {
					cutoutView.hideView();
					windowManager.removeViewImmediate(cutoutView);
				} catch (Exception ex) {

				}
				cutoutView = null;
			}
			super.onStop();
		} catch (Exception ex) {
			LogUtils.e(ex.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.settings_menu, menu);
			MenuItem adsMenu = menu.findItem(R.id.disableads);
			// The ads menu item stays visible until isPurchased reports that product id; if
			// inflation fails, the error is logged and the method still returns true.
			if (!isPurchased("com.galverix.lightring.notification.noads")) {
				adsMenu.setVisible(true);
			} else {
				adsMenu.setVisible(false);
			}
		} catch (Exception ex) {
			LogUtils.e(ex.getMessage());
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only logs; the request code the fragment actually sends for overlay permission is
			// handled in the fragment's onActivityResult.
			if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
				if (Settings.canDrawOverlays(this)) {
					LogUtils.e("abc", "Outer");
				}
			}
		} catch (Exception ex) {
			LogUtils.e(ex.getMessage());
		}
	}
	/**
	 * Get the style class edge
	 * @param style the style name
	 * @return Class Customizeview
	 */
	private Class getEdgeStyleClass(String style) {
		// Maps a stored style name to a view class. Calling equals on the constant means a null
		// style is allowed; null or any unknown name falls back to LightingEdgeView, the same
		// class the flash style maps to.
		Class result = LightingEdgeView.class;
		if (Constants.KEY_EDGE_STYLE_FLASH.equals(style)) {
			result = LightingEdgeView.class;
		} else if (Constants.KEY_EDGE_STYLE_BLINK.equals(style)) {
			result = BlinkEdgeView.class;
		}

		return result;
	}

	/**
	 * Get the style class cutout
	 * @param style the style name
	 * @return Class Customizeview
	 */
	private Class getCutoutStyleClass(String style) {
		// Same mapping for the ring: null or unknown animation types fall back to FlashCutoutView,
		// and only the blink key selects BlinkCutoutView.
		Class result = FlashCutoutView.class;
		if (Constants.KEY_LRING_STYLE_FLASH.equals(style)) {
			result = FlashCutoutView.class;
		} else if (Constants.KEY_LRING_STYLE_BLINK.equals(style)) {
			result = BlinkCutoutView.class;
		}

		return result;
	}
	/**
	 * Initialize the LightingEdgeView from SharedPreferences. Add new View to
	 * WindowManager if user enabled or update the view existed
	 */
	private void showLightingEdge() {
		// Detaches the previous edge view before a new one is built; the empty catch absorbs the
		// failure when there is no attached view, for example on the first call or after onStop
		// has cleared the field.
		try {
			windowManager.removeViewImmediate(edgeView);
		} catch (Exception ex) {

		}

		try {
			// Cleared before reading settings, so the field stays null when the edge is disabled
			// or when building throws partway through.
			edgeView = null;

			SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(this);
			boolean enable = sharedPref.getBoolean(Constants.KEY_EDGE_ENABLE, false);
			// The edge defaults to disabled (false), so nothing is drawn until the user has turned
			// it on.
			if (enable) {
				// The flags make the window unfocusable and untouchable, so touches reach the apps
				// underneath, and let it lay out over the whole screen past its limits; the
				// translucent pixel format lets transparent pixels show what lies below.
				WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
								| WindowManager.LayoutParams.FLAG_FULLSCREEN
								| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
								| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						PixelFormat.TRANSLUCENT);
				// From Android O, app overlays must use TYPE_APPLICATION_OVERLAY, so the system
				// overlay type set in the constructor is replaced there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}
				Display d = windowManager.getDefaultDisplay();
				int height;
				int width;
				// With soft keys, the real metrics include the navigation bar area, so the overlay
				// spans the whole physical panel. For example, a real size of 1080x2340 against an
				// app area of 1080x2208 gives the taller value.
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

				mLayoutParams.width = width;
				mLayoutParams.height = height;
				mLayoutParams.gravity = Gravity.TOP | Gravity.START;
				// Color resolution: the stored primary color (default red) is used unless the
				// default-color switch is on, which it is unless stored as off; the switch swaps
				// in the app's primary_color resource. If the result is 0 (fully transparent), the
				// stored value is read again.
				int primaryColor = sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED);

				if (sharedPref.getBoolean(Constants.KEY_DEFAULT_COLOR, true)) {
					primaryColor = getResources().getColor(R.color.primary_color);
				}
				if (primaryColor == 0) {
					primaryColor = sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED);
				}
				int mixedColor = sharedPref.getInt(Constants.KEY_MIXED_COLOR, Color.MAGENTA);
				boolean mixedEnable = sharedPref.getBoolean(Constants.KEY_ENABLE_MIXED, false);

				// With mixed colors enabled, the builder gets two colors (primary, then mixed,
				// default magenta); otherwise it gets the primary color alone.
				if (mixedEnable) {
					edgeBuilder.colors(primaryColor, mixedColor);
				} else {
					edgeBuilder.colors(primaryColor);
				}

				Class style = getEdgeStyleClass(sharedPref.getString(Constants.KEY_EDGE_STYLE, Constants.KEY_EDGE_DEFAULT_STYLE));

				// Edge width defaults to 5 and the radius to DEFAULT_RADIUS; all four corners,
				// drawing over the navigation area and the corners are always switched on for this
				// preview.
				edgeView = edgeBuilder.edgeWidth(sharedPref.getInt(Constants.KEY_EDGE_SIZE, 5))
						.cornerRadius(sharedPref.getInt(Constants.KEY_RADIUS, Constants.DEFAULT_RADIUS))
						.topLeft(true)
						.topRight(true)
						.bottomLeft(true)
						.bottomRight(true)
						.overNavigation(true)
						.showCorner(true)
						.build(style);
				edgeView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
				edgeView.setVisibility(View.VISIBLE);
				// Adding the window needs overlay permission; without it addView throws, and the
				// catch logs the error while edgeView keeps the unattached view.
				windowManager.addView(edgeView, mLayoutParams);
			}
		} catch (Exception ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	/**
	 * Initialize the LightingCutoutView from SharedPreferences. Add new View to
	 * WindowManager if user enabled or update the view existed
	 */
	private void showLightingCutout() {
		try {
			// Same detach step as for the edge; failures for a null or unattached ring view are
			// ignored.
			windowManager.removeViewImmediate(cutoutView);
		} catch (Exception ex) {

		}
		try {

			cutoutView = null;
			SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(this);

			// The ring defaults to enabled, unlike the edge, but it is drawn only once a non-zero
			// bottom Y has been stored. The fragment's onCreate writes default bounds, so on a
			// fresh install nothing appears until that has run.
			boolean enable = sharedPref.getBoolean(Constants.KEY_LRING_ENABLE, true);
			if (enable && sharedPref.getFloat(Constants.KEY_LRING_BOTTOMY, 0) != 0) {
				WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
								| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
								| WindowManager.LayoutParams.FLAG_FULLSCREEN
								| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
								| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						PixelFormat.TRANSLUCENT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				}

				// With TOP|START gravity, the x and y set below are absolute pixel offsets from
				// the top-left of the screen.
				mLayoutParams.gravity = Gravity.TOP | Gravity.START;
				// Color resolution matches showLightingEdge: default-color switch, then the
				// fallback on 0, then two colors or one depending on the mixed flag.
				int primaryColor = sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED);

				if (sharedPref.getBoolean(Constants.KEY_DEFAULT_COLOR, true)) {
					primaryColor = getResources().getColor(R.color.primary_color);
				}
				if (primaryColor == 0) {
					primaryColor = sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED);
				}
				int mixedColor = sharedPref.getInt(Constants.KEY_MIXED_COLOR, Color.MAGENTA);
				boolean mixedEnable = sharedPref.getBoolean(Constants.KEY_ENABLE_MIXED, false);

				if (mixedEnable) {
					cutoutBuilder.colors(primaryColor, mixedColor);
				} else {
					cutoutBuilder.colors(primaryColor);
				}

				Class style = getCutoutStyleClass(sharedPref.getString(Constants.KEY_LRING_ANIM_TYPE, Constants.KEY_LRING_DEFAULT_STYLE));
				// The ring's geometry comes entirely from stored values: the thickness (default
				// 5), the shape, the two corner points written by the fragment, the cached phone
				// size (0 if never stored) and the current screen orientation.
				cutoutView = cutoutBuilder.ringWidth(sharedPref.getInt(Constants.KEY_LRING_THICKNESS, 5))
						.shape(sharedPref.getString(Constants.KEY_LRING_SHAPE, Constants.KEY_LRING_SHAPE_DEFAULT))
						.topX(sharedPref.getFloat(Constants.KEY_LRING_TOPX, 0))
						.topY(sharedPref.getFloat(Constants.KEY_LRING_TOPY, 0))
						.bottomX(sharedPref.getFloat(Constants.KEY_LRING_BOTTOMX, 0))
						.bottomY(sharedPref.getFloat(Constants.KEY_LRING_BOTTOMY, 0))
						.phoneWidth(sharedPref.getInt(Constants.PHONE_WIDTH, 0))
						.phoneHeight(sharedPref.getInt(Constants.PHONE_HEIGHT, 0))
						.orientation(CommonUtils.getScreenOrientation(this))
						.build(style);
				// The window is sized to the ring's bounds rather than the full screen; the float
				// bounds are truncated by the int casts.
				RectF bound = cutoutView.buildBound();
				cutoutView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
				cutoutView.setVisibility(View.VISIBLE);
				// Example: a bound with left 500.7, right 580.2, top 20 and bottom 100 gives x
				// 500, y 20, width (int)81.5 = 81 and height 82; the extra 2 pixels extend only to
				// the right and bottom.
				mLayoutParams.width = (int) (bound.right - bound.left + 2);
				mLayoutParams.height = (int) (bound.bottom - bound.top + 2);
				mLayoutParams.x = (int) bound.left;
				mLayoutParams.y = (int) bound.top;

				windowManager.addView(cutoutView, mLayoutParams);
			}
		} catch (Exception ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	/**
	 * The preference fragment for showing PreferenceFragments with settings.
	 */
	public static class PrefsFragment extends PreferenceFragment implements
			Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

		/**
		 * Request code for the notification listener settings screen; no onActivityResult branch
		 * matches it, and onResume re-checks access instead.
		 */
		public static final int ACTION_NOTIFICATION_PERMISSION_REQUEST_CODE = 113;


		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Order matters here: the preference file name is set before the XML is inflated, so
			// the inflated preferences load their values from that named file.
			try {
				super.onCreate(savedInstanceState);
				((LightRingNotificationApp)getActivity().getApplication()).syncProvider();
				getPreferenceManager().setSharedPreferencesName(
						Constants.SHARED_PREFERENCE_NAME);
				addPreferencesFromResource(R.xml.main_settings);
				SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(
						getActivity());
				Preference feedbackPref = findPreference(Constants.KEY_FEEDBACK);
				feedbackPref.setOnPreferenceClickListener(this);

				Preference donatePref = findPreference(Constants.KEY_DONATE);
				donatePref.setOnPreferenceClickListener(this);

				Preference playstore = findPreference(Constants.KEY_PLAYSTORE);
				playstore.setOnPreferenceClickListener(this);
				// The fragment keeps no references; each callback looks preferences up again by
				// key, and findPreference returns null for any that were removed from the
				// hierarchy.
				PreferenceScreen main = (PreferenceScreen) findPreference("main_setting_pref");
				PreferenceCategory guide = (PreferenceCategory) findPreference("guide");
				Preference miui = findPreference("miui");
				Preference miui1 = findPreference("miui_1");
				CharSequence txt = "";
				CharSequence txtFor = "";

				// Builds a per-ROM guide. On M and above the "miui" item is removed from the guide
				// first; each recognised ROM then sets a guide title and red summary texts, and if
				// no ROM matches, both "miui_1" and the whole guide category are removed.
				boolean ismiui = RomUtils.checkIsMiuiRom();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					guide.removePreference(miui);
				}
				if (ismiui) {
					miui.setTitle("");
					guide.setTitle(R.string.miui);
					txtFor = getText(R.string.miui_sum);
					txt = getText(R.string.miui_sum_1);
				} else {
					boolean ishuawei = RomUtils.checkIsHuaweiRom();
					if (ishuawei) {
						miui.setTitle("");
						guide.setTitle(R.string.emui);
						txtFor = getText(R.string.emui_sum);
						txt = getText(R.string.emui_sum_1);
					} else {
						boolean isMeizu = RomUtils.checkIsMeizuRom();
						if (isMeizu) {
							main.removePreference(miui1);
							miui.setTitle("");
							guide.setTitle(R.string.flyme);
							txtFor = getText(R.string.flyme_sum);
						} else {
							boolean isOppo = RomUtils.checkIsOppoRom();
							if (isOppo) {
								miui.setTitle("");
								guide.setTitle(R.string.coloros);
								txtFor = getText(R.string.coloros_sum);
								txt = getText(R.string.coloros_sum_1);
							} else {
								boolean isSam = RomUtils.isSamsung(getActivity());
								if (isSam) {
									miui.setTitle("");
									guide.setTitle(R.string.samsung);
									txtFor = "";
									txt = getText(R.string.samsung_sum);
								} else {
									main.removePreference(miui1);
									main.removePreference(guide);
								}
							}
						}
					}
				}
				// Summaries are set even on preferences already removed above. Each text is
				// colored red across its full length, and an empty text gives a zero-length span.
				Spannable spannableString = new SpannableString(txtFor);
				spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
				miui.setSummary(spannableString);

				Spannable spannableStringRules = new SpannableString(txt);
				spannableStringRules.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableStringRules.length(), 0);
				miui1.setSummary(spannableStringRules);

				// Screen size is measured once and cached in the shared prefs when either stored
				// value is missing (default -1) or not positive; showLightingCutout reads these
				// cached values for phoneWidth and phoneHeight.
				int phoneheight = sharedPref.getInt(Constants.PHONE_HEIGHT, -1);
				int phonewidth = sharedPref.getInt(Constants.PHONE_WIDTH, -1);

				if (phoneheight <= 0 || phonewidth <= 0) {
					WindowManager windowManager = (WindowManager) getActivity()
							.getSystemService(Context.WINDOW_SERVICE);
					Display d = windowManager.getDefaultDisplay();
					int height;
					int width;
					if (CommonUtils.hasSoftKeys(getActivity())) {
						DisplayMetrics realDisplayMetrics = new DisplayMetrics();
						d.getRealMetrics(realDisplayMetrics);
						height = realDisplayMetrics.heightPixels;
						width = realDisplayMetrics.widthPixels;
						sharedPref.putInt(Constants.PHONE_HEIGHT, height);
						sharedPref.putInt(Constants.PHONE_WIDTH, width);
					} else {
						DisplayMetrics displayMetrics = new DisplayMetrics();
						d.getMetrics(displayMetrics);
						height = displayMetrics.heightPixels;
						width = displayMetrics.widthPixels;
						sharedPref.putInt(Constants.PHONE_HEIGHT, height);
						sharedPref.putInt(Constants.PHONE_WIDTH, width);
					}
				}

				PreferenceCategory pref_permissions = (PreferenceCategory) findPreference(
						"cate_permissions");

				PreferenceCategory pref_edge = (PreferenceCategory) findPreference(
						"pref_notification");
				PreferenceCategory pref_lring = (PreferenceCategory) findPreference("cate_lring");
				PreferenceCategory pref_settings = (PreferenceCategory) findPreference("settings");
				SwitchPreference perOverlay = (SwitchPreference) findPreference("per_overlay");
				SwitchPreference perNotification = (SwitchPreference) findPreference(
						"per_notification");
				perOverlay.setOnPreferenceChangeListener(this);
				perNotification.setOnPreferenceChangeListener(this);
				// These flags mean a permission is still missing. If overlay drawing is allowed,
				// or the device is below M, the overlay switch is removed and its flag is cleared.
				boolean overlayPerm = true;
				boolean notifyPerm = true;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(
						getActivity())) {
					pref_permissions.removePreference(perOverlay);
					overlayPerm = false;
				}
				// With listener access granted, the whole permissions category is removed only if
				// the overlay switch is also gone; otherwise only the notification switch is
				// removed.
				if (PrefsFragment.isNLServiceRunning(getActivity(), NotificationListener.class)) {
					if (!overlayPerm) {
						main.removePreference(pref_permissions);
					} else {
						pref_permissions.removePreference(perNotification);
					}
					notifyPerm = false;
				}
				// The edge, ring and general settings categories are enabled only when both flags
				// are false, that is, when both permissions are present.
				pref_edge.setEnabled(!overlayPerm && !notifyPerm);
				pref_lring.setEnabled(!overlayPerm && !notifyPerm);
				pref_settings.setEnabled(!overlayPerm && !notifyPerm);

				SeekBarPreference lringThickness = (SeekBarPreference) findPreference(
						Constants.KEY_LRING_THICKNESS);
				ListPreference lring_shape = (ListPreference) findPreference(Constants.KEY_LRING_SHAPE);
				ListPreference lring_anime_type = (ListPreference) findPreference(
						Constants.KEY_LRING_ANIM_TYPE);
				SwitchPreference lring_persist = (SwitchPreference) findPreference(
						Constants.KEY_LRING_PERSISTENT);
				SwitchPreference lringEnable = (SwitchPreference) findPreference(Constants.KEY_LRING_ENABLE);
				SwitchPreference edgeNotiEnable = (SwitchPreference) findPreference(Constants.KEY_EDGE_ENABLE);
				SeekBarPreference edgeSize = (SeekBarPreference) findPreference(Constants.KEY_EDGE_SIZE);
				ListPreference edge_style = (ListPreference) findPreference(Constants.KEY_EDGE_STYLE);

				SwitchPreference defaultColor = (SwitchPreference) findPreference(
						Constants.KEY_DEFAULT_COLOR);
				ColorPreference primaryColor = (ColorPreference) findPreference(
						Constants.KEY_PRIMARY_COLOR);
				ColorPreference2 mixedColor = (ColorPreference2) findPreference(Constants.KEY_MIXED_COLOR);
				SeekBarPreference radiuspref = (SeekBarPreference) findPreference(Constants.KEY_RADIUS);
				SeekBarPreference edge_anim_duration = (SeekBarPreference) findPreference(
						Constants.KEY_ANIM_DURATION);

				Preference custom_app = findPreference(Constants.KEY_CUSTOM_APP);


				// The color swatches are loaded from the stored values, not from the XML defaults;
				// the mixed swatch's enabled state follows KEY_ENABLE_MIXED (default false).
				primaryColor.setValue(sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED));
				mixedColor.setValue(sharedPref.getInt(Constants.KEY_MIXED_COLOR, Color.MAGENTA));

				mixedColor.setColorEnabled(sharedPref.getBoolean(Constants.KEY_ENABLE_MIXED, false));

				primaryColor.setOnPreferenceClickListener(this);
				mixedColor.setOnPreferenceClickListener(this);

				lringThickness.setOnPreferenceChangeListener(this);
				lring_shape.setOnPreferenceChangeListener(this);
				lring_anime_type.setOnPreferenceChangeListener(this);
				lring_persist.setOnPreferenceChangeListener(this);
				lringEnable.setOnPreferenceChangeListener(this);

				edgeSize.setOnPreferenceChangeListener(this);
				edgeNotiEnable.setOnPreferenceChangeListener(this);
				edge_anim_duration.setOnPreferenceChangeListener(this);
				edge_style.setOnPreferenceChangeListener(this);
				radiuspref.setOnPreferenceChangeListener(this);

				custom_app.setOnPreferenceClickListener(this);

				// Turning mixed color on or off stores the flag and immediately rebuilds both
				// overlays, so the preview switches between one and two colors.
				mixedColor.setOnColorEnableListener(new ColorPreference2.OnEnableColor() {
					@Override
					public boolean onEnableChanged(Preference preference, boolean isEnable) {
						sharedPref.putBoolean(Constants.KEY_ENABLE_MIXED, isEnable);
						((LightRingNotificationActivity) getActivity()).showLightingEdge();
						((LightRingNotificationActivity) getActivity()).showLightingCutout();
						return false;
					}
				});
				defaultColor.setOnPreferenceChangeListener(this);
				// Below Lollipop the default-color switch is removed and unchecked, so the next
				// line always enables the primary color picker on those devices.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					pref_settings.removePreference(defaultColor);
					defaultColor.setChecked(false);
				}
				primaryColor.setEnabled(!defaultColor.isChecked());

				//Add default Position for Lring
				if ("".equals(sharedPref.getString(Constants.KEY_LRING_SHAPE, ""))) {
					Rect defaultBound = CommonUtils.getCutoutRectf(Constants.KEY_LRING_SHAPE_DEFAULT, getPhoneSize());
					sharedPref.putFloat(Constants.KEY_LRING_TOPX, defaultBound.left);
					sharedPref.putFloat(Constants.KEY_LRING_TOPY, defaultBound.top);

					sharedPref.putFloat(Constants.KEY_LRING_BOTTOMX, defaultBound.right);
					sharedPref.putFloat(Constants.KEY_LRING_BOTTOMY, defaultBound.bottom);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				LogUtils.e(ex.getMessage());
			}
		}

		/**
		 * Uses the same metric choice as the cached size above: real metrics when the device has
		 * soft keys, app metrics otherwise. Returns a Point whose x is the width and y the height.
		 */
		private Point getPhoneSize(){
			WindowManager windowManager = (WindowManager) getActivity()
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = windowManager.getDefaultDisplay();
			int height;
			int width;
			if (CommonUtils.hasSoftKeys(getActivity())) {
				DisplayMetrics realDisplayMetrics = new DisplayMetrics();
				d.getRealMetrics(realDisplayMetrics);
				width = realDisplayMetrics.widthPixels;
				height = realDisplayMetrics.heightPixels;
			} else {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				d.getMetrics(displayMetrics);
				width = displayMetrics.widthPixels;
				height = displayMetrics.heightPixels;
			}
			return new Point(width, height);
		}
		@Override
		public void onResume() {
			try {
				super.onResume();

				// The result starts as canceled on every resume, and onPreferenceChange sets it to
				// OK, so a caller sees OK only if a setting was changed during the visit.
				getActivity().setResult(RESULT_CANCELED);
				PreferenceScreen main = (PreferenceScreen) findPreference("main_setting_pref");
				PreferenceCategory pref_permissions = (PreferenceCategory) findPreference(
						"cate_permissions");

				PreferenceCategory pref_edge = (PreferenceCategory) findPreference(
						"pref_notification");
				PreferenceCategory pref_lring = (PreferenceCategory) findPreference("cate_lring");
				PreferenceCategory pref_settings = (PreferenceCategory) findPreference("settings");

				SwitchPreference perOverlay = (SwitchPreference) findPreference("per_overlay");
				SwitchPreference perNotification = (SwitchPreference) findPreference(
						"per_notification");
				boolean overlayPerm = true;
				boolean notifyPerm = true;
				// Categories are enabled first, so once the permissions category has been removed,
				// and findPreference therefore returns null for it, they stay enabled and the
				// checks below are skipped.
				pref_edge.setEnabled(true);
				pref_lring.setEnabled(true);
				pref_settings.setEnabled(true);
				if (pref_permissions != null) {
					if (perOverlay != null) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(
								getActivity())) {
							pref_permissions.removePreference(perOverlay);
							overlayPerm = false;
						}
						// The overlay switch is reset to unchecked whenever it is still shown, so
						// toggling it again later raises another change event that reopens the
						// permission screen.
						perOverlay.setChecked(false);
					} else {
						overlayPerm = false;
					}
					if (perNotification != null) {

						// Runs on every resume so that granting listener access in system settings
						// is picked up when the user comes back, since no result is handled for
						// that screen.
						if (PrefsFragment.isNLServiceRunning(getActivity(), NotificationListener.class)) {
							pref_permissions.removePreference(perNotification);
							notifyPerm = false;
						} else {
							perNotification.setChecked(false);
						}
					} else {
						notifyPerm = false;
					}
					// Once neither permission is missing, the category is removed from the screen,
					// and on the next resume the null checks above skip this block.
					if (!overlayPerm && !notifyPerm) {
						main.removePreference(pref_permissions);
					}
					pref_edge.setEnabled(!overlayPerm && !notifyPerm);
					pref_lring.setEnabled(!overlayPerm && !notifyPerm);
					pref_settings.setEnabled(!overlayPerm && !notifyPerm);

				}
			} catch (Exception ex) {
				LogUtils.e(ex.getMessage());
			}
		}

		@Override
		public boolean onPreferenceClick(Preference pref) {
			try {
				// Every click, whatever its key, first broadcasts the clear-cache action before
				// the key is dispatched.
				Intent clearCachedIntent = new Intent(Constants.CUSTOM_ACTION_NAME);
				clearCachedIntent.putExtra(Constants.CUSTOM_ACTION_KEY, Constants.CLEAR_CACHE);
				getActivity().sendBroadcast(clearCachedIntent);

				SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(
						getActivity());
				if (Constants.KEY_FEEDBACK.equals(pref.getKey())) {
					((LightRingNotificationActivity) getActivity()).showFeedback();
				} else if (Constants.KEY_DONATE.equals(pref.getKey())) {
					((LightRingNotificationActivity) getActivity()).showDonateDialog();
				} else if (Constants.KEY_PLAYSTORE.equalsIgnoreCase(pref.getKey())) {
					CommonUtils.redirectProdList(getActivity(), "ExampleDeveloper");
				} else if (Constants.KEY_CUSTOM_APP.equals(pref.getKey())) {
					Intent intent = new Intent(getActivity(), ListAppsActivity.class);
					startActivity(intent);
				} else if (Constants.KEY_PRIMARY_COLOR.equals(pref.getKey())) {
					// Both color swatches open the picker with no custom event, no alpha slider
					// and overlay reload on OK; the current stored color (red or magenta by
					// default) is the starting value.
					showColorPrefDialog(pref, Constants.KEY_PRIMARY_COLOR, sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED), null, false, true);
				} else if (Constants.KEY_MIXED_COLOR.equals(pref.getKey())) {
					showColorPrefDialog(pref, Constants.KEY_MIXED_COLOR, sharedPref.getInt(Constants.KEY_MIXED_COLOR, Color.MAGENTA), null, false, true);
				}
			} catch (Exception ex) {

			}
			return true;
		}

		/**
		 * Show color picker dialog for ColorPreference Each pref has mapping
		 * with SharedPrefecene to save the change.
		 *
		 * @param pref          dialog's preference
		 * @param key           the key to save in SharedPrefecence
		 * @param currentColor  the current color for pref
		 * @param customEvent   custom event to notify changed
		 * @param showAlpha     show alpha channel option
		 * @param reloadEdgeUi  force reload the edge view
		 */
		private void showColorPrefDialog(final Preference pref, final String key, final int currentColor, final String customEvent, final boolean showAlpha, final boolean reloadEdgeUi) {
			// The picker writes each live selection to the shared prefs and the swatch at once. OK
			// writes the final color and, when reloadEdgeUi is set, rebuilds both overlays. Cancel
			// writes back currentColor, the value captured when the dialog opened. For example,
			// red, then live blue, then Cancel stores red again.
			try {
				ColorPickerDialogBuilder.with(getActivity())
						.setTitle(R.string.choose_color)
						.initialColor(currentColor)
						.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
						.showAlphaSlider(showAlpha)
						.density(12)
						.setOnColorSelectedListener(new OnColorSelectedListener() {
							@Override
							public void onColorSelected(int selectedColor) {
								SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(
										getActivity());
								sharedPref.putInt(key, selectedColor);
								if (pref instanceof ColorPreference) {
									((ColorPreference) pref).setValue(selectedColor);
								} else if (pref instanceof ColorPreference2) {
									((ColorPreference2) pref).setValue(selectedColor);
								}

								// The shown callers pass null as customEvent, so for them this
								// broadcast branch is skipped.
								if (customEvent != null && !customEvent.isEmpty()) {
									CommonUtils.sendIntentCustom(getActivity(), customEvent);
								}
							}
						})
						.setPositiveButton(R.string.choose_ok, new ColorPickerClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
								SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(
										getActivity());
								sharedPref.putInt(key, selectedColor);
								if (pref instanceof ColorPreference) {
									((ColorPreference) pref).setValue(selectedColor);
								} else if (pref instanceof ColorPreference2) {
									((ColorPreference2) pref).setValue(selectedColor);
								}
								if (customEvent != null && !customEvent.isEmpty()) {
									CommonUtils.sendIntentCustom(getActivity(), customEvent);
								}

								// Only OK rebuilds the overlays; live selections and Cancel change
								// stored values without redrawing the preview.
								if (reloadEdgeUi) {
									((LightRingNotificationActivity) getActivity()).showLightingEdge();
									((LightRingNotificationActivity) getActivity()).showLightingCutout();
								}
							}
						})
						.setNegativeButton(R.string.choose_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(
										getActivity());
								sharedPref.putInt(key, currentColor);
								if (pref instanceof ColorPreference) {
									((ColorPreference) pref).setValue(currentColor);
								} else if (pref instanceof ColorPreference2) {
									((ColorPreference2) pref).setValue(currentColor);
								}
								if (customEvent != null && !customEvent.isEmpty()) {
									CommonUtils.sendIntentCustom(getActivity(), customEvent);
								}
							}
						}).build().show();
			} catch (Exception ex) {
				LogUtils.e(ex.getMessage(), ex);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			try {
				// After the overlay permission screen returns, both overlays are rebuilt only if
				// the permission is now granted; the result code is ignored.
				if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE_LIGHTING) {
					if (Settings.canDrawOverlays(getActivity())) {
						LightRingNotificationApp.getSharedPrefWrapper(getActivity());

						((LightRingNotificationActivity) getActivity()).showLightingEdge();
						((LightRingNotificationActivity) getActivity()).showLightingCutout();
					}
				}
			} catch (Exception ex) {
				LogUtils.e(ex.getMessage());
			}
		}

		/**
		 * The preference is changed, each pref will do different stuffs.
		 * @param pref the preference changed
		 * @param newValue new value of preference
		 * @return always true
		 */
		@SuppressLint("NewApi")
		@Override
		public boolean onPreferenceChange(Preference pref, Object newValue) {
			try {
				// Every change broadcasts the clear-cache action before its key-specific handling,
				// including changes to the permission switches.
				Intent clearCachedIntent = new Intent(Constants.CUSTOM_ACTION_NAME);
				clearCachedIntent.putExtra(Constants.CUSTOM_ACTION_KEY, Constants.CLEAR_CACHE);
				getActivity().sendBroadcast(clearCachedIntent);
				SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(
						getActivity());
				// Radius and duration keys are matched ignoring case, the others exactly. Numeric
				// values come in through their string form, so a non-numeric value throws
				// NumberFormatException, which the catch logs.
				if (Constants.KEY_RADIUS.equalsIgnoreCase(pref.getKey())) {
					sharedPref.putInt(Constants.KEY_RADIUS, Integer.parseInt(newValue.toString()));
					((LightRingNotificationActivity) getActivity()).showLightingEdge();
					((LightRingNotificationActivity) getActivity()).showLightingCutout();
				} else if (Constants.KEY_EDGE_SIZE.equals(pref.getKey())
						|| Constants.KEY_LRING_THICKNESS.equals(pref.getKey())) {
					sharedPref.putInt(pref.getKey(), Integer.parseInt(newValue.toString()));
					((LightRingNotificationActivity) getActivity()).showLightingEdge();
					((LightRingNotificationActivity) getActivity()).showLightingCutout();
				} else if (Constants.KEY_DEFAULT_COLOR.equals(pref.getKey())) {
					// The stored flag is derived from the string "true", while the enable state
					// casts newValue to boolean, so this branch expects the switch to deliver a
					// Boolean.
					sharedPref.putBoolean(Constants.KEY_DEFAULT_COLOR, newValue.toString().equals("true"));
					ColorPreference primaryColor = (ColorPreference) findPreference(
							Constants.KEY_PRIMARY_COLOR);
					primaryColor.setEnabled(!((boolean) newValue));
					((LightRingNotificationActivity) getActivity()).showLightingEdge();
					((LightRingNotificationActivity) getActivity()).showLightingCutout();
				} else if (Constants.KEY_EDGE_STYLE.equals(pref.getKey())
						|| Constants.KEY_LRING_ANIM_TYPE.equals(pref.getKey())) {
					sharedPref.putString(pref.getKey(), newValue.toString());
					((LightRingNotificationActivity) getActivity()).showLightingEdge();
					((LightRingNotificationActivity) getActivity()).showLightingCutout();
				} else if ("per_overlay".equals(pref.getKey())) {
					// Opens the system overlay permission screen scoped to this package; the
					// fragment's onActivityResult handles the return.
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + getActivity().getPackageName()));
					startActivityForResult(intent,
							LightRingNotificationActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE_LIGHTING);
				} else if ("per_notification".equals(pref.getKey())) {
					requestPermissionNotify();
				} else if (Constants.KEY_LRING_SHAPE.equals(pref.getKey())) {
					// Built-in shapes store the shape and recompute default bounds from the
					// current screen size, then rebuild both overlays. The custom shape stores
					// nothing here and opens CutoutSelectorActivity instead.
					if (!Constants.KEY_LRING_SHAPE_CUSTOM.equals(newValue)) {
						sharedPref.putString(Constants.KEY_LRING_SHAPE, newValue.toString());
						Rect defaultBound = CommonUtils.getCutoutRectf(newValue.toString(), getPhoneSize());
						sharedPref.putFloat(Constants.KEY_LRING_TOPX, defaultBound.left);
						sharedPref.putFloat(Constants.KEY_LRING_TOPY, defaultBound.top);
						sharedPref.putFloat(Constants.KEY_LRING_BOTTOMX, defaultBound.right);
						sharedPref.putFloat(Constants.KEY_LRING_BOTTOMY, defaultBound.bottom);
						((LightRingNotificationActivity) getActivity()).showLightingEdge();
						((LightRingNotificationActivity) getActivity()).showLightingCutout();
					} else {
						Intent intent = new Intent(getActivity(), CutoutSelectorActivity.class);
						startActivity(intent);
					}
				} else if (Constants.KEY_LRING_ENABLE.equals(pref.getKey())
						|| Constants.KEY_EDGE_ENABLE.equals(pref.getKey())) {
					// The enable switches are only stored, with no overlay rebuild, so the preview
					// does not change until another setting triggers a rebuild.
					sharedPref.putBoolean(pref.getKey(), newValue.toString().equals("true"));
				} else if (Constants.KEY_LRING_PERSISTENT.equals(pref.getKey())) {
					// Persistence and duration changes are stored and also broadcast, with the new
					// value passed as a string in CUSTOM_ACTION_NEW_VALUE.
					sharedPref.putBoolean(pref.getKey(), newValue.toString().equals("true"));
					Intent i = new Intent(Constants.CUSTOM_ACTION_NAME);
					i.putExtra(Constants.CUSTOM_ACTION_KEY, Constants.CHANGE_CUTOUT_PERSIST_STATE);
					i.putExtra(Constants.CUSTOM_ACTION_NEW_VALUE, newValue.toString());
					getActivity().sendBroadcast(i);
				} else if (Constants.KEY_ANIM_DURATION.equalsIgnoreCase(pref.getKey())) {
					sharedPref.putInt(pref.getKey(), Integer.parseInt(newValue.toString()));
					Intent i = new Intent(Constants.CUSTOM_ACTION_NAME);
					i.putExtra(Constants.CUSTOM_ACTION_KEY, Constants.CHANGE_CUTOUT_DURATION);
					i.putExtra(Constants.CUSTOM_ACTION_NEW_VALUE, newValue.toString());
					getActivity().sendBroadcast(i);
				}
				// Reached only if no step above threw, so a failed change leaves the canceled
				// result set in onResume.
				getActivity().setResult(RESULT_OK);
			} catch (Exception ex) {
				LogUtils.e("onPreferenceChange exception: " + ex.getMessage());
			}
			// Always accepting the change lets the framework update and persist the preference's
			// own value as well.
			return true;
		}

		/**
		 * Request notify permission , require Notification Acccess.
		 */
		private void requestPermissionNotify() {
			// Opens the system notification listener settings; access is re-checked in onResume
			// rather than from a result.
			Intent req = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
			req.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(req, ACTION_NOTIFICATION_PERMISSION_REQUEST_CODE);
		}

		/**
		 * Check whether the Notification Listener Service is running
		 * @param ctx current context
		 * @param service the class of service
		 * @return true if service is running.
		 */
		public static boolean isNLServiceRunning(Context ctx, Class service) {
			// Checks whether the service's flattened component name appears in the secure setting
			// "enabled_notification_listeners"; a null setting counts as not enabled. This
			// reflects the listener being enabled by the user, not whether its process is alive.
			ComponentName cn = new ComponentName(ctx, service);
			String flat = Settings.Secure.getString(ctx.getContentResolver(),
					"enabled_notification_listeners");
			return flat != null && flat.contains(cn.flattenToString());
		}
	}
}
