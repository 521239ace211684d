/*
 * Keeps app settings in step between a content provider and two local preference files, a common
 * one and a purchase one. On start-up the application opens both files and stores its context in a
 * static field for later lookups. syncProvider pulls every provider entry, infers its type from
 * the text and writes only changed values. syncSharedPref pushes local values back as text and
 * broadcasts a cache-clear request when anything changed. The static lists name keys never pushed
 * and purchase keys pulled individually.
 */
package com.galverix.lightring.notification;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.galverix.lightring.notification.provider.ProviderUtils;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;
import com.galverix.lightring.notification.utils.CommonUtils;
import com.galverix.lightring.notification.utils.Constants;
import com.galverix.lightring.notification.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LightRingNotificationApp extends Application {
	
	/**
	 * Keys listed here are skipped by syncSharedPref, so their local values never reach the
	 * provider.
	 */
	public static List<String> prefNotSync = new ArrayList<String>();
	/**
	 * Keys read one at a time from the provider at the end of syncProvider, each with "false" as
	 * its default.
	 */
	public static List<String> prefPurchase = new ArrayList<String>();
	
	/**
	 * Shared by the static getter and the instance methods; syncSharedPref replaces it with a
	 * fresh wrapper on every run.
	 */
	private static SharedPrefWrapper sharedPrefWrapper;
	
	private SharedPrefWrapper purcharsePref;
	
	@Override
	public void onCreate() {
		super.onCreate();
		sharedPrefWrapper = new SharedPrefWrapper(getApplicationContext(), Constants.SHARED_PREFERENCE_NAME);
		purcharsePref = new SharedPrefWrapper(getApplicationContext(), "com.galverix.lightring.notification.purcharse");
		LightRingNotificationApp.context = getApplicationContext();
	}
	
	 /**
	  * Builds the wrapper from the given context when called before onCreate has set it; later
	  * calls return that same instance.
	  */
	 public static SharedPrefWrapper getSharedPrefWrapper(Context context) {
			if (sharedPrefWrapper != null) {
				return sharedPrefWrapper;		
			} else {
				sharedPrefWrapper = new SharedPrefWrapper(context, Constants.SHARED_PREFERENCE_NAME);
				return sharedPrefWrapper;
			}
	}
	 
	 /**
	  * Returns null until onCreate has run.
	  */
	 public static Context getAppContext() {
	        return LightRingNotificationApp.context;
    }

    private static Context context;
    
	/**
	 * True only for text that fits an int, so "42" and "-7" pass while "1.5" or "3000000000" fail
	 * and are later stored as strings.
	 */
	private boolean isNumber(String t) {
		try {
			Integer.parseInt(t);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	
	/*
	 * copy settings from content provider to common shared preference
	 */
	public synchronized void syncProvider() {
		try {
			// Cleared first so that readers of the cache reload values after this copy.
			SharedPrefWrapper.cachedSettings.clear();
			
        	HashMap<String, String> newSettings =  ProviderUtils.getAllPreferences(getApplicationContext());
        	SharedPrefWrapper sharedPref = new SharedPrefWrapper(getApplicationContext(), Constants.SHARED_PREFERENCE_NAME);
			// Snapshot taken before any write, so every comparison below is against the values as
			// they stood on entry.
			Map<String, ?> oldSettings = sharedPref.sharedPref.getAll();
        	
        	if (newSettings != null) {
	        	Iterator<String> t = newSettings.keySet().iterator();
	        	while (t.hasNext()) {
	        		//set default setting to shared pref from provider
	        		try {
		        		String key = t.next();
		        		String newVal = newSettings.get(key);
	
		        		if (key.equals("")) {
		        			if (!oldSettings.containsKey(key) || oldSettings.get(key) == null || !oldSettings.get(key).equals(newVal)) {
								sharedPref.putString(key, newVal, false);
							}
		        			continue;
		        		}
		        		
		        		// Types are tried in order: boolean text, then int text, then bracketed
		        		// list, else plain string, so "true" becomes a boolean and "5" an int.
		        		if (newVal != null && (newVal.equals("true") || newVal.equals("false"))) {
		        			if (!oldSettings.containsKey(key) || oldSettings.get(key) == null || Boolean.parseBoolean(oldSettings.get(key).toString()) != Boolean.parseBoolean(newVal)) {
								sharedPref.putBoolean(key, Boolean.parseBoolean(newVal), false);
		        			}
		        		} else if (newVal != null && isNumber(newVal)) {
		        			// An old value that is stored but not numeric, such as "abc", counts
		        			// as changed, so the key is rewritten as an int.
		        			if (!oldSettings.containsKey(key) || oldSettings.get(key) == null || !isNumber(oldSettings.get(key).toString()) || Integer.parseInt(oldSettings.get(key).toString()) != Integer.parseInt(newVal)) {		        			
								sharedPref.putInt(key, Integer.parseInt(newVal), false);
		        			}
		        		} else if (newVal != null && newVal.trim().startsWith("[") && newVal.endsWith("]")) {
		        			// A bare "[]" has length 2 and leaves the stored value untouched;
		        			// longer lists are written without comparing to the old value.
		        			if (newVal.trim().length() > 2) {
			        			HashSet<String> tmp = new HashSet<String> ();       		        
		
								String[] t1 = newVal.trim().substring(1, newVal.trim().length() - 1).split(",");
								for (int i=0; i< t1.length; i++) {
									tmp.add(t1[i].trim());
								}
							
								sharedPref.putStringSet(key, tmp, false);
			        		}		        			
		        		} else {
		        			if (!oldSettings.containsKey(key) || oldSettings.get(key) == null || !(oldSettings.get(key).equals(newVal))) {
								sharedPref.putString(key, newVal, false);
		        			}
		        		}
	        		} catch (Exception ex) {
	        			LogUtils.e("syncProvider inner exception: " + ex.getMessage());
	        		}
	        	}
        	} else {
        		LogUtils.e("syncProvider:can not get all setting");
        	}
        	
        	Iterator<String> t = prefPurchase.iterator();
        	while (t.hasNext()) {
        		//copy purchase values from provider to purchase pref
        		String key = t.next();
        		
        		String newVal = ProviderUtils.getPreference(getApplicationContext(), key, "false");
        		// The old value comes from the common settings snapshot, a missing entry counting
        		// as false; the purchase file is written only when it differs from the provider's
        		// value.
        		boolean oldVal = oldSettings.get(key) == null ? false : Boolean.valueOf(oldSettings.get(key).toString());
        		if (oldVal != Boolean.parseBoolean(newVal)) {
        			 if (newVal != null && newVal.equals("true")) {
						 purcharsePref.putBoolean(key, true);
        			 } else {
						 purcharsePref.putBoolean(key, false);
        			 }
        		}
        	}
				
		} catch (Exception ex) {
			LogUtils.e("syncProvider exception: " + ex.getMessage());
		}
    }
    
	/*
	 * copy settings from common shared preference to content provider
	 */
    public synchronized void syncSharedPref() {
    	try {
	    	//get old settings
    		sharedPrefWrapper = new SharedPrefWrapper(getApplicationContext(), Constants.SHARED_PREFERENCE_NAME);
	    	Map<String, ?> oldShared = sharedPrefWrapper.sharedPref.getAll();
	    	HashMap<String, String> oldProvider = ProviderUtils.getAllPreferences(getApplicationContext());
	    	// With no map from the provider, every local value counts as new and is pushed.
	    	if (oldProvider == null) {
	    		oldProvider = new HashMap<String, String>();
	    	}
	    	
	    	boolean hasChaged = false;
	    	// Each local value is pushed as its toString text when it is not excluded and differs
	    	// from the provider's text, so a boolean goes as "true" or "false" and a set in
	    	// bracketed form.
	    	for (Map.Entry<String, ?> tmpShared : oldShared.entrySet()) {
	    		if (!prefNotSync.contains(tmpShared.getKey().toString()) && 
	    				tmpShared.getValue() != null &&
	    				(!oldProvider.containsKey(tmpShared.getKey().toString()) || oldProvider.get(tmpShared.getKey().toString()) == null || !oldProvider.get(tmpShared.getKey().toString()).toString().equals(tmpShared.getValue().toString()))) {
	    			hasChaged = true;
	    			ProviderUtils.setPreference(getApplicationContext(), tmpShared.getKey().toString(), tmpShared.getValue().toString());
	    		} 
	    	}
	    	
	    	//get purchase settings
	    	purcharsePref = new SharedPrefWrapper(getApplicationContext(), "com.galverix.lightring.notification.purcharse");
	    	Map<String, ?> oldPurchaser = purcharsePref.sharedPref.getAll();
	    	for (Map.Entry<String, ?> tmpPurchaser : oldPurchaser.entrySet()) {
	    		if (!prefNotSync.contains(tmpPurchaser.getKey().toString()) && 
	    				tmpPurchaser.getValue() != null &&
	    				(!oldProvider.containsKey(tmpPurchaser.getKey().toString()) || oldProvider.get(tmpPurchaser.getKey().toString()) == null || !oldProvider.get(tmpPurchaser.getKey().toString()).toString().equals(tmpPurchaser.getValue().toString()))) {
	    			hasChaged = true;
	    			ProviderUtils.setPreference(getApplicationContext(), tmpPurchaser.getKey().toString(), tmpPurchaser.getValue().toString());
	    		} 
	    	}
	    	
	    	// Only when at least one key was pushed are the cache cleared and the clear-cache
	    	// broadcast sent to receivers of the custom action.
	    	if (hasChaged) {
				LogUtils.d("clear cached activity");
				SharedPrefWrapper.cachedSettings.clear();
				Intent intent = new Intent(Constants.CUSTOM_ACTION_NAME);
				intent.putExtra(Constants.CUSTOM_ACTION_KEY, Constants.CLEAR_CACHE);
				getApplicationContext().sendBroadcast(intent);
			}
    	} catch (Exception ex) {
    		LogUtils.e("syncSharedPref: " + ex.getMessage());
		}
	}
	  
    
    public SharedPrefWrapper getSharedPrefWrapper() {
		return sharedPrefWrapper;
	}


	public SharedPrefWrapper getPurcharsePrefWrapper() {
		return purcharsePref;
	}
    
   
    /*
     * set every custom default setting flag back to true and clear the cache
     */
    public synchronized void resetAllAppsSettings() {
    	// Keys come from the provider but are written through the static wrapper set by onCreate
    	// or syncSharedPref; any exception ends the method without logging.
    	try {
			HashMap<String, String> allSetting = ProviderUtils.getAllPreferences(getApplicationContext());
		
			if (allSetting != null) {	    	
				Iterator<String > k = allSetting.keySet().iterator();
				while(k.hasNext()) {
					String key = k.next();
					// Every key with this suffix is set back to true in the local settings and in
					// the provider, where the app list reads it.
					if (key.endsWith(Constants.KEY_CUSTOM_DEFAULT)) {
						sharedPrefWrapper.putBoolean(key, true);
					}
				}
			} 
			
			// Runs even when the provider returned no map.
			CommonUtils.clearCache(getApplicationContext());
    	} catch (Exception ex) {
		}
	}
    
}
