/*
 * Stores the player's agreement answer as one boolean in the vigame_protocol preferences. It also
 * opens the agreement and privacy pages whose URLs come from the channel config. A single lazily
 * made instance carries the protocolCallBack that VigameStartActivity sets before showing the
 * dialog.
 */
package com.libExtention;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.libVigame.MmChnlManager;
import com.libVigame.VigameLoader;

/**
 * Keeps the player's answer to the user agreement and opens the agreement's pages.
 */
public class ProtocolUtil {

    private static ProtocolUtil instance = null;

    public ProtocolCallBack protocolCallBack = null;

    /**
     * The context argument is not used; preferences always come from VigameLoader.mApplication.
     */
    public static ProtocolUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ProtocolUtil();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return VigameLoader.mApplication.getSharedPreferences("vigame_protocol", Context.MODE_PRIVATE);
    }

    public void userAgree() {
        prefs().edit().putBoolean("agreed", true).apply();
    }

    public void userDecline() {
        prefs().edit().putBoolean("agreed", false).apply();
    }

    public boolean isUserAgreed() {
        // Returns false until userAgree has run, including on a fresh install or after
        // userDecline.
        return prefs().getBoolean("agreed", false);
    }

    public static void openUserAgreement() {
        openPage(MmChnlManager.nativeGetValue("userAgreementUrl"));
    }

    public static void openPrivacyPolicy() {
        openPage(MmChnlManager.nativeGetValue("privacyPolicyUrl"));
    }

    private static void openPage(String url) {
        // The channel config may name no page; the link then does nothing.
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is required because the start comes from the application context, not an
        // activity.
        VigameLoader.mApplication.startActivity(intent);
    }
}
