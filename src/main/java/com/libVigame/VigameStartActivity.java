package com.libVigame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.libExtention.ProtocolDialogActivity;
import com.libExtention.ProtocolUtil;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AgreementCallback;
import unnamed.AgreementListener;
import unnamed.LaunchIntentTask;
import unnamed.StartupTask;
import unnamed.TrackingReporter;

/**
 * The launcher: settles the user agreement, then opens the game's main activity.
 */
public class VigameStartActivity extends Activity {

    static final String TAG = "VigameStartActivity";
    /** How long the agreement config may take before startup goes on with what was cached. */
    static final int CONFIG_WAIT = 3000;

    /**
     * Guards handleAgreement; a new activity instance starts with it false.
     */
    boolean agreementHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackingReporter.net(MmChnlManager.nativeGetValue("agreementUrl"), new AgreementCallback(this));
        // The callback never comes when the request fails, so startup also goes on after a wait.
        runDelayed(this, CONFIG_WAIT, new StartupTask(this));
    }

    /**
     * The activity argument is not used; the runnable runs on the main looper after ms.
     */
    public static void runDelayed(Activity activity, int ms, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, ms);
    }

    /**
     * Acts once per start, whichever of the config answer and the wait comes first.
     */
    public static void handleAgreement(VigameStartActivity activity) {
        if (activity.agreementHandled) {
            return;
        }
        activity.agreementHandled = true;
        // An earlier agree skips both the config and the dialog.
        if (ProtocolUtil.getInstance(activity).isUserAgreed()) {
            continueStartup(activity);
            return;
        }
        // A missing key takes the stricter choice: a decline closes the app for good.
        String declineMode = "0";
        String declineType = "3";
        // The cached agreement config, a JSON object; when it is absent or broken the defaults
        // stay.
        String config = activity.getSharedPreferences("vigame_agreement_data", Context.MODE_PRIVATE)
                .getString("config", null);
        if (config != null) {
            try {
                JSONObject obj = new JSONObject(config);
                // Numbers come back as their text, so 3 and "3" both give "3".
                declineMode = obj.optString("declineMode", declineMode);
                declineType = obj.optString("declineType", declineType);
            } catch (JSONException e) {
                VigameLog.i(TAG, "agreement config is not JSON: " + e.getMessage());
            }
        }
        // Set before the dialog starts, so the answer reaches a listener.
        ProtocolUtil.getInstance(activity).protocolCallBack = new AgreementListener(activity, declineMode);
        Intent intent = new Intent(activity, ProtocolDialogActivity.class);
        intent.putExtra(ProtocolDialogActivity.EXTRA_DECLINE_TYPE, declineType);
        activity.startActivity(intent);
    }

    /**
     * Opens the game's main activity, named by the manifest's vigame_main_activity meta-data.
     */
    public static void continueStartup(VigameStartActivity activity) {
        try {
            String mainActivity = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("vigame_main_activity");
            Intent intent = new Intent();
            // The class name from the meta-data, resolved in this app's package.
            intent.setClassName(activity, mainActivity);
            // Posted with no delay, so the launch runs after the current message.
            runDelayed(activity, 0, new LaunchIntentTask(activity, intent));
        } catch (PackageManager.NameNotFoundException e) {
            VigameLog.i(TAG, "no main activity: " + e.getMessage());
        }
    }
}
