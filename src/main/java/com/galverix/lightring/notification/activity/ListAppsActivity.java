/*
 * Shows installed apps in a list and opens a per-app settings screen when one is tapped.
 * `LoadInstalledAppTask` reads and filters the package list off the UI thread, replaces each app's
 * name with its visible label and sorts the result. It then hands the result to `populateData`,
 * which builds the adapter and the click handler. The reset action and the system-app toggle in
 * the options menu both start a fresh task, so the list is rebuilt each time.
 */
package com.galverix.lightring.notification.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.custom.ListAppsAdapter;
import com.galverix.lightring.notification.utils.AppNameComparator;
import com.galverix.lightring.notification.utils.CommonUtils;
import com.galverix.lightring.notification.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListAppsActivity extends BaseActivity {
	private ListView lstAppViews;

	/**
	 * The lint check is suppressed because the only newer API call, `setNavigationBarColor`, sits
	 * behind the SDK check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_list_apps);

		lstAppViews = (ListView) findViewById(R.id.list_apps);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(getResources().getColor(R.color.primary_color_dark));
		}
		LoadInstalledAppTask task = new LoadInstalledAppTask(this);
		// The first load passes false, so system apps are hidden until the menu toggle is checked.
		task.execute(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void populateData(List<ApplicationInfo> lstApps, boolean needLoadIcon) {
		List<String> lstAppName = new ArrayList<String>();
		List<String> lstAppPkg = new ArrayList<String>();

		for (ApplicationInfo appInfo : lstApps) {
			lstAppName.add(appInfo.name);
			lstAppPkg.add(appInfo.packageName);
		}

		// The names and packages are built in one loop, so the same index refers to the same app
		// in both lists.
		final ListAppsAdapter adapter = new ListAppsAdapter(this, lstAppName, lstAppPkg, needLoadIcon);
		lstAppViews.setAdapter(adapter);
		lstAppViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item is cast to String and used as the settings key, so the adapter
				// must return strings here.
				String selectedApp = (String) lstAppViews.getItemAtPosition(position);

				Intent i = new Intent(getApplicationContext(), CustomAppSettingActivity.class);
				// The row view must carry a tag; a null tag makes `toString` throw here.
				i.putExtra("title", view.getTag().toString());
				i.putExtra("key", selectedApp);
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lst_apps_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				// This returns true at once and skips the superclass handler that the other cases
				// fall through to.
				NavUtils.navigateUpFromSameTask(this);
				finish();
				return result;
			case R.id.reset_all_setting:
				((LightRingNotificationApp) getApplication()).resetAllAppsSettings();
				CommonUtils.sendIntentCustom(getApplicationContext(), Constants.CUSTOM_ACTION_RELOCATE);
				LoadInstalledAppTask task = new LoadInstalledAppTask(this);
				task.execute(false);
				break;
			case R.id.show_system_app:
				task = new LoadInstalledAppTask(this);
				// This passes the opposite of the current check state and then flips the item. An
				// unchecked item starts a load that includes system apps and becomes checked.
				task.execute(item.isChecked() ? false : true);
				item.setChecked(item.isChecked() ? false : true);
				break;
			default:
				break;
		}
		
		// The handled menu cases still reach the superclass, and its result is what gets returned.
		result = super.onOptionsItemSelected(item);
		return result;
	}

	public class LoadInstalledAppTask extends AsyncTask<Boolean, Void, List<ApplicationInfo>> {
		private ProgressDialog dialog;
		private ListAppsActivity ctx;

		public LoadInstalledAppTask(ListAppsActivity ctx) {
			dialog = new ProgressDialog(ctx);
			this.ctx = ctx;
		}

		@Override
		protected List<ApplicationInfo> doInBackground(Boolean... params) {
			// Callers must pass exactly one Boolean to `execute`.
			boolean showSystemApp = params[0];
			return getLstApps(showSystemApp);

		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Loading...");
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(List<ApplicationInfo> result) {
			// Icons are loaded only when the list has at most `MAX_LOADED_ICONS` entries.
			boolean needLoadIcon = (result.size() <= Constants.MAX_LOADED_ICONS ? true : false);
			ctx.populateData(result, needLoadIcon);
			if (dialog != null && dialog.isShowing()) {
				this.dialog.dismiss();
				// The toast appears only if the dialog was still showing when loading finished.
				if (!needLoadIcon) {
					Toast.makeText(ctx, R.string.can_not_load_app_icon, Toast.LENGTH_LONG).show();
				}
			}
		}
		
		private List<ApplicationInfo> getLstApps(boolean showSystemApp) {
			PackageManager pm = ctx.getPackageManager();
			List<ApplicationInfo> lstApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			int size = lstApps.size();
			
			for (int index = 0; index < size; index++) {
				ApplicationInfo appInfo = lstApps.get(index);
				// Removing an item shifts later entries left. `index--` re-checks the same slot,
				// and `size--` keeps the bound in step: dropping index 3 of 10 next checks the new
				// item 3, with size 9.
				if ((!showSystemApp && CommonUtils.isSystemApp(appInfo)) || appInfo.packageName == null) {
					lstApps.remove(index);
					index--;
					size--;
				} else {
					// The label overwrites `name`, so both the sort and the list rows use the name
					// the user sees.
					appInfo.name = appInfo.loadLabel(pm).toString();
				}
			}
			
			Collections.sort(lstApps, new AppNameComparator());
			return lstApps;
		}
	}

}
