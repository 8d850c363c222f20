/*
 * Hands its two earliest lifecycle points to the SDK: base-context attach goes to PluginManager,
 * creation goes to VigameLoader.
 */
package com.libVigame;

import android.app.Application;
import android.content.Context;

import unnamed.PluginManager;

public class VigameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        PluginManager.getInstance().applicationAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VigameLoader.applicationOnCreate(this);
    }
}
