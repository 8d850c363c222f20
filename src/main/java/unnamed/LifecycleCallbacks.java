/*
 * Tracks how many activities are started through VigameLoader's counter and sets its background
 * flag from that count. A stop that brings the count to zero marks the app as backgrounded and
 * records whether an awaken ad is suitable at that moment.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.libVigame.VigameLoader;

public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityStarted(Activity activity) {
        VigameLoader.incrementActivityCount();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        VigameLoader.decrementActivityCount();

        // Example: starting A and B gives a count of 2; stopping A leaves 1 and nothing changes;
        // stopping B reaches 0 and marks the app as in the background.
        if (VigameLoader.getActivityCount() == 0) {
            VigameLoader.setInBackground(true);
            if (VigameLoader.mADManager != null) {
                VigameLoader.setAwakenADSuitable(VigameLoader.mADManager.isAwakenADSuitable());
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // When no started activities are left, a destroy clears the background flag again.
        if (VigameLoader.getActivityCount() == 0) {
            VigameLoader.setInBackground(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
