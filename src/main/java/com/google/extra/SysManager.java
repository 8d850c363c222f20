/*
 * Starts the system package installer for a downloaded APK. The file is shared through a content
 * URI from the app's FileProvider rather than as a plain file path.
 */
package com.google.extra;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.libVigame.VigameLoader;

import java.io.File;

public class SysManager {

    /**
     * Hands the APK to the system installer through the manifest's FileProvider.
     */
    public static void installApp(File apk) {
        Context context = VigameLoader.mApplication;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the provider declared in the manifest, which is the package
        // name plus ".fileprovider". Otherwise getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK is needed because the
        // context is the application, not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
