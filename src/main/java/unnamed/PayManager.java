package unnamed;

import android.app.Activity;
import android.content.Context;

import com.libVigame.VigameLoader;

/**
 * Gives the pay code the app's context and the current activity, as the loader keeps them.
 */
public class PayManager {

    private static PayManager instance = null;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Both read the loader's static fields on each call, so they follow its current activity and
     * application. They are null until the loader sets them.
     */
    public Context getContext() {
        return VigameLoader.mApplication;
    }

    public Activity getActivity() {
        return VigameLoader.mActivity;
    }
}
