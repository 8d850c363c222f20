/*
 * Fans analytics calls out to a list of agents. Each public method loops over the list and calls
 * the same-named method on each agent in insertion order. init clears the list and adds an
 * AppsFlyerAgent only if its init succeeds. Before init, or after a failed one, every forward does
 * nothing. One lazily made instance is shared by VigameLoader's lifecycle hooks and
 * DataTJManagerNative.
 */
package com.melleTo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.libVigame.VigameLoader;
import com.melleTo.Agents.AppsFlyerAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Forwards the game's analytics to every agent whose init succeeded.
 */
public class DataTJManager {

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static DataTJManager instance = null;
    /**
     * Holds only agents whose init returned true; empty until init runs.
     */
    private final List<BaseTJAgent> agents = new ArrayList<BaseTJAgent>();

    public static DataTJManager getInstance() {
        if (instance == null) {
            instance = new DataTJManager();
        }
        return instance;
    }

    public Application getApplication() {
        // Reads VigameLoader's static field, so it is null until applicationOnCreate has run.
        return VigameLoader.mApplication;
    }

    public void init(Activity activity) {
        // Clearing first means a second init replaces the agents instead of adding duplicates.
        agents.clear();
        BaseTJAgent agent = new AppsFlyerAgent();
        // An agent whose init returns false is never stored and gets none of the later calls.
        if (agent.init(activity)) {
            agents.add(agent);
        }
    }

    public void onCreate(Activity activity) {
        // Every forward below uses this same loop. An exception thrown by one agent propagates and
        // skips the agents after it.
        for (BaseTJAgent agent : agents) agent.onCreate(activity);
    }

    public void onResume(Activity activity) {
        for (BaseTJAgent agent : agents) agent.onResume(activity);
    }

    public void onPause(Activity activity) {
        for (BaseTJAgent agent : agents) agent.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        for (BaseTJAgent agent : agents) agent.onDestroy(activity);
    }

    /**
     * No conversion happens here; each agent interprets cost, price and count itself.
     */
    public void pay(double cost, double price, int count) {
        for (BaseTJAgent agent : agents) agent.pay(cost, price, count);
    }

    public void pay(double cost, String prointId, int count, double price, int num) {
        for (BaseTJAgent agent : agents) agent.pay(cost, prointId, count, price, num);
    }

    public void buy(String itemId, int num, double price) {
        for (BaseTJAgent agent : agents) agent.buy(itemId, num, price);
    }

    public void use(String itemId, int num, double price) {
        for (BaseTJAgent agent : agents) agent.use(itemId, num, price);
    }

    public void bonus(double coins, int trigger) {
        for (BaseTJAgent agent : agents) agent.bonus(coins, trigger);
    }

    public void bonus(String itemId, int num, double price, int trigger) {
        for (BaseTJAgent agent : agents) agent.bonus(itemId, num, price, trigger);
    }

    public void finishLevel(String level, String score) {
        for (BaseTJAgent agent : agents) agent.finishLevel(level, score);
    }

    public void failLevel(String level, String score) {
        for (BaseTJAgent agent : agents) agent.failLevel(level, score);
    }

    /**
     * These overloads pick the matching BaseTJAgent overload, so an event with a label never
     * reaches an agent's map variant.
     */
    public void event(Context context, String eventId) {
        for (BaseTJAgent agent : agents) agent.event(context, eventId);
    }

    public void event(Context context, String eventId, String label) {
        for (BaseTJAgent agent : agents) agent.event(context, eventId, label);
    }

    public void event(Context context, String eventId, HashMap<String, String> map) {
        for (BaseTJAgent agent : agents) agent.event(context, eventId, map);
    }

    public void eventValue(Context context, String eventname, HashMap<String, String> map, int value) {
        for (BaseTJAgent agent : agents) agent.eventValue(context, eventname, map, value);
    }

    /**
     * Reached from DataTJManagerNative as well as from direct callers.
     */
    public void adShowTJ(String sid, String adPositionName, String type, String param) {
        for (BaseTJAgent agent : agents) agent.adShowTJ(sid, adPositionName, type, param);
    }

    /**
     * Agents that keep BaseTJAgent's empty adClickTJ and adSelfShowTJ receive these calls and do
     * nothing with them.
     */
    public void adClickTJ(String sid, String adPositionName, String type, String param) {
        for (BaseTJAgent agent : agents) agent.adClickTJ(sid, adPositionName, type, param);
    }

    public void adSelfShowTJ(String sid, String adPositionName, String type, String param) {
        for (BaseTJAgent agent : agents) agent.adSelfShowTJ(sid, adPositionName, type, param);
    }
}
