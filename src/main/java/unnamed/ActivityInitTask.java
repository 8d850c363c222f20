/*
 * Runnable wrapper that, when run, hands the stored activity to VigameLoader.initWithActivity, so
 * the call can be posted or delayed.
 */
package unnamed;

import android.app.Activity;

import com.libVigame.VigameLoader;

public final class ActivityInitTask implements Runnable {

    final Activity activity;

    public ActivityInitTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VigameLoader.initWithActivity(activity);
    }
}
