/*
 * Gathers device and channel values for reports: the screen size class, keys from the channel
 * config, a UUID kept for this install, the IMEI and the stored OAID. Each getter reads on demand
 * from VigameLoader.mApplication or MmChnlManager, so the application must be created first. The
 * raw config getters return null until the config is loaded, while getChannel turns that null into
 * "".
 */
package com.google.extra.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.libVigame.MmChnlManager;
import com.libVigame.VigameLoader;

import java.util.UUID;

/**
 * The device's and the channel's values that reports carry.
 */
public class Utils {

    public static boolean isPad() {
        // Masks screenLayout down to its size bits. LARGE and XLARGE count as a pad; SMALL and
        // NORMAL do not.
        int size = VigameLoader.mApplication.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getChannel() {
        String channel = MmChnlManager.nativeGetValue("channel");
        return channel == null ? "" : channel;
    }

    public static String get_prjid() {
        return MmChnlManager.nativeGetValue("prjid");
    }

    public static String get_appid() {
        return MmChnlManager.nativeGetValue("appid");
    }

    public static String get_lsn() {
        return MmChnlManager.nativeGetValue("lsn");
    }

    /**
     * The lsn as a number, 0 when it is missing or not a number.
     */
    public static long get_uuid_lsn() {
        try {
            // A null lsn also lands in the catch, since Long.parseLong(null) throws
            // NumberFormatException. For example, "12a" gives 0 and "42" gives 42.
            return Long.parseLong(get_lsn());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Made once on this install and kept.
     */
    public static String get_uuid() {
        SharedPreferences prefs = VigameLoader.mApplication.getSharedPreferences("vigame_uuid", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        // The first call on an install stores a random UUID. Later calls read the same value back
        // until the app's data is cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * The IMEI where the platform gives it to this app, else "".
     */
    public static String get_only_imei() {
        try {
            TelephonyManager tm = (TelephonyManager) VigameLoader.mApplication.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String get_oaid() {
        // Empty when nothing has been stored under "oaid" in those preferences.
        return VigameLoader.mApplication.getSharedPreferences(VigameLoader.OAID_PREFS, Context.MODE_PRIVATE)
                .getString("oaid", "");
    }
}
