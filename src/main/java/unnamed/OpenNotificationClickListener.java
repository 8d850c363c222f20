/*
 * Handles a dialog button by opening the system notification settings page for the activity's own
 * package and then dismissing the dialog. The kept activity supplies both the package name and
 * startActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens this app's notification settings from the notification prompt.
 */
final class OpenNotificationClickListener implements DialogInterface.OnClickListener {

    final Activity activity;

    OpenNotificationClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
        dialog.dismiss();
    }
}
