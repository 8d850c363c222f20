package com.google.extra.update;

/**
 * An update on offer: the message shown to the player, whether it downloads without asking, and
 * the new APK's address.
 */
public class UpdateInfo {

    public String message;
    /**
     * When true the download runs with no progress dialog.
     */
    public boolean silent;
    public String apkUrl;

    public UpdateInfo(String message, boolean silent, String apkUrl) {
        this.message = message;
        this.silent = silent;
        this.apkUrl = apkUrl;
    }
}
