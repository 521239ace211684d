/*
 * Edits one app's lighting overrides, stored in shared preferences under keys prefixed with that
 * app's package name, which arrives in the launching intent's "key" extra along with a "title".
 * The activity sets up the title, the icon and an action-bar switch for the app's enable flag, and
 * has a reset item that deletes the prefixed overrides and relaunches itself. The nested
 * preference fragment shows each setting with a three-step fallback: the per-app key, then the
 * matching global key, then a hard-coded default. Each change is written under the prefixed key,
 * the cache is cleared and a redraw broadcast is sent. The static packageName links the activity
 * and the fragment, so it must be assigned before the fragment reads it.
 */
package com.galverix.lightring.notification.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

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
import com.galverix.lightring.notification.utils.CommonUtils;
import com.galverix.lightring.notification.utils.Constants;
import com.galverix.lightring.notification.utils.LogUtils;

@SuppressLint("NewApi")
public class CustomAppSettingActivity extends BaseActivity {
    /**
     * Static so that the nested static fragment can build its prefixed keys without a reference to
     * the activity; initActivity overwrites it for each launch.
     */
    private static String packageName = "";
    private SharedPrefWrapper sharedPref;
    /**
     * Assigned only in onCreateOptionsMenu and null before that; changeUIByServiceState catches
     * the failure if it is called too early.
     */
    private Switch onOffSwitch;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        try {
            // Hands results to the fragment with id pref_specific_time; if no such fragment
            // exists, the resulting exception is caught and logged.
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            Fragment fragement = fragmentManager.findFragmentById(R.id.pref_specific_time);
            fragement.onActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.app_menu, menu);
            MenuItem menuItem = menu.findItem(R.id.myswitch);
            View view = MenuItemCompat.getActionView(menuItem);
            onOffSwitch = ((Switch) view.findViewById(R.id.switchForActionBar));
            // The enable flag defaults to true when the app has never been toggled.
            boolean isChecked = sharedPref.getBoolean(packageName + Constants.KEY_APP_ENABLE, true);
            changeUIByServiceState(isChecked);
            // The listener is attached after the initial setChecked, so syncing the switch to the
            // stored value does not write it back or clear the cache.
            onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeUIByServiceState(isChecked);
                    sharedPref.putBoolean(packageName + Constants.KEY_APP_ENABLE, isChecked);
                    CommonUtils.clearCache(getApplicationContext());
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.reset_setting:
                // Reset turns "use defaults" back on and removes every per-app override, so the
                // fragment falls back to the global values. The app's enable flag is not part of
                // this list and survives a reset.
                sharedPref.putBoolean(packageName + Constants.KEY_CUSTOM_DEFAULT, true);
                sharedPref.deleteKey(packageName + Constants.KEY_CUSTOM_LRING_ENABLE);
                sharedPref.deleteKey(packageName + Constants.KEY_CUSTOM_LRING_THICKNESS);
                sharedPref.deleteKey(packageName + Constants.KEY_CUSTOM_LRING_ANIM_TYPE);

                sharedPref.deleteKey(packageName + Constants.KEY_CUSTOM_EDGE_ENABLE);
                sharedPref.deleteKey(packageName + Constants.KEY_CUSTOM_EDGE_THICKNESS);
                sharedPref.deleteKey(packageName + Constants.KEY_CUSTOM_EDGE_ANIM_TYPE);
                sharedPref.deleteKey(packageName + Constants.KEY_CUSTOM_DEFAULT_COLOR);
                sharedPref.deleteKey(packageName + Constants.KEY_CUSTOM_PRIMARY_COLOR);
                sharedPref.deleteKey(packageName + Constants.KEY_CUSTOM_MIXED_COLOR);
                sharedPref.deleteKey(packageName + Constants.KEY_CUSTOM_ENABLE_MIXED);
                sharedPref.deleteKey(packageName + Constants.KEY_CUSTOM_ANIM_DURATION);
                CommonUtils.clearCache(getApplicationContext());
                // Relaunches with the same intent, so the title and key extras are kept.
                // Transitions are suppressed both before and after finish so that the screen
                // rebuilds without visible animation.
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                break;
        }
        // Every item, including the home/up button, also reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Mirrors the given flag into the action-bar switch; if the switch does not exist yet, the
     * exception is logged.
     */
    private void changeUIByServiceState(boolean isServiceRunning) {
        try {
            if (isServiceRunning) {
                onOffSwitch.setChecked(true);
            } else {
                onOffSwitch.setChecked(false);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }


    @Override
    public void initActivity(Bundle savedInstanceState) {
        try {
            // The extras must carry "title" and "key"; only a failed icon lookup is caught here.
            Bundle bundle = getIntent().getExtras();
            String title = bundle.getString("title");
            this.setTitle(title);
            // setNavigationBarColor exists from API 21 (Lollipop) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.primary_color_dark));
            }
            // Must be set before the fragment's onCreate runs, because every key the fragment
            // reads or writes is prefixed with it.
            packageName = bundle.getString("key");
            setContentView(R.layout.custom_app_setting);
            PackageManager pm = getApplicationContext().getPackageManager();
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // sharedPref is assigned before the icon lookup, so it stays usable by the options
            // menu even when that lookup throws NameNotFoundException.
            sharedPref = ((LightRingNotificationApp) getApplication()).getSharedPrefWrapper();
            getSupportActionBar().setIcon(pm.getApplicationIcon(packageName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Preference screen for the per-app overrides. With "use defaults" on, every control is
     * disabled; turning it off requires a purchase and then enables the controls. Edits go through
     * SharedPrefWrapper under packageName-prefixed keys rather than through the preferences' own
     * unprefixed keys.
     */
    public static class AppPrefsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        /**
         * Static, so it is shared by every instance; each onCreate reassigns it from the
         * application.
         */
        private static SharedPrefWrapper sharedPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);
                sharedPref = ((LightRingNotificationApp) getActivity().getApplication()).getSharedPrefWrapper();
                // Points the framework's own preference storage at
                // Constants.SHARED_PREFERENCE_NAME before the XML is inflated.
                getPreferenceManager().setSharedPreferencesName(Constants.SHARED_PREFERENCE_NAME);
                addPreferencesFromResource(R.xml.custom_app_setting);
                final SwitchPreference defaultSettings = (SwitchPreference) findPreference(Constants.KEY_CUSTOM_DEFAULT);
                // "Use defaults" is considered on until the user turns it off for this app.
                defaultSettings.setChecked(sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_DEFAULT, true));
                defaultSettings.setOnPreferenceChangeListener(this);
                // The controls are enabled only when defaults are off.
                enableControl(sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_DEFAULT, true));

                PreferenceCategory pref_notification = (PreferenceCategory) this.findPreference("pref_notification");
                final SwitchPreference lringEnable = (SwitchPreference) findPreference(Constants.KEY_CUSTOM_LRING_ENABLE);
                final SeekBarPreference lringThickness = (SeekBarPreference) findPreference(Constants.KEY_CUSTOM_LRING_THICKNESS);
                final ListPreference lringAnim = (ListPreference) findPreference(Constants.KEY_CUSTOM_LRING_ANIM_TYPE);
                final SwitchPreference edgeEnable = (SwitchPreference) findPreference(Constants.KEY_CUSTOM_EDGE_ENABLE);
                final SeekBarPreference edgeThickness = (SeekBarPreference) findPreference(Constants.KEY_CUSTOM_EDGE_THICKNESS);
                final ListPreference edgeAnim = (ListPreference) findPreference(Constants.KEY_CUSTOM_EDGE_ANIM_TYPE);
                final SwitchPreference defaultColor = (SwitchPreference) findPreference(Constants.KEY_CUSTOM_DEFAULT_COLOR);
                final ColorPreference primaryColor = (ColorPreference) findPreference(Constants.KEY_CUSTOM_PRIMARY_COLOR);
                final ColorPreference2 mixedColor = (ColorPreference2) findPreference(Constants.KEY_CUSTOM_MIXED_COLOR);
                final SeekBarPreference animDuration = (SeekBarPreference) findPreference(Constants.KEY_CUSTOM_ANIM_DURATION);

                // Fallback chain: the per-app value, then the global value under the same key,
                // then the literal default. Example: an app with no thickness override and no
                // global thickness shows 5.
                lringEnable.setChecked(sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_LRING_ENABLE, sharedPref.getBoolean(Constants.KEY_CUSTOM_LRING_ENABLE, true)));
                lringEnable.setOnPreferenceChangeListener(this);
                lringThickness.setCurrentValue(sharedPref.getInt(packageName + Constants.KEY_CUSTOM_LRING_THICKNESS, sharedPref.getInt(Constants.KEY_CUSTOM_LRING_THICKNESS, 5)));
                lringThickness.setOnPreferenceChangeListener(this);
                lringAnim.setValue(sharedPref.getString(packageName + Constants.KEY_CUSTOM_LRING_ANIM_TYPE, sharedPref.getString(Constants.KEY_CUSTOM_LRING_ANIM_TYPE, Constants.KEY_LRING_DEFAULT_STYLE)));
                lringAnim.setOnPreferenceChangeListener(this);

                edgeEnable.setChecked(sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_EDGE_ENABLE, sharedPref.getBoolean(Constants.KEY_CUSTOM_EDGE_ENABLE, true)));
                edgeEnable.setOnPreferenceChangeListener(this);
                edgeThickness.setCurrentValue(sharedPref.getInt(packageName + Constants.KEY_CUSTOM_EDGE_THICKNESS, sharedPref.getInt(Constants.KEY_CUSTOM_EDGE_THICKNESS, 5)));
                edgeThickness.setOnPreferenceChangeListener(this);
                edgeAnim.setValue(sharedPref.getString(packageName + Constants.KEY_CUSTOM_EDGE_ANIM_TYPE, sharedPref.getString(Constants.KEY_CUSTOM_EDGE_ANIM_TYPE, Constants.KEY_EDGE_DEFAULT_STYLE)));
                edgeAnim.setOnPreferenceChangeListener(this);

                defaultColor.setChecked(sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_DEFAULT_COLOR, sharedPref.getBoolean(Constants.KEY_CUSTOM_DEFAULT_COLOR, true)));
                defaultColor.setOnPreferenceChangeListener(this);
                // The color fallbacks read the non-CUSTOM global keys KEY_PRIMARY_COLOR and
                // KEY_MIXED_COLOR, then red or magenta.
                primaryColor.setValue(sharedPref.getInt(packageName + Constants.KEY_CUSTOM_PRIMARY_COLOR, sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED)));
                primaryColor.setOnPreferenceClickListener(this);
                primaryColor.setOnPreferenceChangeListener(this);

                mixedColor.setColorEnabled(sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_ENABLE_MIXED, sharedPref.getBoolean(Constants.KEY_CUSTOM_ENABLE_MIXED, true)));
                mixedColor.setValue(sharedPref.getInt(packageName + Constants.KEY_CUSTOM_MIXED_COLOR, sharedPref.getInt(Constants.KEY_MIXED_COLOR, Color.MAGENTA)));
                mixedColor.setOnPreferenceClickListener(this);
                mixedColor.setOnPreferenceChangeListener(this);

                animDuration.setCurrentValue(sharedPref.getInt(packageName + Constants.KEY_CUSTOM_ANIM_DURATION, sharedPref.getInt(Constants.KEY_CUSTOM_ANIM_DURATION, 7)));
                animDuration.setOnPreferenceChangeListener(this);

                // The mixed-color toggle is written directly on change; unlike the other settings,
                // it does not go through onPreferenceChange, clear the cache or send a redraw.
                mixedColor.setOnColorEnableListener(new ColorPreference2.OnEnableColor() {
                    @Override
                    public boolean onEnableChanged(Preference preference, boolean isChecked) {
                        sharedPref.putBoolean(packageName + Constants.KEY_CUSTOM_ENABLE_MIXED, isChecked);
                        return false;
                    }
                });

                // Before Lollipop the default-color switch is taken off the screen and forced
                // unchecked, so the primaryColor check below treats it as off.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    pref_notification.removePreference(defaultColor);
                    defaultColor.setChecked(false);
                }
                // The primary color is editable only when "use defaults" is off and the
                // default-color switch is off; for example, defaults off with default color on
                // leaves it disabled.
                primaryColor.setEnabled(!sharedPref.getBoolean(packageName + Constants.KEY_CUSTOM_DEFAULT, true) && !defaultColor.isChecked());
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }

        @Override
        public void onResume() {
            try {
                super.onResume();
                // Resets the result to RESULT_CANCELED each time the screen resumes.
                getActivity().setResult(RESULT_CANCELED);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The cache is cleared before every change, even one that is then rejected for a
            // missing purchase.
            try {
                CommonUtils.clearCache(getActivity());
                if (Constants.KEY_CUSTOM_DEFAULT.equals(preference.getKey())) {
                    boolean checked = (boolean) newValue;
                    // Turning defaults off needs the purchase; returning false rejects the change
                    // so the switch stays checked, and no redraw is sent.
                    if (!checked && !((CustomAppSettingActivity) getActivity()).isPurchased("com.galverix.lightring.notification.custom.setting")) {
                        ((CustomAppSettingActivity) getActivity()).showPurchaseView("com.galverix.lightring.notification.custom.setting");
                        return false;
                    }
                    sharedPref.putBoolean(packageName + Constants.KEY_CUSTOM_DEFAULT, checked);
                    // The enable flag is passed as "use defaults", so true disables the controls.
                    enableControl(checked);
                } else if (Constants.KEY_CUSTOM_LRING_ENABLE.equals(preference.getKey())) {
                    sharedPref.putBoolean(packageName + Constants.KEY_CUSTOM_LRING_ENABLE, (boolean) newValue);
                } else if (Constants.KEY_CUSTOM_LRING_THICKNESS.equals(preference.getKey())) {
                    // Numeric values go through toString and parseInt, so Integer and String
                    // payloads both parse; a non-numeric string throws and is logged.
                    sharedPref.putInt(packageName + Constants.KEY_CUSTOM_LRING_THICKNESS, Integer.parseInt(newValue.toString()));
                } else if (Constants.KEY_CUSTOM_LRING_ANIM_TYPE.equals(preference.getKey())) {
                    sharedPref.putString(packageName + Constants.KEY_CUSTOM_LRING_ANIM_TYPE, newValue.toString());
                } else if (Constants.KEY_CUSTOM_EDGE_ENABLE.equals(preference.getKey())) {
                    sharedPref.putBoolean(packageName + Constants.KEY_CUSTOM_EDGE_ENABLE, (boolean) newValue);
                } else if (Constants.KEY_CUSTOM_EDGE_THICKNESS.equals(preference.getKey())) {
                    sharedPref.putInt(packageName + Constants.KEY_CUSTOM_EDGE_THICKNESS, Integer.parseInt(newValue.toString()));
                } else if (Constants.KEY_CUSTOM_EDGE_ANIM_TYPE.equals(preference.getKey())) {
                    sharedPref.putString(packageName + Constants.KEY_CUSTOM_EDGE_ANIM_TYPE, newValue.toString());
                } else if (Constants.KEY_CUSTOM_ANIM_DURATION.equals(preference.getKey())) {
                    sharedPref.putInt(packageName + Constants.KEY_CUSTOM_ANIM_DURATION, Integer.parseInt(newValue.toString()));
                } else if (Constants.KEY_CUSTOM_DEFAULT_COLOR.equals(preference.getKey())) {
                    // Stored by comparing the string form, but the line after casts newValue to
                    // boolean, so this branch expects a Boolean.
                    sharedPref.putBoolean(packageName + Constants.KEY_CUSTOM_DEFAULT_COLOR, newValue.toString().equals("true"));
                    final ColorPreference primaryColor = (ColorPreference) findPreference(Constants.KEY_CUSTOM_PRIMARY_COLOR);
                    primaryColor.setEnabled(!(boolean) newValue);

                } else if (Constants.KEY_CUSTOM_PRIMARY_COLOR.equals(preference.getKey())) {
                    sharedPref.putInt(packageName + Constants.KEY_CUSTOM_PRIMARY_COLOR, Integer.parseInt(newValue.toString()));
                } else if (Constants.KEY_CUSTOM_MIXED_COLOR.equals(preference.getKey())) {
                    sharedPref.putInt(packageName + Constants.KEY_CUSTOM_MIXED_COLOR, Integer.parseInt(newValue.toString()));
                }

                // Sent after any key that reaches this point, including keys that match no branch.
                sendIntentRedraw(getActivity(), Constants.CUSTOM_ACTION_REDRAW);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
            // Returning true lets the preference keep the new value in its own UI; this happens
            // even after a caught exception.
            return true;
        }

        /**
         * Sets the enabled state of every control in one pass, with the argument meaning "use
         * defaults", so each control gets its inverse. When the controls are enabled, the primary
         * color still depends on the default-color switch.
         */
        public void enableControl(boolean enable) {
            final SwitchPreference lringEnable = (SwitchPreference) findPreference(Constants.KEY_CUSTOM_LRING_ENABLE);
            final SeekBarPreference lringThickness = (SeekBarPreference) findPreference(Constants.KEY_CUSTOM_LRING_THICKNESS);
            final ListPreference lringAnim = (ListPreference) findPreference(Constants.KEY_CUSTOM_LRING_ANIM_TYPE);
            final SwitchPreference edgeEnable = (SwitchPreference) findPreference(Constants.KEY_CUSTOM_EDGE_ENABLE);
            final SeekBarPreference edgeThickness = (SeekBarPreference) findPreference(Constants.KEY_CUSTOM_EDGE_THICKNESS);
            final ListPreference edgeAnim = (ListPreference) findPreference(Constants.KEY_CUSTOM_EDGE_ANIM_TYPE);
            final SwitchPreference defaultColor = (SwitchPreference) findPreference(Constants.KEY_CUSTOM_DEFAULT_COLOR);
            final ColorPreference primaryColor = (ColorPreference) findPreference(Constants.KEY_CUSTOM_PRIMARY_COLOR);
            final ColorPreference2 mixedColor = (ColorPreference2) findPreference(Constants.KEY_CUSTOM_MIXED_COLOR);
            final SeekBarPreference animDuration = (SeekBarPreference) findPreference(Constants.KEY_CUSTOM_ANIM_DURATION);

            lringEnable.setEnabled(!enable);
            lringThickness.setEnabled(!enable);
            lringAnim.setEnabled(!enable);
            edgeEnable.setEnabled(!enable);
            edgeThickness.setEnabled(!enable);
            edgeAnim.setEnabled(!enable);
            primaryColor.setEnabled(!enable);
            mixedColor.setEnabled(!enable);
            animDuration.setEnabled(!enable);

            // The default color switch is removed from the screen on older Android versions
            if (defaultColor != null) {
                defaultColor.setEnabled(!enable);
                if (!enable) {
                    primaryColor.setEnabled(!defaultColor.isChecked());
                }
            }
        }

        /**
         * Broadcasts the Constants.CUSTOM_ACTION_NAME action with the draw type as an extra; the
         * fragment passes CUSTOM_ACTION_REDRAW.
         */
        public void sendIntentRedraw(Context context, String drawType) {
            Intent redrawIntent = new Intent(Constants.CUSTOM_ACTION_NAME);
            redrawIntent.putExtra(Constants.CUSTOM_ACTION_KEY, drawType);
            context.sendBroadcast(redrawIntent);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Clears the cache on any preference click, including clicks that open no dialog.
            CommonUtils.clearCache(getActivity());
            if (Constants.KEY_CUSTOM_PRIMARY_COLOR.equals(preference.getKey())) {
                // Opens the picker with the same fallback chain that onCreate used, so the dialog
                // starts on the color currently shown.
                this.showColorPrefDialog(preference, packageName + Constants.KEY_CUSTOM_PRIMARY_COLOR, sharedPref.getInt(packageName + Constants.KEY_CUSTOM_PRIMARY_COLOR, sharedPref.getInt(Constants.KEY_PRIMARY_COLOR, Color.RED)), null, false, true);
            } else if (Constants.KEY_CUSTOM_MIXED_COLOR.equals(preference.getKey())) {
                this.showColorPrefDialog(preference, packageName + Constants.KEY_CUSTOM_MIXED_COLOR, sharedPref.getInt(packageName + Constants.KEY_CUSTOM_MIXED_COLOR, sharedPref.getInt(Constants.KEY_MIXED_COLOR, Color.MAGENTA)), null, false, true);
            }
            // Returning true marks the click as handled.
            return true;
        }

        /**
         * currentColor is the color shown when the dialog opens and the value Cancel restores.
         * eventName null or empty sends no broadcast, and both callers pass null.
         */
        private void showColorPrefDialog(final Preference pref, final String key, int currentColor, final String eventName, final boolean showAlpha, final boolean isAppSetting) {
            // Writes the key and updates the preference's swatch as soon as a color is picked, as
            // a live preview. OK writes the final choice again, and Cancel writes currentColor
            // back, undoing any preview writes.
            ColorPickerDialogBuilder
                    .with(getActivity())
                    .setTitle(R.string.choose_color)
                    .initialColor(currentColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .showAlphaSlider(showAlpha)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                            // Looks up the wrapper through the app's static accessor rather than
                            // the fragment's static field.
                            SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(getActivity());
                            sharedPref.putInt(key, selectedColor);
                            if (pref instanceof ColorPreference) {
                                ((ColorPreference) pref).setValue(selectedColor);
                            } else if (pref instanceof ColorPreference2) {
                                ((ColorPreference2) pref).setValue(selectedColor);
                            }
                            if (eventName != null && !eventName.isEmpty()) {
                                CommonUtils.sendIntentCustom(getActivity(), eventName);
                            }
                        }
                    })
                    .setPositiveButton(R.string.choose_ok, new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(getActivity());
                            sharedPref.putInt(key, selectedColor);
                            if (pref instanceof ColorPreference) {
                                ((ColorPreference) pref).setValue(selectedColor);
                            } else if (pref instanceof ColorPreference2) {
                                ((ColorPreference2) pref).setValue(selectedColor);
                            }
                            if (eventName != null && !eventName.isEmpty()) {
                                CommonUtils.sendIntentCustom(getActivity(), eventName);
                            }
                        }
                    })
                    .setNegativeButton(R.string.choose_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPrefWrapper sharedPref = LightRingNotificationApp.getSharedPrefWrapper(getActivity());
                            // currentColor is the value captured when the dialog opened, so Cancel
                            // also reverts colors written by onColorSelected while the dialog was
                            // open.
                            sharedPref.putInt(key, currentColor);
                            if (pref instanceof ColorPreference) {
                                ((ColorPreference) pref).setValue(currentColor);
                            } else if (pref instanceof ColorPreference2) {
                                ((ColorPreference2) pref).setValue(currentColor);
                            }
                            if (eventName != null && !eventName.isEmpty()) {
                                CommonUtils.sendIntentCustom(getActivity(), eventName);
                            }
                        }
                    })
                    .build()
                    .show();
        }
    }
}
