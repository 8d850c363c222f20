/*
 * Abstract contract for one analytics backend. DataTJManager keeps a list of these and forwards
 * game events and activity lifecycle calls to every agent in it. Only agents whose init returns
 * true are kept, so init is where a subclass decides whether it can report at all. Every method is
 * abstract except adClickTJ and adSelfShowTJ, which have empty defaults.
 */
package com.melleTo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * An analytics agent that DataTJManager reports the game's events to.
 */
public abstract class BaseTJAgent {

    /**
     * Returns whether the agent is usable. On false, DataTJManager never stores the agent, so it
     * receives nothing further.
     */
    public abstract boolean init(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Called once, right after a successful init, from VigameLoader's initWithActivity.
     */
    public abstract void onCreate(Activity activity);

    /**
     * Reached from VigameLoader's activityOnResume, after PluginManager has been told.
     */
    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    /**
     * DataTJManager forwards these arguments unchanged, so their units are whatever the caller
     * uses.
     */
    public abstract void pay(double cost, double price, int count);

    /**
     * The second pay overload also carries a product id and a separate price and count.
     */
    public abstract void pay(double cost, String prointId, int count, double price, int num);

    public abstract void setPlayerLevel(int level);

    public abstract void buy(String itemId, int num, double price);

    public abstract void use(String itemId, int num, double price);

    public abstract void bonus(double coins, int trigger);

    public abstract void bonus(String itemId, int num, double price, int trigger);

    public abstract void finishLevel(String level, String score);

    public abstract void failLevel(String level, String score);

    /**
     * The three event overloads are chosen at compile time by argument types; DataTJManager
     * mirrors each one.
     */
    public abstract void event(Context context, String eventId);

    public abstract void event(Context context, String eventId, String label);

    public abstract void event(Context context, String eventId, HashMap<String, String> map);

    /**
     * Like event with a map, plus an int value attached to the event.
     */
    public abstract void eventValue(Context context, String eventname, HashMap<String, String> map, int value);

    public abstract void setOpenGLContext(GL10 gl);

    public abstract void setDebugMode(boolean debug);

    public abstract void profileSignIn(String provider, String identifier);

    public abstract void profileSignIn(String identifier);

    public abstract void profileSignOff();

    public abstract void startLevel(String level);

    /**
     * The only abstract ad report. It reaches agents through DataTJManager, which
     * DataTJManagerNative calls.
     */
    public abstract void adShowTJ(String sid, String adPositionName, String type, String param);

    /** Empty by default, so agents that do not count ad clicks may ignore it. */
    public void adClickTJ(String sid, String adPositionName, String type, String param) {}

    /** Empty by default, so agents that do not count self-rendered ad shows may ignore it. */
    public void adSelfShowTJ(String sid, String adPositionName, String type, String param) {}
}
