package com.libVigame;

import android.util.Log;

/**
 * The SDK's log, written to the Android log.
 */
public class VigameLog {

    /**
     * Tag and message go straight to android.util.Log.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
