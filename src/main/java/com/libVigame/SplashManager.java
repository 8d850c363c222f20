package com.libVigame;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.SplashRemover;

/**
 * Shows a plain full-screen splash over the activity: a solid colour with the app's name.
 */
public class SplashManager {

    static final int SHOW_TIME = 2000;

    View view = null;

    public void openSplash(Activity activity) {
        TextView splash = new TextView(activity);
        // The app's label from the manifest.
        splash.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        splash.setTextColor(Color.WHITE);
        splash.setTextSize(28);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.parseColor("#1565C0"));
        // Takes the touches, so the game underneath is not played through the splash.
        splash.setClickable(true);
        // addContentView lays the splash over the existing content.
        activity.addContentView(splash, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Kept so VigameLoader.removeSplash can take it down.
        view = splash;
        // SplashRemover runs after SHOW_TIME, 2000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new SplashRemover(), SHOW_TIME);
    }
}
