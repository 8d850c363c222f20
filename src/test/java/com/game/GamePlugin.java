/*
 * A test plug-in that appends one line to a static shared list for each callback it gets. A test
 * can then read which lifecycle, tag and setting calls the extension framework made and in what
 * order. Most entries are a fixed word, and some carry the argument.
 */
package com.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ExtensionPlugin;

/** A game's plug-in: it writes down each call that it gets. */
public class GamePlugin extends ExtensionPlugin {

    /**
     * Static and copy-on-write, so entries from every instance and any thread land in one list;
     * nothing in this class clears it.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Override public void setPackageName(String packageName) { calls.add("setPackageName " + packageName); }
    /**
     * Records the runtime class name, so a Failing instance logs "Failing init" and the two kinds
     * can be told apart; returning true reports success.
     */
    @Override public boolean init(Application application) { calls.add(getClass().getSimpleName() + " init"); return true; }
    @Override public void applicationOnCreate(Application application) { calls.add("applicationOnCreate"); }
    @Override public void onCreate(Activity activity) { calls.add("onCreate"); }
    @Override public void onResume(Activity activity) { calls.add("onResume"); }
    @Override public void onPause(Activity activity) { calls.add("onPause"); }
    @Override public void onDestroy(Activity activity) { calls.add("onDestroy"); }
    @Override public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { calls.add("onActivityResult " + requestCode); }
    @Override public void setDisplayNotificationNumber(int num) { calls.add("number " + num); }
    @Override public void addTag(HashMap<String, String> tagMap) { calls.add("addTag " + tagMap); }
    @Override public void removeTag(HashMap<String, String> tagMap) { calls.add("removeTag " + tagMap); }
    @Override public void resetTag() { calls.add("resetTag"); }
    @Override public void addAlias(String alias, int type) { calls.add("addAlias " + alias); }
    @Override public void setDebugMode(boolean bDebug) { calls.add("debug " + bDebug); }

    /** A plug-in whose init fails. */
    public static class Failing extends GamePlugin {
        /**
         * Records the call through the parent before reporting failure, so a test still sees that
         * init was attempted.
         */
        @Override public boolean init(Application application) { super.init(application); return false; }
    }
}
