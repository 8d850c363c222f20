/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.google.extra;

import android.util.Log;

public class Debug {

    public static void Log(String msg) {
        Log.d("Debug", msg);
    }
}
