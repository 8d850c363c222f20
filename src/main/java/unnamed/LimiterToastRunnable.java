/*
 * Shows a short toast with one pay-limit message over PayManager's current activity;
 * PayLimiter.showText posts it to the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

class LimiterToastRunnable implements Runnable {

    final PayLimiter owner;
    final String message;

    LimiterToastRunnable(PayLimiter owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        Activity activity = PayManager.getInstance().getActivity();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
