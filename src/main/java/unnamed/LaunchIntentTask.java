/*
 * Starts the given intent from the start activity, then finishes that activity so the start screen
 * does not stay behind the next one.
 */
package unnamed;

import android.content.Intent;

import com.libVigame.VigameStartActivity;

public class LaunchIntentTask implements Runnable {

    final VigameStartActivity activity;
    final Intent intent;

    public LaunchIntentTask(VigameStartActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
        activity.finish();
    }
}
