/*
 * Bridges the game's analytics calls to the AppsFlyer SDK. init configures and starts the SDK,
 * records install attribution as an organic or non-organic type, and uses the stored first-launch
 * day to send one-time retention events; on tablets it skips all of this and returns false. The
 * lifecycle, purchase, item, level, ad and generic event methods then turn each call into
 * trackEvent with fixed event names and parameter keys. Two preference files hold the state:
 * appsflyer_tj keeps the launch day, retention flags and purchase count, and vigame_tenjin keeps
 * the organic type. mActivity, set at the start of init, is needed by setOrganicType, payCountsTj
 * and finishLevel, so init must run before them.
 */
package com.melleTo.Agents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.google.extra.platform.Utils;
import com.melleTo.BaseTJAgent;
import com.melleTo.DataTJManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class AppsFlyerAgent extends BaseTJAgent {

    private Activity mActivity;
    private boolean isPad = true;
    String TAG = "AppsFlyerAgent";

    public AppsFlyerAgent() {
    }

    @Override
    public boolean init(final Activity activity) {
        try {
            mActivity = activity;
            // mActivity is assigned before this check, so the methods that need it still have it
            // when init returns false here.
            isPad = Utils.isPad();
            if (isPad) {
                return false;
            }
            // Only NameNotFoundException is caught below.
            String devKey = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("AppsFlyer_DevKey");

            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            AppsFlyerLib.getInstance().setCollectOaid(true);
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);

            // The conversion callback feeds af_status into setOrganicType; the other three
            // callbacks only log.
            AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    for (String attrName : conversionData.keySet()) {
                        Log.d(TAG, "onInstallConversionDataLoaded attribute: " + attrName + " = " + conversionData.get(attrName));
                    }
                    // setOrganicType keeps the first status from AppsFlyer; an "Organic" one still
                    // replaces the "unOrganic" guess that a relaunch records before this arrives.
                    if (conversionData.containsKey("af_status")) {
                        setOrganicType((String) conversionData.get("af_status"));
                    }
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.d(TAG, "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    for (String attrName : attributionData.keySet()) {
                        Log.d(TAG, "onAppOpenAttribution attribute: " + attrName + " = " + attributionData.get(attrName));
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.d(TAG, "error onAttributionFailure : " + errorMessage);
                }
            }, activity.getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(activity.getApplication());

            AppsFlyerLib.getInstance().registerValidatorListener(activity, new AppsFlyerInAppPurchaseValidatorListener() {
                @Override
                public void onValidateInApp() {
                    Log.i(TAG, "Purchase validated successfully");
                }

                @Override
                public void onValidateInAppFailure(String errorMessage) {
                    Log.i(TAG, "Purchase validated failed,errorMsg=" + errorMessage);

                }
            });
            // firstTime is stored as local midnight of the first launch day, in seconds since the
            // epoch, and 0 means not yet stored.
            final SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("appsflyer_tj", Context.MODE_PRIVATE);
            long firstTime = prefs.getLong("firstTime", 0);
            long currentTime = System.currentTimeMillis() / 1000;
            if (firstTime == 0) {
                Calendar calendar = Calendar.getInstance();
                int second = calendar.get(Calendar.SECOND);
                int minute = calendar.get(Calendar.MINUTE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // At 15:30:20 local time this subtracts 20 + 30*60 + 15*3600 = 55820 s, giving
                // that day's midnight.
                currentTime = currentTime - second - minute * 60 - hour * 60 * 60;
                prefs.edit().putLong("firstTime", currentTime).apply();
                event(activity, "tj_first_launch");
            } else {
                long difference = currentTime - firstTime;
                // Because firstTime is midnight, almost any later launch gives a positive
                // difference. That records "unOrganic" as a guess when no type has been stored yet;
                // an "Organic" af_status arriving later replaces it.
                if (difference > 0) {
                    setOrganicType("unOrganic");
                }
                // Windows are open at both ends and count from the first day's midnight: a launch
                // the next day at 10:00 gives 86400 + 36000 = 122400 s, inside (86400, 172800), so
                // keep_second is sent. Only days 1, 2, 6, 14 and 29 after the first day have
                // windows, and a difference of exactly 86400 matches none.
                if (difference > 24 * 60 * 60 && difference < 2 * 24 * 60 * 60) {
                    // The stored flag makes each retention event fire once, however many launches
                    // fall in its window.
                    if (!prefs.getBoolean("keep_second", false)) {
                        prefs.edit().putBoolean("keep_second", true).apply();
                        event(activity, "keep_second");
                    }
                } else if (difference > 2 * 24 * 60 * 60 && difference < 3 * 24 * 60 * 60) {
                    if (!prefs.getBoolean("keep_third", false)) {
                        prefs.edit().putBoolean("keep_third", true).apply();
                        event(activity, "keep_third");
                    }
                } else if (difference > 6 * 24 * 60 * 60 && difference < 7 * 24 * 60 * 60) {
                    if (!prefs.getBoolean("keep_week", false)) {
                        prefs.edit().putBoolean("keep_week", true).apply();
                        event(activity, "keep_week");
                    }
                } else if (difference > 14 * 24 * 60 * 60 && difference < 15 * 24 * 60 * 60) {
                    if (!prefs.getBoolean("keep_fifteen", false)) {
                        prefs.edit().putBoolean("keep_fifteen", true).apply();
                        event(activity, "keep_fifteen");
                    }
                } else if (difference > 29 * 24 * 60 * 60 && difference < 30 * 24 * 60 * 60) {
                    if (!prefs.getBoolean("keep_month", false)) {
                        prefs.edit().putBoolean("keep_month", true).apply();
                        event(activity, "keep_month");
                    }
                }
            }
            // true only when setup finished; false for tablets or when the package lookup throws
            // NameNotFoundException.
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return false;
    }

    /**
     * organic_type is -1 when unset, 0 for "Organic" (case-insensitive), and 1 for any other
     * non-empty status. An empty status is ignored. The first write wins, except that "Organic"
     * replaces the "unOrganic" guess.
     */
    final void setOrganicType(String status) {
        SharedPreferences prefs = mActivity.getSharedPreferences("vigame_tenjin", Context.MODE_PRIVATE);
        // && binds tighter than ||, so this writes when status is non-empty and either no type is
        // stored or the stored one is a guess and the new status is Organic. Example: a relaunch
        // stores type 1 with organic_guess true; af_status "Organic" then stores 0 with
        // organic_guess false, and any later status is ignored.
        if (status.length() > 0 && (prefs.getInt("organic_type", -1) == -1
                || prefs.getBoolean("organic_guess", false) && status.equalsIgnoreCase("Organic"))) {
            // organic_guess is true only for the exact string unOrganic, so only that value can
            // later be replaced.
            SharedPreferences.Editor editor = prefs.edit().putBoolean("organic_guess", status.equals("unOrganic"));
            // Both branches also report the decision as a wb_organic_type event through
            // DataTJManager.
            if (status.equalsIgnoreCase("Organic")) {
                editor.putInt("organic_type", 0);
                DataTJManager.getInstance().event(mActivity, "wb_organic_type", "organic");
            } else {
                editor.putInt("organic_type", 1);
                DataTJManager.getInstance().event(mActivity, "wb_organic_type", "unorganic");
            }
            editor.apply();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle callback sends an "activity" event whose single key names the callback
        // with value 1; onCreate first passes the activity to sendDeepLinkData.
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("onCreate", 1);
        AppsFlyerLib.getInstance().trackEvent(activity, "activity", eventValue);
    }

    @Override
    public void onResume(Activity activity) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("onResume", 1);
        AppsFlyerLib.getInstance().trackEvent(activity, "activity", eventValue);
    }

    @Override
    public void onPause(Activity activity) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("onPause", 1);
        AppsFlyerLib.getInstance().trackEvent(activity, "activity", eventValue);
    }

    @Override
    public void onDestroy(Activity activity) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("onDestroy", 1);
        AppsFlyerLib.getInstance().trackEvent(activity, "activity", eventValue);
    }

    @Override
    public void pay(double cost, double price, int count) {
        // Both pay overloads ignore their amounts and only count purchases.
        payCountsTj();
    }

    @Override
    public void pay(double cost, String prointId, int count, double price, int num) {
        payCountsTj();
    }

    private void payCountsTj() {
        final SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences("appsflyer_tj", Context.MODE_PRIVATE);
        // The count persists in appsflyer_tj; purchase_1, purchase_3, purchase_5 and purchase_10
        // go out only when it reaches those values, so the 2nd or 11th purchase sends nothing.
        int times = prefs.getInt("payTimes", 0) + 1;
        prefs.edit().putInt("payTimes", times).apply();
        if (times == 1 || times == 3 || times == 5 || times == 10) {
            String event = "purchase_" + times;
            AppsFlyerLib.getInstance().trackEvent(DataTJManager.getInstance().getApplication(), event, null);
        }
    }

    @Override
    public void setPlayerLevel(int level) {
    }

    @Override
    public void buy(String itemId, int num, double price) {
        Map<String, Object> eventValue = new HashMap<>();
        // Currency is fixed to CNY for buy, use and both bonus overloads; only the keys and event
        // names differ.
        eventValue.put(AFInAppEventParameterName.CURRENCY, "CNY");
        eventValue.put("af_item", itemId);
        eventValue.put("af_number", num);
        eventValue.put("af_price", price);

        AppsFlyerLib.getInstance().trackEvent(DataTJManager.getInstance().getApplication(), "af_buy", eventValue);
    }

    @Override
    public void use(String itemId, int num, double price) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.CURRENCY, "CNY");
        eventValue.put("af_item", itemId);
        eventValue.put("af_number", num);
        eventValue.put("af_price", price);

        AppsFlyerLib.getInstance().trackEvent(DataTJManager.getInstance().getApplication(), "af_use", eventValue);
    }

    @Override
    public void bonus(double coins, int trigger) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.CURRENCY, "CNY");
        eventValue.put("af_coin", coins);
        eventValue.put("af_trigger", trigger);

        AppsFlyerLib.getInstance().trackEvent(DataTJManager.getInstance().getApplication(), "af_bonus_coin", eventValue);
    }

    @Override
    public void bonus(String itemId, int num, double price, int trigger) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.CURRENCY, "CNY");
        eventValue.put("af_item", itemId);
        eventValue.put("af_number", num);
        eventValue.put("af_price", price);
        eventValue.put("af_trigger", trigger);

        AppsFlyerLib.getInstance().trackEvent(DataTJManager.getInstance().getApplication(), "af_bonus_props", eventValue);
    }

    boolean isNumeric(String str) {
        // Null or empty gives false; the loop scans from the end and returns false at the first
        // non-digit. Character.isDigit accepts any Unicode decimal digit, not just 0 to 9.
        if (str == null || str.length() == 0) {
            return false;
        }
        int sz = str.length();
        for (int i = sz; --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void finishLevel(String level, String score) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.LEVEL, level);
        int realScore = 0;
        // Null or empty counts as 0; any other score must parse as an int, or Integer.parseInt
        // throws NumberFormatException.
        if (score != null && score.length() > 0) {
            realScore = Integer.parseInt(score);
        }
        eventValue.put(AFInAppEventParameterName.SCORE, realScore);
        eventValue.put(AFInAppEventParameterName.SUCCESS, true);

        AppsFlyerLib.getInstance().trackEvent(DataTJManager.getInstance().getApplication(), "af_level_achieved", eventValue);

        // Example: level "3" also sends an event named level3, while level "boss" sends one named
        // boss.
        if (isNumeric(level)) {
            String event = "level" + level;
            AppsFlyerLib.getInstance().trackEvent(mActivity, event, null);
        } else {
            AppsFlyerLib.getInstance().trackEvent(mActivity, level, null);
        }
    }

    @Override
    public void failLevel(String level, String score) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.LEVEL, level);
        int realScore = 0;
        if (score != null && score.length() > 0) {
            realScore = Integer.parseInt(score);
        }

        eventValue.put(AFInAppEventParameterName.SCORE, realScore);
        eventValue.put(AFInAppEventParameterName.SUCCESS, false);

        // Failures reuse af_level_achieved with SUCCESS false and send no second event.
        AppsFlyerLib.getInstance().trackEvent(DataTJManager.getInstance().getApplication(), "af_level_achieved", eventValue);

    }

    @Override
    public void event(Context context, String eventId) {
        Log.i("Appsflyer", "eventId = " + eventId);
        AppsFlyerLib.getInstance().trackEvent(context, eventId, null);

    }

    @Override
    public void event(Context context, String eventId, String label) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("label", label);
        AppsFlyerLib.getInstance().trackEvent(context, eventId, eventValue);
    }

    @Override
    public void event(Context context, String eventId, HashMap<String, String> map) {
        // The String map is copied into a Map<String, Object> to match the value type passed to
        // trackEvent everywhere here.
        AppsFlyerLib.getInstance().trackEvent(context, eventId, new HashMap<String, Object>(map));
    }

    @Override
    public void eventValue(Context context, String eventname, HashMap<String, String> map, int value) {
        Map<String, Object> eventValue = new HashMap<String, Object>(map);
        // duration is added to the caller's keys and overwrites any entry of that name.
        eventValue.put("duration", value);
        AppsFlyerLib.getInstance().trackEvent(context, eventname, eventValue);
    }

    /**
     * These overrides through startLevel do nothing for AppsFlyer.
     */
    @Override
    public void setOpenGLContext(GL10 gl) {
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public void profileSignIn(String provider, String identifier) {
    }

    @Override
    public void profileSignIn(String identifier) {
    }

    @Override
    public void profileSignOff() {
    }

    @Override
    public void startLevel(String level) {
    }

    @Override
    public void adShowTJ(String sid, String adPositionName, String type, String param) {
        HashMap<String, Object> eventValue = new HashMap<>();
        // Each ad show sends two events: a per-type "ad_<type>" event with details, and a bare
        // "ad_all" counter.
        String event = "ad_" + type;
        eventValue.put("sid", sid);
        eventValue.put("adPositionName", adPositionName);
        eventValue.put("type", type);
        eventValue.put("param", param);
        AppsFlyerLib.getInstance().trackEvent(DataTJManager.getInstance().getApplication(), event, eventValue);
        AppsFlyerLib.getInstance().trackEvent(DataTJManager.getInstance().getApplication(), "ad_all", null);
    }

}
