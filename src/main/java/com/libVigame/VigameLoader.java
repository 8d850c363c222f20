/*
 * Holds the SDK's global state in static fields and is the entry point for the application and the
 * game's activity. applicationOnCreate must run first: it sets mApplication, which Utils,
 * ProtocolUtil, SysManager and DataTJManager read, and it loads the channel config.
 * initWithActivity later fills in mActivity, the ad manager, analytics and the splash manager.
 * Activity lifecycle calls go to PluginManager first and then DataTJManager.
 */
package com.libVigame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bun.supplier.IdentifierHelper;
import com.melleTo.DataTJManager;
import com.norneVio.ADManager;

import unnamed.ActivityInitTask;
import unnamed.LifecycleCallbacks;
import unnamed.OaidListener;
import unnamed.PluginManager;
import unnamed.SplashThread;

/**
 * The SDK's entry: the application and the game's activity call in here.
 */
public class VigameLoader {

    /**
     * Milliseconds, exposed only through getSplashDelay.
     */
    static final int SPLASH_DELAY = 300;
    /** Where OaidListener keeps the device's OAID. */
    public static final String OAID_PREFS = "vigame_oaid";

    public static Application mApplication = null;
    public static Activity mActivity = null;
    public static ADManager mADManager = null;
    public static SplashManager mSplashManager = null;

    /**
     * Set through setInBackground and setAwakenADSuitable; nothing in this class reads them.
     */
    public static boolean inBackground = false;
    public static boolean awakenADSuitable = false;

    /**
     * Starts at 0 and changes only through incrementActivityCount and decrementActivityCount.
     */
    private static int activityCount = 0;
    private static long startTime = 0;

    public static void applicationOnCreate(Application application) {
        mApplication = application;
        // Wall-clock milliseconds at application creation, returned by getStartTime.
        startTime = System.currentTimeMillis();
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        // Loaded before PluginManager's applicationOnCreate, so nativeGetValue calls made during
        // that setup already see the config.
        MmChnlManager.loadConfig(application);
        IdentifierHelper.requestOaid(application,
                new OaidListener(application.getSharedPreferences(OAID_PREFS, Context.MODE_PRIVATE)));
        PluginManager.getInstance().applicationOnCreate(application);
    }

    public static void activityOnCreate(Activity activity) {
        PluginManager.getInstance().activityOnCreate(activity);
        // Posted rather than run directly. ActivityInitTask therefore runs after the current
        // main-thread message has finished, which is onCreate when called from there.
        new Handler(Looper.getMainLooper()).post(new ActivityInitTask(activity));
    }

    public static void activityOnResume(Activity activity) {
        PluginManager.getInstance().activityOnResume(activity);
        DataTJManager.getInstance().onResume(activity);
    }

    public static void activityOnPause(Activity activity) {
        PluginManager.getInstance().activityOnPause(activity);
        DataTJManager.getInstance().onPause(activity);
    }

    public static void activityOnDestroy(Activity activity) {
        PluginManager.getInstance().activityOnDestroy(activity);
        DataTJManager.getInstance().onDestroy(activity);
    }

    public static void initWithActivity(Activity activity) {
        mActivity = activity;
        mADManager = ADManager.getInstance();
        mADManager.init(activity);
        DataTJManager.getInstance().init(activity);
        // init must come before onCreate, because onCreate walks only the agents that init kept.
        DataTJManager.getInstance().onCreate(activity);
        // Created before SplashThread is started, so the manager already exists when that thread
        // runs.
        mSplashManager = new SplashManager();
        new SplashThread(activity).start();
    }

    public static void incrementActivityCount() {
        activityCount++;
    }

    public static void decrementActivityCount() {
        activityCount--;
    }

    public static int getActivityCount() {
        return activityCount;
    }

    public static void setInBackground(boolean background) {
        inBackground = background;
    }

    public static void setAwakenADSuitable(boolean suitable) {
        awakenADSuitable = suitable;
    }

    public static int getSplashDelay() {
        return SPLASH_DELAY;
    }

    public static void removeSplash() {
        if (mSplashManager != null && mSplashManager.view != null) {
            ((ViewGroup) mSplashManager.view.getParent()).removeView(mSplashManager.view);
            mSplashManager.view = null;
        }
    }

    public static long getStartTime() {
        return startTime;
    }
}
