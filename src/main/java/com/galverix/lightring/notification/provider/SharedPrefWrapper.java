/*
 * Wraps a named private SharedPreferences file together with the provider rows handled by
 * ProviderUtils and a static in-memory cache that all instances share. Getters never read the
 * SharedPreferences file: on a cache miss, or for any key listed in
 * LightRingNotificationApp.prefNotSync, they query the provider and store the result in the cache,
 * and other reads are served from the cache. Putters always commit to SharedPreferences, and they
 * also write the provider and refresh the cache entry either unconditionally or, in the
 * saveToRemote overloads, only when that flag is true. Most of them then call
 * CommonUtils.clearCache. Because the cache is static, a value written through one instance is
 * seen by all others.
 */
package com.galverix.lightring.notification.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.utils.CommonUtils;
import com.galverix.lightring.notification.utils.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class SharedPrefWrapper {

    /**
     * The type of each entry depends on which method stored it: String, Boolean, Integer, Long,
     * Float or HashSet.
     */
    public static HashMap<String, Object> cachedSettings = new HashMap<>();
    public SharedPreferences sharedPref;
    private Context ctx;

    @SuppressWarnings("static-access")
    public SharedPrefWrapper(Context _ctx, String name) {
        try {
            // ctx is set before the lookup, so the getters, which use only ctx and the provider,
            // still work if getSharedPreferences throws.
            this.ctx = _ctx;
            this.sharedPref = ctx.getSharedPreferences(name, ctx.MODE_PRIVATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getString(String key, String defValue) {
        String value = "";
        // Keys in prefNotSync are reread from the provider on every call, though the fetched value
        // is still written to the cache.
        if (LightRingNotificationApp.prefNotSync.contains(key)
                || cachedSettings == null
                || !cachedSettings.containsKey(key)
                || cachedSettings.get(key) == null) {
            value = ProviderUtils.getPreference(ctx, key, defValue);
            LogUtils.d("set cached: " + key + "=" + value);
            // The fetched value is cached even when it is the default, so a later call for this
            // key returns that cached default even if it passes a different defValue.
            cachedSettings.put(key, value);
        } else {
            LogUtils.d("get cached: " + key + "=" + cachedSettings.get(key));
            // An entry stored by another method is returned as its text, so a cached Boolean true
            // comes back as "true".
            value = cachedSettings.get(key).toString();
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public HashSet<String> getStringSet(String key, HashSet<String> defValue) {
        HashSet<String> value = null;
        // A cached entry that is not a HashSet, such as a String, counts as a miss and is replaced
        // by the parsed set.
        if (LightRingNotificationApp.prefNotSync.contains(key)
                || cachedSettings == null
                || !cachedSettings.containsKey(key)
                || !(cachedSettings.get(key) instanceof HashSet)) {
            // A set is stored as its toString text, "[a, b]", so the brackets and the spaces
            // after the commas are dropped. An absent key reads as "", which splits into a set
            // holding one empty string rather than an empty set.
            String pref = ProviderUtils.getPreference(ctx, key, "").replaceAll("^\\[|\\]$", "");
            // For stored text "[x, y]" the regex leaves "x, y", and the split then gives the set
            // {"x", "y"}.
            value = new HashSet<String>(Arrays.asList(pref.split(",\\s*")));
            LogUtils.d("set cached: " + key + "=" + value);
            cachedSettings.put(key, value);
        } else {
            LogUtils.d("get cached: " + key + "=" + cachedSettings.get(key));
            value = (HashSet<String>) cachedSettings.get(key);
        }
        return value;
    }

    public Boolean getBoolean(String key, boolean defValue) {
        Boolean value = false;
        if (LightRingNotificationApp.prefNotSync.contains(key)
                || cachedSettings == null
                || !cachedSettings.containsKey(key)
                || cachedSettings.get(key) == null) {
            // Only the exact text "true" reads as true; any other stored text, such as "TRUE" or
            // "1", reads as false.
            value = ProviderUtils.getPreference(ctx, key, String.valueOf(defValue)).equals("true") ? true : false;
            cachedSettings.put(key, value);
            LogUtils.d("set cached: " + key + "=" + value);
        } else {
            LogUtils.d("get cached: " + key + "=" + cachedSettings.get(key));
            // An entry cached by getString holds the text, so it is read the same way.
            value = cachedSettings.get(key).toString().equals("true");
        }
        return value;
    }

    public int getInt(String key, int defValue) {
        int value = 0;
        if (LightRingNotificationApp.prefNotSync.contains(key)
                || cachedSettings == null
                || !cachedSettings.containsKey(key)
                || cachedSettings.get(key) == null) {
            // Stored text that is not a valid int makes parseInt throw NumberFormatException to
            // the caller, and nothing is cached in that case.
            value = Integer.parseInt(ProviderUtils.getPreference(ctx, key, String.valueOf(defValue)));
            cachedSettings.put(key, value);
        } else {
            // A cached entry is converted through its text, so an entry cached by getString must
            // also parse as an int.
            value = Integer.parseInt(cachedSettings.get(key).toString());
        }
        return value;
    }

    public long getLong(String key, long defValue) {
        long value = 0l;
        if (LightRingNotificationApp.prefNotSync.contains(key)
                || cachedSettings == null
                || !cachedSettings.containsKey(key)
                || cachedSettings.get(key) == null) {
            // As with getInt, stored text that does not parse as a long throws to the caller.
            value = Long.parseLong(ProviderUtils.getPreference(ctx, key, String.valueOf(defValue)));
            cachedSettings.put(key, value);
        } else {
            value = Long.parseLong(cachedSettings.get(key).toString());
        }
        return value;
    }

    public float getFloat(String key, float defValue) {
        float value = 0;
        if (LightRingNotificationApp.prefNotSync.contains(key)
                || cachedSettings == null
                || !cachedSettings.containsKey(key)
                || cachedSettings.get(key) == null) {
            // String.valueOf(defValue) round-trips, so 2.5f is sent as "2.5" and parses back to
            // 2.5f when the key is absent.
            value = Float.parseFloat(ProviderUtils.getPreference(ctx, key, String.valueOf(defValue)));
            cachedSettings.put(key, value);
        } else {
            value = Float.parseFloat(cachedSettings.get(key).toString());
        }
        return value;
    }

    /**
     * With saveToRemote false only the SharedPreferences file changes, while the provider and
     * cache keep the old value, so getString still returns the old value.
     */
    public void putString(String key, String value, boolean saveToRemote) {
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putString(key, value);
        prefEditor.commit();
        if (saveToRemote) {
            ProviderUtils.setPreference(ctx, key, value);
            cachedSettings.remove(key);
            cachedSettings.put(key, value);
            CommonUtils.clearCache(ctx);
        }
    }

    /**
     * Writes both stores and refreshes the cache unconditionally.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putString(key, value);
        prefEditor.commit();
        ProviderUtils.setPreference(ctx, key, value);
        cachedSettings.remove(key);
        cachedSettings.put(key, value);
        CommonUtils.clearCache(ctx);
    }

    public void putStringSet(String key, HashSet<String> value, boolean saveToRemote) {
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putStringSet(key, value);
        prefEditor.commit();
        if (saveToRemote) {
            // The provider keeps the set's toString text, which getStringSet parses back; the
            // element order in that text follows HashSet iteration.
            ProviderUtils.setPreference(ctx, key, value.toString());
            cachedSettings.remove(key);
            // The cache holds the caller's own set object, so later changes the caller makes to it
            // show up in getStringSet results.
            cachedSettings.put(key, value);
            CommonUtils.clearCache(ctx);
        }
    }

    public void putStringSet(String key, HashSet<String> value) {
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putStringSet(key, value);
        prefEditor.commit();
        ProviderUtils.setPreference(ctx, key, value.toString());
        cachedSettings.remove(key);
        cachedSettings.put(key, value);
        CommonUtils.clearCache(ctx);
    }

    /**
     * Unlike putString, this overload and the saveToRemote overload of putBoolean do not call
     * CommonUtils.clearCache.
     */
    public void putInt(String key, int value, boolean saveToRemote) {
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putInt(key, value);
        prefEditor.commit();
        if (saveToRemote) {
            ProviderUtils.setPreference(ctx, key, String.valueOf(value));
            cachedSettings.remove(key);
            cachedSettings.put(key, value);
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putInt(key, value);
        prefEditor.commit();
        ProviderUtils.setPreference(ctx, key, String.valueOf(value));
        cachedSettings.remove(key);
        cachedSettings.put(key, value);
        CommonUtils.clearCache(ctx);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putLong(key, value);
        prefEditor.commit();
        ProviderUtils.setPreference(ctx, key, String.valueOf(value));
        cachedSettings.remove(key);
        cachedSettings.put(key, value);
        CommonUtils.clearCache(ctx);
    }

    public void putFloat(String key, float value) {
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putFloat(key, value);
        prefEditor.commit();
        ProviderUtils.setPreference(ctx, key, String.valueOf(value));
        cachedSettings.remove(key);
        cachedSettings.put(key, value);
        CommonUtils.clearCache(ctx);
    }

    public void putBoolean(String key, boolean value, boolean saveToRemote) {
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putBoolean(key, value);
        prefEditor.commit();
        if (saveToRemote) {
            ProviderUtils.setPreference(ctx, key, String.valueOf(value));
            cachedSettings.remove(key);
            cachedSettings.put(key, value);
        }
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putBoolean(key, value);
        prefEditor.commit();
        ProviderUtils.setPreference(ctx, key, String.valueOf(value));
        cachedSettings.remove(key);
        cachedSettings.put(key, value);
        CommonUtils.clearCache(ctx);
    }

    /**
     * Each call returns a new editor, and its changes take effect only once the caller commits or
     * applies it.
     */
    public SharedPreferences.Editor getEditor() {
        return sharedPref.edit();
    }


    /**
     * Removes the key locally, from the provider and from the static cache, ignoring any failure.
     */
    public void deleteKey(String key) {
        try {
            // The cache entry is removed first, so if a later step fails, the next read still goes
            // to the provider.
            cachedSettings.remove(key);
            getEditor().remove(key).commit();
            ProviderUtils.deleteKey(ctx, key);
        } catch (Exception ex) {

        }
    }

}
