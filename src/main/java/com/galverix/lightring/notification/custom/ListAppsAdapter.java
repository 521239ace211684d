/*
 * Turns two parallel lists, app names and package names, into rows showing a name, a settings
 * status and an icon. The base adapter is given the package list, so the row count comes from that
 * list and lstAppName must be at least as long. For each row, getView reads two per-package flags
 * from the application's SharedPrefWrapper to choose the status text. It also loads the package's
 * icon when needLoadIcon is set, falling back to the system default icon.
 */
package com.galverix.lightring.notification.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;
import com.galverix.lightring.notification.utils.Constants;

import java.util.List;

public class ListAppsAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final List<String> lstAppName;
    private final List<String> lstAppPkg;
    private final boolean needLoadIcon;
    private final PackageManager pm;

    public ListAppsAdapter(Activity ctx, List<String> appName,
                           List<String> appPkg, boolean _needLoadIcon) {
        super(ctx, R.layout.list_app_row, appPkg);
        this.context = ctx;
        this.needLoadIcon = _needLoadIcon;
        this.lstAppName = appName;
        this.lstAppPkg = appPkg;
        this.pm = ctx.getPackageManager();
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the passed-in view is not reused, so every row
        // lookup and preference read repeats each time a row is shown.
        View rowView = inflater.inflate(R.layout.list_app_row, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.item);
        TextView txtStatus = (TextView) rowView.findViewById(R.id.item_status);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        String pkg = lstAppPkg.get(position);
        String settingStatus = "";
        SharedPrefWrapper sharedPref = ((LightRingNotificationApp) getContext().getApplicationContext()).getSharedPrefWrapper();
        // Both flags default to true, so a package with nothing stored reads as "Default setting".
        // A disabled package shows "Disable" whatever its custom flag holds.
        if (sharedPref.getBoolean(pkg + Constants.KEY_APP_ENABLE, true)) {
            if (sharedPref.getBoolean(pkg + Constants.KEY_CUSTOM_DEFAULT, true)) {
                settingStatus = "Default setting";
            } else {
                settingStatus = "Custom setting";
            }
        } else {
            settingStatus = "Disable";
        }
        txtStatus.setText(settingStatus);
        txtTitle.setText(lstAppName.get(position));
        if (needLoadIcon) {
            // Any exception from the icon lookup, such as the package no longer being installed,
            // falls back to the default icon instead of failing the row.
            try {
                imageView.setImageDrawable(pm.getApplicationIcon(lstAppPkg.get(position)));
            } catch (Exception e) {
                imageView.setImageResource(android.R.drawable.sym_def_app_icon);
            }
        } else {
            imageView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // The row's tag is the displayed app name as a CharSequence, not the package name.
        rowView.setTag(txtTitle.getText());
        return rowView;
    }

}
