/*
 * Static wrapper over one SharedPreferences file, looked up again on every call through
 * IrisUtils.getContext, so that context must exist before any method runs. Most names are aliases
 * that end in the same few typed reads and writes. A few keys have their own accessors with fixed
 * defaults. The encryption key and each user's device id are made once and then reused.
 */
package org.belrito.iris.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The app's one preference store, on the default SharedPreferences file of the app context
 * (IrisUtils.init). Static and instance methods read and write the same keys.
 */
public class AppPreferences {

    private static final AppPreferences instance = new AppPreferences();

    public static AppPreferences getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        Context context = IrisUtils.getContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * A key must always be written with one type: SharedPreferences throws ClassCastException when
     * a typed read finds another type under the key.
     */
    public static String getPref(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getPref(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getPref(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static String getPrefOrDefault(String key, String defValue) {
        return getPref(key, defValue);
    }

    public static boolean getPrefOrDefault(String key, boolean defValue) {
        return getPref(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPref(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPref(key, defValue);
    }

    public static boolean readBoolean(String key, boolean defValue) {
        return getPref(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPref(key, defValue);
    }

    public static int getGlobalInt(String key, int defValue) {
        return getPref(key, defValue);
    }

    public static void setPref(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value even before it is saved.
        prefs().edit().putString(key, value).apply();
    }

    public static void setPref(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putPref(String key, String value) {
        setPref(key, value);
    }

    public static void putPref(String key, boolean value) {
        setPref(key, value);
    }

    public static void putString(String key, String value) {
        setPref(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        setPref(key, value);
    }

    public static void setBoolean(String key, boolean value) {
        setPref(key, value);
    }

    public static void saveBoolean(String key, boolean value) {
        setPref(key, value);
    }

    public static void writeBoolean(String key, boolean value) {
        setPref(key, value);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setInt(String key, int value) {
        putInt(key, value);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void writeLong(String key, long value) {
        putLong(key, value);
    }

    /** Told of every changed key. SharedPreferences holds listeners weakly: the caller keeps a reference. */
    public static void addChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    /** Writes pending changes to disk now. */
    public static void commit() {
        prefs().edit().commit();
    }

    /** Token expiry in epoch seconds; -1 when none is stored. */
    public static Long getTokenExpiry() {
        // The primitive from getLong is boxed, so the result is never null; it is -1 when the key
        // is missing.
        return prefs().getLong("token_expiry", -1L);
    }

    /** Time of the last message sync (epoch millis); 0 when never synced. */
    public static long getLastSyncTime() {
        // Stored as a long, so the key must be written with putLong or writeLong.
        return prefs().getLong("last_sync_time", 0L);
    }

    /** Key for the encrypted local storage: made once at random, then kept. */
    public static String getEncryptionKey() {
        String key = getPref("encryption_key", (String) null);
        if (key == null) {
            byte[] bytes = new byte[32];
            // 32 random bytes encoded as Base64 without line breaks give a 44-character string.
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // Written with commit and not apply, so the key is on disk before it is returned and
            // used.
            prefs().edit().putString("encryption_key", key).commit();
        }
        return key;
    }

    public static String getSavedUsername() {
        return getPref("stored_username", (String) null);
    }

    public void setStoredUsername(String username) {
        setPref("stored_username", username);
    }

    public String getStoredUsername() {
        return getSavedUsername();
    }

    public void setLongPref(String key, long value) {
        putLong(key, value);
    }

    public long getLongPref(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    /** Shown time of the password-expiry warning, stored under the user id (IrisUtils). */
    public long getPasswordExpiryShownTime(String userId) {
        // The key is the bare user id, so it shares the key space with every other key; 0 means
        // not shown yet.
        return getLongPref(userId, 0L);
    }

    /** Device id for this user: made once, then kept. */
    public String getUdid(String userName) {
        // One key per user name, made of udid_ followed by the name; a null name gives udid_null.
        String key = "udid_" + userName;
        String udid = getPref(key, (String) null);
        if (udid == null) {
            // A random UUID saved with apply; later calls in the same process read it back from
            // memory.
            udid = UUID.randomUUID().toString();
            setPref(key, udid);
        }
        return udid;
    }

    public boolean getUcaasPresence() {
        // False when never set.
        return getPref("ucaas_presence", false);
    }

    public void setUcaasPresence(boolean value) {
        setPref("ucaas_presence", value);
    }

    public boolean getPresenceEnabledPref() {
        // False when never set.
        return getPref("presence_enabled", false);
    }

    public void setPresenceEnabled(boolean value) {
        setPref("presence_enabled", value);
    }
}
